package com.tallevel.vehiclo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.CognitoUserPoolIdentityProvider;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.mobile.user.IdentityProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.userpools.ForgotPasswordActivity;
import com.tallevel.vehiclo.activities.userpools.MFAActivity;
import com.tallevel.vehiclo.activities.userpools.SignUpActivity;
import com.tallevel.vehiclo.util.ViewHelper;

/**
 * Signs a user in to the Cognito user pool and then to IdentityManager, or lets them go on as the
 * guest. Also opens sign-up and makes the password reset that ForgotPasswordActivity collects.
 * The extras it was started with are passed on to MainActivity.
 */
public class SignInActivity extends AppCompatActivity {
    private static final String LOG_TAG = SignInActivity.class.getSimpleName();
    private static final int MFA_REQUEST_CODE = 1;
    private static final int FORGOT_PASSWORD_REQUEST_CODE = 2;
    private static final String KEY_GARAGE = "SIGNED_IN_AS_GARAGE";

    private CognitoUserPool userPool;
    /* Null until the user asks to sign in. */
    private String password;
    private MultiFactorAuthenticationContinuation mfaContinuation;
    private ForgotPasswordContinuation forgotPasswordContinuation;

    private final AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession userSession) {
            final IdentityProvider provider = new CognitoUserPoolIdentityProvider(
                    userPool.getUser(userSession.getUsername()), userSession);
            // A garage signs in with its business objectID as user name. A resumed session keeps
            // the role it was opened with.
            final SharedPreferences preferences = getSharedPreferences("VEHICLO_PREFERENCES", MODE_PRIVATE);
            if (password != null) {
                preferences.edit().putBoolean(KEY_GARAGE,
                        ((CheckBox) findViewById(R.id.signin_garage)).isChecked()).apply();
            }
            provider.setIsUser(!preferences.getBoolean(KEY_GARAGE, false));
            logIn(provider);
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
            // Asked on opening when the pool's current user has no open session: wait for the
            // user to sign in.
            if (password == null) {
                return;
            }
            continuation.setAuthenticationDetails(new AuthenticationDetails(userId, password));
            continuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
            mfaContinuation = continuation;
            startActivityForResult(new Intent(SignInActivity.this, MFAActivity.class), MFA_REQUEST_CODE);
        }

        @Override
        public void onFailure(Exception exception) {
            Log.e(LOG_TAG, "Sign in failed.", exception);
            showError(R.string.signin_failed, exception);
        }
    };

    private final ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {
        @Override
        public void getResetCode(ForgotPasswordContinuation continuation) {
            forgotPasswordContinuation = continuation;
            final CognitoUserCodeDeliveryDetails details = continuation.getParameters();
            Toast.makeText(SignInActivity.this, getString(R.string.signin_code_sent,
                    details.getDeliveryMedium(), details.getDestination()), Toast.LENGTH_LONG).show();
            startActivityForResult(new Intent(SignInActivity.this, ForgotPasswordActivity.class),
                    FORGOT_PASSWORD_REQUEST_CODE);
        }

        @Override
        public void onSuccess() {
            ViewHelper.showDialog(SignInActivity.this, getString(R.string.signin_title),
                    getString(R.string.signin_password_reset));
        }

        @Override
        public void onFailure(Exception exception) {
            Log.e(LOG_TAG, "Password reset failed.", exception);
            showError(R.string.signin_password_reset_failed, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
        userPool = CognitoUserPoolIdentityProvider.getUserPool(getApplicationContext());
        // The last user's session may still be open (the app was closed while signed in).
        userPool.getCurrentUser().getSessionInBackground(authenticationHandler);
    }

    public void signIn(final View view) {
        final String email = ViewHelper.getStringValue(this, R.id.signin_email).trim();
        password = ViewHelper.getStringValue(this, R.id.signin_password);
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.field_mandatory, Toast.LENGTH_SHORT).show();
            return;
        }
        userPool.getUser(email).getSessionInBackground(authenticationHandler);
    }

    public void signUp(final View view) {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    public void forgotPassword(final View view) {
        final String email = ViewHelper.getStringValue(this, R.id.signin_email).trim();
        if (email.isEmpty()) {
            Toast.makeText(this, R.string.field_mandatory, Toast.LENGTH_SHORT).show();
            return;
        }
        userPool.getUser(email).forgotPasswordInBackground(forgotPasswordHandler);
    }

    /**
     * Nobody signs in: MainActivity keeps IdentityManager's guest user (guest@guest.com).
     */
    public void continueAsGuest(final View view) {
        SplashActivity.forward(this, MainActivity.class);
    }

    /**
     * Logs IdentityManager in with the provider, loads the user's data, then opens MainActivity.
     * IdentityManager calls the results handler on its own thread.
     */
    private void logIn(final IdentityProvider provider) {
        final IdentityManager identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        identityManager.setResultsHandler(new IdentityManager.SignInResultsHandler() {
            @Override
            public void onSuccess(IdentityProvider provider) {
                identityManager.loadUserInfoAndImage(provider, new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.forward(SignInActivity.this, MainActivity.class);
                    }
                });
            }

            @Override
            public void onCancel(IdentityProvider provider) {
                // The user pool has no sign-in screen of its own to cancel.
            }

            @Override
            public void onError(IdentityProvider provider, final Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(R.string.signin_failed, ex);
                    }
                });
            }
        });
        identityManager.loginWithProvider(provider);
    }

    private void showError(final int messageResId, final Exception exception) {
        ViewHelper.showDialog(this, getString(R.string.signin_title),
                getString(messageResId) + " " + exception.getLocalizedMessage());
    }

    /**
     * A cancelled code screen drops the sign-in or the reset; the user can start it again.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == MFA_REQUEST_CODE) {
            mfaContinuation.setMfaCode(data.getStringExtra("verification_code"));
            mfaContinuation.continueTask();
        } else if (requestCode == FORGOT_PASSWORD_REQUEST_CODE) {
            forgotPasswordContinuation.setPassword(data.getStringExtra("password"));
            forgotPasswordContinuation.setVerificationCode(data.getStringExtra("verification_code"));
            forgotPasswordContinuation.continueTask();
        }
    }
}
