package com.brivofen.vehiclo.db.model;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

/**
 * One state of a country.
 */
@DynamoDBTable(tableName = "BK_COUNTRY_STATE_MAP")
public class CountryStateMap {

    @DynamoDBHashKey(attributeName = "Country")
    private String country;

    @DynamoDBRangeKey(attributeName = "State")
    private String state;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
