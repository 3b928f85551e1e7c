// Stand-in for the AWS Mobile SDK for Android's
// com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser: one user of the local pool
// kept by CognitoUserPool.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;

import java.util.Map;
import java.util.UUID;

public class CognitoUser {
    private final CognitoUserPool pool;
    private final String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void confirmSignUpInBackground(final String confirmationCode,
            final boolean forcedAliasCreation, final GenericHandler callback) {
        final boolean accepted = useCode(confirmationCode);
        if (accepted) {
            pool.store.edit().putBoolean(userId + "/confirmed", true).apply();
        }
        codeAccepted(callback, accepted);
    }

    /**
     * An open session is handed back at once; otherwise the handler is asked for the password.
     */
    public void getSessionInBackground(final AuthenticationHandler callback) {
        // Only the presence of a stored id token is checked here, so a session never expires in
        // this stub; the Cognito SDK also checks the cached tokens' expiry and refreshes them with
        // the refresh token before answering.
        final String idToken = pool.store.getString(userId + "/idToken", null);
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                if (userId != null && idToken != null) {
                    callback.onSuccess(new CognitoUserSession(idToken, userId));
                } else {
                    callback.getAuthenticationDetails(
                            new AuthenticationContinuation(CognitoUser.this, callback), userId);
                }
            }
        });
    }

    /**
     * Checks the password of the user the details name. A user with a phone number must then
     * give the code texted to it (multi-factor authentication).
     */
    public void authenticate(final AuthenticationDetails details, final AuthenticationHandler callback) {
        final String id = details.getUserId();
        final String password = pool.store.getString(id + "/password", null);
        if (password == null) {
            fail(callback, "User does not exist.");
        } else if (!password.equals(details.getPassword())) {
            fail(callback, "Incorrect username or password.");
        } else if (!pool.store.getBoolean(id + "/confirmed", false)) {
            fail(callback, "User is not confirmed.");
        } else if (pool.store.contains(id + "/attr/phone_number")) {
            pool.sendCode(id, "SMS", "phone_number");
            CognitoUserPool.post(new Runnable() {
                @Override
                public void run() {
                    callback.getMFACode(new MultiFactorAuthenticationContinuation(
                            pool.getUser(id), callback));
                }
            });
        } else {
            startSession(id, callback);
        }
    }

    /**
     * Opens the session if the code is the one last texted to the user.
     */
    public void verifyMfa(final String mfaCode, final AuthenticationHandler callback) {
        if (useCode(mfaCode)) {
            startSession(userId, callback);
        } else {
            fail(callback, "Invalid code received for user");
        }
    }

    private void startSession(final String id, final AuthenticationHandler callback) {
        // The id token is a random UUID, not the signed JWT that Cognito issues, so it carries no
        // claims.
        final String idToken = UUID.randomUUID().toString();
        pool.store.edit().putString(id + "/idToken", idToken).putString("currentUser", id).apply();
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new CognitoUserSession(idToken, id));
            }
        });
    }

    private void fail(final AuthenticationHandler callback, final String message) {
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new Exception(message));
            }
        });
    }

    /**
     * Synchronous: the handler runs on the calling thread. Needs an open session.
     */
    public void getDetails(final GetDetailsHandler callback) {
        if (pool.store.getString(userId + "/idToken", null) == null) {
            callback.onFailure(new Exception("User is not authenticated"));
            return;
        }
        final CognitoUserAttributes attributes = new CognitoUserAttributes();
        final String prefix = userId + "/attr/";
        for (Map.Entry<String, ?> entry : pool.store.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                attributes.addAttribute(entry.getKey().substring(prefix.length()), (String) entry.getValue());
            }
        }
        callback.onSuccess(new CognitoUserDetails(attributes));
    }

    /**
     * Mails the user a reset code; the continuation then sets the new password.
     */
    public void forgotPasswordInBackground(final ForgotPasswordHandler callback) {
        if (!pool.store.contains(userId + "/password")) {
            CognitoUserPool.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new Exception("User does not exist."));
                }
            });
            return;
        }
        final CognitoUserCodeDeliveryDetails details = pool.sendCode(userId, "EMAIL", "email");
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                callback.getResetCode(new ForgotPasswordContinuation(CognitoUser.this, details, callback));
            }
        });
    }

    /**
     * Sets the new password if the code is the one last mailed to the user.
     */
    public void confirmPassword(final String verificationCode, final String newPassword,
            final ForgotPasswordHandler callback) {
        final boolean accepted = useCode(verificationCode);
        if (accepted) {
            pool.store.edit().putString(userId + "/password", newPassword).apply();
        }
        codeAccepted(callback, accepted);
    }

    /**
     * True if the code is the one last sent to the user, which it then uses up.
     */
    private boolean useCode(String code) {
        if (code == null || !code.equals(pool.store.getString(userId + "/code", null))) {
            return false;
        }
        pool.store.edit().remove(userId + "/code").apply();
        return true;
    }

    private static void codeAccepted(final GenericHandler callback, final boolean accepted) {
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                if (accepted) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(new Exception("Invalid verification code provided, please try again."));
                }
            }
        });
    }

    /**
     * Ends the user's session; the user stays the pool's current user.
     */
    public void signOut() {
        pool.store.edit().remove(userId + "/idToken").apply();
    }
}
