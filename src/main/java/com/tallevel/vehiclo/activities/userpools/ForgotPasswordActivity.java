/*
 * Collects a new password and a verification code from the activity_forgot_password layout and
 * returns both to the activity that started this one for a result, under the extras "password" and
 * "verification_code".
 */
package com.tallevel.vehiclo.activities.userpools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.ViewHelper;

public class ForgotPasswordActivity extends Activity {
    private static final String LOG_TAG = "ForgotPasswordActivity";

    /** Called when the activity is starting. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
    }

    /**
     * Reads both fields through ViewHelper, then sets RESULT_OK and finishes, so the caller's
     * onActivityResult receives the values. The log line records only that a code arrived, not the
     * code itself, and the view argument is not read.
     */
    public void forgotPassword(View view) {
        final String password = ViewHelper.getStringValue(this, R.id.forgot_password_password);
        final String verificationCode = ViewHelper.getStringValue(this, R.id.forgot_password_verification_code);
        Log.d(LOG_TAG, "verificationCode received");

        final Intent intent = new Intent();
        intent.putExtra("password", password);
        intent.putExtra("verification_code", verificationCode);
        setResult(RESULT_OK, intent);
        finish();
    }
}
