// Stand-in for the AWS Mobile SDK for Android's
// com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation:
// carries the mailed code and the new password back to the user.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

public class ForgotPasswordContinuation {
    private final CognitoUser user;
    private final CognitoUserCodeDeliveryDetails parameters;
    private final ForgotPasswordHandler callback;
    private String password;
    private String verificationCode;

    public ForgotPasswordContinuation(CognitoUser user, CognitoUserCodeDeliveryDetails parameters,
            ForgotPasswordHandler callback) {
        this.user = user;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * Where the code was sent.
     */
    public CognitoUserCodeDeliveryDetails getParameters() {
        return parameters;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    /**
     * Always runs confirmPassword on the calling thread, while the SDK's continuation can also be
     * built to run it on a background thread.
     */
    public void continueTask() {
        user.confirmPassword(verificationCode, password, callback);
    }
}
