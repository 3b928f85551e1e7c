package com.tallevel.vehiclo.fragments.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Every {@link IShowedFragment} must implement onShowedFragment(...).
 *
 */
public interface IShowedFragment {
	
	/**
	 * Receives the saved instance state and the host activity.
	 */
	void onShowedFragment(Bundle savedInstanceState, AppCompatActivity activity);

}
