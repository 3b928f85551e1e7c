/*
 * Mutable holder pairing a token string with any object to create or update; the two-argument
 * constructor sets both fields at once, while the empty constructor leaves both null until the
 * setters fill them.
 */
package com.brivofen.vehiclo.db.utils;

public class CreateOrUpdateDBRequest {
    private String token;
    private Object objectToUpdate;

    public CreateOrUpdateDBRequest(String token, Object objectToUpdate) {
        this.token = token;
        this.objectToUpdate = objectToUpdate;
    }

    public CreateOrUpdateDBRequest() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Object getObjectToUpdate() {
        return objectToUpdate;
    }

    public void setObjectToUpdate(Object objectToUpdate) {
        this.objectToUpdate = objectToUpdate;
    }
}
