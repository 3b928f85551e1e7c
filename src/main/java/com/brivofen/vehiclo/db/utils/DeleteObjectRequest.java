/*
 * Pairs a token string with the object to delete through plain getters and setters; the empty
 * constructor leaves both fields null, so callers fill them in later through the setters.
 */
package com.brivofen.vehiclo.db.utils;

/**
 * Request object to carry the object to be deleted.
 */
public class DeleteObjectRequest {
    private String token;
    private Object objectToDelete;

    public DeleteObjectRequest(String token, Object objectToDelete) {
        this.token = token;
        this.objectToDelete = objectToDelete;
    }

    public DeleteObjectRequest() {}

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Object getObjectToDelete() {
        return objectToDelete;
    }

    public void setObjectToDelete(Object objectToDelete) {
        this.objectToDelete = objectToDelete;
    }
}
