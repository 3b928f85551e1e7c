// Stand-in for the AWS Mobile SDK for Android's
// com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler. Its
// onSuccess and onFailure are GenericHandler's.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;

public interface ForgotPasswordHandler extends GenericHandler {
    void getResetCode(ForgotPasswordContinuation continuation);
}
