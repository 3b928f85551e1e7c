package com.tallevel.vehiclo.activities.userpools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.amazonaws.mobile.AWSConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloApplication;
import com.tallevel.vehiclo.util.ViewHelper;

import java.util.regex.Pattern;

/**
 * Registers a new user in the Cognito user pool, then collects a confirmation code if the pool
 * does not confirm the user right away.
 */
public class SignUpActivity extends Activity {
    private static final String LOG_TAG = "SignUpActivity";
    private static final int REQUEST_CODE_START = 10608;
    /**
     * This is 10653, and onActivityResult acts only on results carrying this request code.
     */
    private static final int VERIFICATION_REQUEST_CODE = REQUEST_CODE_START + 45;

    private CognitoUserPool cognitoUserPool;
    /**
     * Set in onCreate, so the handlers below can only use it after the activity has been created.
     */
    private Activity signupActivity = null;

    // Handles the result of the sign-up request
    private SignUpHandler signUpHandler = new SignUpHandler() {
        @Override
        public void onSuccess(final CognitoUser user, final boolean userConfirmed, final CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
            // Registration was successful

            // Check if the user was confirmed, i.e. registration complete
            // Or an additional confirmation step, like entering the code delivered to the user,
            // is required
            if (userConfirmed) {
                Log.d(LOG_TAG, "Signed up. User ID = " + user.getUserId());
                ViewHelper.showDialog(signupActivity,
                           signupActivity.getString(R.string.title_activity_sign_up),
                           signupActivity.getString(R.string.sign_up_success) + " " + user.getUserId());
            } else {
                Log.w(LOG_TAG, "Additional confirmation for sign up.");
                // Confirmation is required; get the verification code from the user
                final Intent intent = new Intent(signupActivity.getApplicationContext(), SignUpConfirmActivity.class);
                // Started from this activity, so the code comes back through onActivityResult
                // below.
                signupActivity.startActivityForResult(intent, VERIFICATION_REQUEST_CODE);
            }
        }

        @Override
        public void onFailure(final Exception exception) {
            // Sign-up failed, check exception for the cause
            Log.e(LOG_TAG, "Sign up failed.", exception);
            ViewHelper.showDialog(signupActivity,
                    signupActivity.getString(R.string.title_activity_sign_up),
                    signupActivity.getString(R.string.sign_up_failed));
        }
    };

    /**
     * Reports the outcome of confirmSignUpInBackground in a dialog.
     */
    private GenericHandler signUpConfirmationHandler = new GenericHandler() {
        @Override
        public void onSuccess() {
            // User was successfully confirmed
            Log.i(LOG_TAG, "Confirmed.");
            ViewHelper.showDialog(signupActivity,
                       signupActivity.getString(R.string.title_activity_sign_up_confirm),
                       signupActivity.getString(R.string.sign_up_confirm_success));
        }

        @Override
        public void onFailure(final Exception exception) {
            // User confirmation failed. Check exception for the cause.
            Log.e(LOG_TAG, "Failed to confirm user.", exception);
            ViewHelper.showDialog(signupActivity,
                       signupActivity.getString(R.string.title_activity_sign_up_confirm),
                       signupActivity.getString(R.string.sign_up_confirm_failed) + " " + exception);
        }
    };


    /** Called when the activity is starting. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Create a user pool with default ClientConfiguration
        cognitoUserPool = new CognitoUserPool(
                (VehicloApplication) getApplicationContext(),
                "YOUR_USER_POOL_ID",
                "YOUR_APP_CLIENT_ID",
                "YOUR_APP_CLIENT_SECRET",
                AWSConfiguration.AMAZON_COGNITO_REGION);

        // The handlers above need this activity to show dialogs and start the confirmation screen.
        this.signupActivity = this;
    }

    /**
     * The phone number is checked first, so a bad phone shows its dialog even when the password is
     * also invalid.
     */
    public void signUp(final View view) {
        final String password    = ViewHelper.getStringValue(this, R.id.signup_password);
        final String conPassword = ViewHelper.getStringValue(this, R.id.signup_confirm_password);
        final String givenName   = ViewHelper.getStringValue(this, R.id.signup_given_name);
        final String email = ViewHelper.getStringValue(this, R.id.signup_email);
        final String phone = ViewHelper.getStringValue(this, R.id.signup_phone);

        Log.d(LOG_TAG, "username = " + email);
        Log.d(LOG_TAG, "given_name = " + givenName);
        Log.d(LOG_TAG,  "email = " + email);
        Log.d(LOG_TAG, "phone = " + phone);

        if (validateNumber(phone)) {
            // The null checks come before trim and equals to keep them from throwing. The password
            // must be non-blank, equal to the confirmation and pass validate.
            if (null != password && null != conPassword && password.trim().length() > 0 && password.equals(conPassword) && validate(password)) {
                // To sign-up, pass the username, password, and user attributes to the
                // user pool as an asynchronous call.
                //
                // If the response from this call is to include an UserConfirmed status of false
                // followed by a Code Delivery Detail list entry, this indicates that the end-user
                // needs to enter a confirmation code in order to complete the registration process
                // @see onSuccess callback in the sign-up handler

                final Intent intent = new Intent();
                intent.putExtra("preferred_username", email);
                intent.putExtra("password", password);
                intent.putExtra("given_name", givenName);
                intent.putExtra("email", email);
                intent.putExtra("phone_number", phone);

                // Add the user attributes. Attributes are added as key-value pairs
                CognitoUserAttributes userAttributes = new CognitoUserAttributes();
                userAttributes.addAttribute("given_name", givenName);
                userAttributes.addAttribute("name", givenName);
                userAttributes.addAttribute("email", email);
                userAttributes.addAttribute("preferred_username", email);
                if (phone != null && phone.length() > 0) {
                    userAttributes.addAttribute("phone_number", phone);
                }

                // The email is used as the username. A result arrives asynchronously in
                // signUpHandler.
                cognitoUserPool.signUpInBackground(email, password, userAttributes, null, signUpHandler);
            } else {
                new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(R.string.password_mismatch).setIcon(
                        android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok_string, null).show();
            }
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(R.string.phone_mismatch).setIcon(
                    android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok_string, null).show();
        }
    }

    /**
     * Passes only a string of exactly 13 characters that starts with "+" and has at least one
     * digit, e.g. "+491701234567". The argument must not be null, since trim would throw.
     */
    private boolean validateNumber(String numb) {
        boolean isValid = false;

        if(numb.trim().length() < 13 && numb.trim().length() > 13) {
            isValid = false;
        } else {
            // The pattern runs on the untrimmed string, so leading or trailing spaces count toward
            // the 13 characters.
            if(Pattern.compile("((?=.*\\d).{13,13})").matcher(numb).matches() && numb.startsWith("+")) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Requires 8 to 15 characters with a digit, a lowercase letter, an uppercase letter and one of
     * @#$%^*!, e.g. "Abcdef1!" (8 characters) passes.
     */
    private boolean validate(String password) {
        boolean isValid = false;

        if(password.trim().length() < 8) {
            isValid = false;
        } else {
            if(Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^*!]).{8,15})").matcher(password).matches()) {
                isValid = true;
            }
        }

        return isValid;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled confirmation screen leaves the user unconfirmed, and nothing is sent.
        if (RESULT_OK == resultCode && requestCode == VERIFICATION_REQUEST_CODE) {
            // The code entered by the user is returned and used for confirmation
            final String userName = data.getStringExtra("preferred_username");
            final String verificationCode = data.getStringExtra("verification_code");
            Log.d(LOG_TAG, "username = " + userName);
            Log.d(LOG_TAG, "verificationCode received");

            // Passing true forces alias creation when the code is confirmed.
            cognitoUserPool.getUser(userName).confirmSignUpInBackground(verificationCode, true, signUpConfirmationHandler);
        }
    }
}
