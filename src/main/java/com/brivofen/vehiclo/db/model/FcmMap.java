package com.brivofen.vehiclo.db.model;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The push tokens registered for one user or business id, one list per platform.
 */
@DynamoDBTable(tableName = "BK_FCM")
public class FcmMap {

    @DynamoDBHashKey(attributeName = "id")
    private String id;

    @DynamoDBAttribute(attributeName = "android")
    private List<String> android = new ArrayList<>();

    @DynamoDBAttribute(attributeName = "ios")
    private List<String> ios = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getAndroid() {
        return android;
    }

    public void setAndroid(List<String> android) {
        this.android = android;
    }

    public List<String> getIos() {
        return ios;
    }

    public void setIos(List<String> ios) {
        this.ios = ios;
    }
}
