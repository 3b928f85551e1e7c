/*
 * Carries the outcome of a query: a message, the returned object, a success flag, any exception
 * that was caught, and the DynamoDB key from which a further page can be read. The four-argument
 * constructor sets everything except that key, which only its setter assigns. valueOf rebuilds a
 * result from a JSON string.
 */
package com.brivofen.vehiclo.db.utils;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class QueryDBResult {

    private String mMessage = null;
    private Object mReturnObject = null;
    /**
     * False by default, so a result built with the empty constructor reads as a failure until it
     * is marked otherwise.
     */
    private boolean mIsSuccess = false;
    private Exception mException = null;
    /**
     * Neither constructor sets this, so it stays null unless assigned; with DynamoDB, a null key
     * means the query returned its last page.
     */
    private Map<String, AttributeValue> lastEvaluatedKey;

    public QueryDBResult() {
    }

    public QueryDBResult(String message, Object returnObject, boolean isSuccess, Exception exception) {
        this.mMessage = message;
        this.mReturnObject = returnObject;
        this.mIsSuccess = isSuccess;
        this.mException = exception;
    }

    public Map<String, AttributeValue> getLastEvaluatedKey() {
        return lastEvaluatedKey;
    }

    public void setLastEvaluatedKey(Map<String, AttributeValue> lastEvaluatedKey) {
        this.lastEvaluatedKey = lastEvaluatedKey;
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

    /**
     * Returns null after printing the stack trace if the JSON cannot be parsed into this type, so
     * callers must test for null.
     */
    public static QueryDBResult valueOf(String jsonString) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(jsonString, QueryDBResult.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
