package com.tallevel.vehiclo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.amazonaws.mobile.AWSMobileClient;
import com.tallevel.vehiclo.R;

/**
 * The launcher: starts the mobile client, then opens MainActivity for a signed-in user and
 * SignInActivity for anyone else, which resumes an open user pool session itself.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
        if (AWSMobileClient.defaultMobileClient().getIdentityManager().isUserSignedIn()) {
            forward(this, MainActivity.class);
        } else {
            forward(this, SignInActivity.class);
        }
    }

    /**
     * Opens the next activity with the extras the given one was started with (NOTIFY_TITLE and
     * NOTIFY_MESSAGE of a notification tap, which MainActivity routes) and finishes the given one.
     * CLEAR_TOP replaces an instance already in the task instead of stacking a second one.
     */
    static void forward(final Activity from, final Class<? extends Activity> to) {
        from.startActivity(new Intent(from, to).putExtras(from.getIntent())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        from.finish();
    }
}
