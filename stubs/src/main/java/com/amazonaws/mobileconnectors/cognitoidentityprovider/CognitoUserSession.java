// Stand-in for the AWS Mobile SDK for Android's
// com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession: a signed-in user's
// tokens, here one locally made id token.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserSession {
    private final String idToken;
    private final String username;

    public CognitoUserSession(String idToken, String username) {
        this.idToken = idToken;
        this.username = username;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getUsername() {
        return username;
    }
}
