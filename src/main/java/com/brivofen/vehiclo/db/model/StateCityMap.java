package com.brivofen.vehiclo.db.model;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

/**
 * One city of a state. Each country has its own table, named country + "_SC_MAP"; the name here
 * is India's, other countries need a table name override.
 */
@DynamoDBTable(tableName = "India_SC_MAP")
public class StateCityMap {

    @DynamoDBHashKey(attributeName = "State")
    private String state;

    @DynamoDBRangeKey(attributeName = "City")
    private String city;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
