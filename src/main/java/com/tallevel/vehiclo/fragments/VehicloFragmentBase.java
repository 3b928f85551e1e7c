/*
 * Common base for the app's fragments. Its two overrides only call the superclass, so subclasses
 * keep standard Fragment behaviour.
 */
package com.tallevel.vehiclo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class VehicloFragmentBase extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
