package com.tallevel.vehiclo.activities.userpools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.ViewHelper;

/**
 * Collects the user name (the email signed up with) and the confirmation code mailed to it, and
 * returns them to SignUpActivity under "preferred_username" and "verification_code". SignUpActivity
 * passes no extras, so the user types both.
 */
public class SignUpConfirmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_confirm);
    }

    public void confirm(final View view) {
        final Intent intent = new Intent();
        intent.putExtra("preferred_username", ViewHelper.getStringValue(this, R.id.confirm_username).trim());
        intent.putExtra("verification_code", ViewHelper.getStringValue(this, R.id.confirm_code).trim());
        setResult(RESULT_OK, intent);
        finish();
    }
}
