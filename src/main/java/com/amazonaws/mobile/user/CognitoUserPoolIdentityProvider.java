package com.amazonaws.mobile.user;

import android.content.Context;

import com.amazonaws.mobile.AWSConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;

/**
 * A user signed in to the app's Cognito user pool. The user id is the pool user name, which is
 * the user's email; the token is the session's id token.
 */
public class CognitoUserPoolIdentityProvider implements IdentityProvider {

    private final CognitoUser cognitoUser;
    /* Null once signed out. */
    private CognitoUserSession userSession;
    private String userId;
    /* A customer's given name once reloadUserInfo has read it, the user id before. A garage keeps
     * its pool user name, its business objectID, which IdentityManager.loadBusiness reads. */
    private String userName;
    /* Customer by default; a business account would set false. */
    private boolean isUser = true;

    /**
     * The user pool configured in AWSConfiguration.
     */
    public static CognitoUserPool getUserPool(final Context context) {
        return new CognitoUserPool(context,
                AWSConfiguration.AMAZON_COGNITO_USER_POOL_ID,
                AWSConfiguration.AMAZON_COGNITO_USER_POOL_CLIENT_ID,
                AWSConfiguration.AMAZON_COGNITO_USER_POOL_CLIENT_SECRET,
                AWSConfiguration.AMAZON_COGNITO_REGION);
    }

    /**
     * @param cognitoUser the user the session belongs to
     * @param userSession the session its sign-in opened
     */
    public CognitoUserPoolIdentityProvider(final CognitoUser cognitoUser,
            final CognitoUserSession userSession) {
        this.cognitoUser = cognitoUser;
        this.userSession = userSession;
        this.userId = userSession.getUsername();
        this.userName = userId;
    }

    @Override
    public String getCognitoLoginKey() {
        return "cognito-idp." + AWSConfiguration.AMAZON_COGNITO_REGION.getName()
                + ".amazonaws.com/" + AWSConfiguration.AMAZON_COGNITO_USER_POOL_ID;
    }

    @Override
    public String getToken() {
        return userSession == null ? null : userSession.getIdToken();
    }

    @Override
    public String getDisplayName() {
        return "Cognito User Pool";
    }

    @Override
    public void signOut() {
        cognitoUser.signOut();
        userSession = null;
    }

    /**
     * Reads the given name from the user's attributes. Blocking: IdentityManager calls it on its
     * executor thread.
     */
    @Override
    public void reloadUserInfo() {
        cognitoUser.getDetails(new GetDetailsHandler() {
            @Override
            public void onSuccess(CognitoUserDetails cognitoUserDetails) {
                final String givenName = cognitoUserDetails.getAttributes().getAttributes().get("given_name");
                if (givenName != null && isUser) {
                    userName = givenName;
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // The name read before stays.
            }
        });
    }

    @Override
    public String getUserImageUrl() {
        return null;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public CognitoUser getCognitoUser() {
        return cognitoUser;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public boolean isUserSignedIn() {
        return userSession != null;
    }

    /**
     * The pool's id tokens stay valid for the whole session, so the current one is returned.
     */
    @Override
    public String refreshToken() {
        return getToken();
    }

    @Override
    public boolean isUser() {
        return isUser;
    }

    @Override
    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }
}
