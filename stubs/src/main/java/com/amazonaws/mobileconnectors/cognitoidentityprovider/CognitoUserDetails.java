// Stand-in for the AWS Mobile SDK for Android's
// com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails: what getDetails reads
// about a user.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserDetails {
    private final CognitoUserAttributes attributes;

    public CognitoUserDetails(CognitoUserAttributes attributes) {
        this.attributes = attributes;
    }

    public CognitoUserAttributes getAttributes() {
        return attributes;
    }
}
