package com.brivofen.vehiclo.db.model;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One named setting of the app, held as a list of values.
 */
@DynamoDBTable(tableName = "BK_VEHICLO_CONFIG")
public class VehicloConfig {

    @DynamoDBHashKey(attributeName = "keyName")
    private String keyName;

    @DynamoDBAttribute(attributeName = "keyListValue")
    private List<String> keyListValue = new ArrayList<>();

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public List<String> getKeyListValue() {
        return keyListValue;
    }

    public void setKeyListValue(List<String> keyListValue) {
        this.keyListValue = keyListValue;
    }
}
