// Stand-in for the AWS Mobile SDK for Android's
// com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes: a user's attributes
// by name.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import java.util.HashMap;
import java.util.Map;

public class CognitoUserAttributes {
    private final Map<String, String> attributes = new HashMap<String, String>();

    public void addAttribute(String attributeName, String attributeValue) {
        attributes.put(attributeName, attributeValue);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
