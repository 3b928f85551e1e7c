package com.brivofen.vehiclo.db.model;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports of wrong data on one business. invalidFlags counts the reports per item, in the order
 * the report form sends them: name, GPS, contact, address, service type.
 */
@DynamoDBTable(tableName = "BK_INVALID_FLAGS")
public class ReportError {

    @DynamoDBHashKey(attributeName = "businessId")
    private String businessId;

    @DynamoDBAttribute(attributeName = "invalidFlags")
    private List<Integer> invalidFlags = new ArrayList<>();

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public List<Integer> getInvalidFlags() {
        return invalidFlags;
    }

    public void setInvalidFlags(List<Integer> invalidFlags) {
        this.invalidFlags = invalidFlags;
    }
}
