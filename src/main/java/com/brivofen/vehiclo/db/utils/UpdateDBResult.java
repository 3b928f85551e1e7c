/*
 * Bundles a message, a returned object, a success flag and an exception into one result value. The
 * four-argument constructor fills all of them at once. The empty constructor leaves the message,
 * object and exception null and the flag false, and the setters change them afterwards.
 */
package com.brivofen.vehiclo.db.utils;

public class UpdateDBResult {

    private String mMessage = null;
    private Object mReturnObject = null;
    /**
     * Defaults to false, so success must be set explicitly, either through the constructor or
     * through setmIsSuccess.
     */
    private boolean mIsSuccess = false;
    private Exception mException = null;

    public UpdateDBResult() {
    }

    public UpdateDBResult(String message, Object returnObject, boolean isSuccess, Exception exception) {
        this.mMessage = message;
        this.mReturnObject = returnObject;
        this.mIsSuccess = isSuccess;
        this.mException = exception;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public Object getmReturnObject() {
        return mReturnObject;
    }

    public void setmReturnObject(Object mReturnObject) {
        this.mReturnObject = mReturnObject;
    }

    public boolean ismIsSuccess() {
        return mIsSuccess;
    }

    public void setmIsSuccess(boolean mIsSuccess) {
        this.mIsSuccess = mIsSuccess;
    }

    public Exception getmException() {
        return mException;
    }

    public void setmException(Exception mException) {
        this.mException = mException;
    }
}
