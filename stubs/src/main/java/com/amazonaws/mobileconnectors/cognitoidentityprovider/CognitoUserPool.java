// Stand-in for the AWS Mobile SDK for Android's Cognito user pool client
// (com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool): a local user pool kept in
// the app's SharedPreferences. Codes that Cognito would mail or text are logged instead.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

/**
 * Users are kept per app, not per pool id, so pools made with different ids share them. Keys are
 * "<userId>/password", "<userId>/confirmed", "<userId>/code" (the code last sent),
 * "<userId>/attr/<name>", "<userId>/idToken" (an open session) and "currentUser".
 */
public class CognitoUserPool {
    private static final String LOG_TAG = CognitoUserPool.class.getSimpleName();
    private static final SecureRandom RANDOM = new SecureRandom();

    final SharedPreferences store;

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret,
            Regions region) {
        store = context.getSharedPreferences("CognitoUserPool", Context.MODE_PRIVATE);
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    /**
     * The user who signed in last; its user id is null if nobody has.
     */
    public CognitoUser getCurrentUser() {
        return getUser(store.getString("currentUser", null));
    }

    /**
     * Stores the user unconfirmed and mails it a confirmation code. An existing user id fails.
     */
    public void signUpInBackground(final String userId, final String password,
            final CognitoUserAttributes userAttributes, final Map<String, String> validationData,
            final SignUpHandler callback) {
        if (store.contains(userId + "/password")) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new Exception("User already exists"));
                }
            });
            return;
        }
        final SharedPreferences.Editor editor = store.edit()
                .putString(userId + "/password", password)
                .putBoolean(userId + "/confirmed", false);
        for (Map.Entry<String, String> attribute : userAttributes.getAttributes().entrySet()) {
            editor.putString(userId + "/attr/" + attribute.getKey(), attribute.getValue());
        }
        editor.apply();
        final CognitoUserCodeDeliveryDetails details = sendCode(userId, "EMAIL", "email");
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(getUser(userId), false, details);
            }
        });
    }

    /**
     * Stores a new random 6-digit code for the user and logs it as sent to the given attribute.
     */
    CognitoUserCodeDeliveryDetails sendCode(String userId, String medium, String attributeName) {
        final String destination = store.getString(userId + "/attr/" + attributeName, null);
        final String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        store.edit().putString(userId + "/code", code).apply();
        Log.i(LOG_TAG, "Code " + code + " for " + userId + " sent by " + medium + " to " + destination);
        return new CognitoUserCodeDeliveryDetails(destination, medium);
    }

    /**
     * Runs a callback on the main thread, where the real SDK delivers background results.
     */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
