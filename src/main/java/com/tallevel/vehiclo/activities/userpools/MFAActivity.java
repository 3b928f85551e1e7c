/*
 * Reads one code from the mfa_code field and hands it back under the "verification_code" extra
 * with RESULT_OK to the activity that started this one.
 */
package com.tallevel.vehiclo.activities.userpools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.ViewHelper;

public class MFAActivity extends Activity {
    private static final String LOG_TAG = "MFAActivity";

    /** Called when the activity is starting. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfa);
    }

    /**
     * The result reaches the caller only if this activity was started for a result. finish()
     * closes it so that the caller's onActivityResult runs with the code.
     */
    public void verify(View view) {
        final String verificationCode = ViewHelper.getStringValue(this, R.id.mfa_code);
        Log.d(LOG_TAG, "verificationCode received");

        // Return the verification code to the calling activity
        final Intent intent = new Intent();
        intent.putExtra("verification_code", verificationCode);
        setResult(RESULT_OK, intent);
        finish();
    }
}
