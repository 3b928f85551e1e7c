/*
 * Realm-persisted record holding an object string and a type string, read and written through
 * plain getters and setters.
 */
package com.tallevel.vehiclo.models;

import io.realm.RealmObject;

public class VehicloRealmModel extends RealmObject {

    String objectString;
    String type;

    /**
     * Realm needs a public no-argument constructor to create instances when it reads records.
     */
    public VehicloRealmModel() {
    }

    public String getObjectString() {
        return objectString;
    }

    public void setObjectString(String objectString) {
        this.objectString = objectString;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
