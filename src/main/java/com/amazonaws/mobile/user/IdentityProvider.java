package com.amazonaws.mobile.user;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;

/**
 * A sign-in source whose token IdentityManager passes to Cognito, keyed by getCognitoLoginKey.
 */
public interface IdentityProvider {
    /**
     * Get the key for Cognito authentication.
     * @return the key for Cognito authentication
     */
    String getCognitoLoginKey();

    /**
     * Get the identity provider token.
     * @return the identity provider token
     */
    String getToken();

    /**
     * Get the identity provider name.
     * @return the identity provider name
     */
    String getDisplayName();

    /**
     * Signs out from the identity provider and
     * clears any cached tokens.
     */
    void signOut();

    /**
     * Reloads user info
     */
    void reloadUserInfo();

    /**
     * Returns the URL source of the user's image or
     * null if there is no such image
     * @return user image url
     */
    String getUserImageUrl();

    /**
     * Returns the user's name or null if not available
     * @return user name
     */
    String getUserName();

    /**
     * Returns the user's id or null if not available
     * @return user id
     */
    String getUserId();

    /**
     * IdentityManager reads Cognito user attributes through this when the app's own user record
     * cannot be fetched.
     */
    CognitoUser getCognitoUser();

    /**
     * IdentityManager overwrites this id with the email from the loaded user record.
     */
    void setUserId(String userId);

    /**
     * Returns a boolean as to whether the user is signed in with this IdentityProvider.
     * @return true if user signed in with this provider
     */
    boolean isUserSignedIn();

    /**
     * Returns a refreshed token.
     * @return refreshed token
     */
    String refreshToken();

    boolean isUser();
    void setIsUser(boolean isUser);
}
