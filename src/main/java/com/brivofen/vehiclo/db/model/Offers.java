package com.brivofen.vehiclo.db.model;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.io.Serializable;

/**
 * An offer a business publishes to customers. Offers are grouped under businessId, and the
 * server assigns offerId when a new offer is first saved, so a new offer is sent without one.
 */
@DynamoDBTable(tableName = "BK_OFFERS")
public class Offers implements Serializable {

    @DynamoDBHashKey(attributeName = "businessId")
    private String businessId;

    @DynamoDBRangeKey(attributeName = "objectID")
    private String offerId;

    /**
     * The business hash key as text, e.g. "12", not the Long that Business keeps.
     */
    @DynamoDBAttribute(attributeName = "bk_businessHashkey")
    private String businessHashKey;

    @DynamoDBAttribute(attributeName = "bk_name")
    private String businessName;

    @DynamoDBAttribute(attributeName = "offerTitle")
    private String offerTitle;

    @DynamoDBAttribute(attributeName = "offerDesc")
    private String offerDesc;

    /**
     * "Open" until published, then "Published"; a deleted offer is kept as "Deleted".
     */
    @DynamoDBAttribute(attributeName = "status")
    private String status = "Open";

    @DynamoDBAttribute(attributeName = "bk_state")
    private String state;

    @DynamoDBAttribute(attributeName = "bk_city")
    private String city;

    @DynamoDBAttribute(attributeName = "bk_area")
    private String area;

    /**
     * Last valid day in epoch milliseconds. Starts at 0 rather than null, so it can always be
     * formatted.
     */
    @DynamoDBAttribute(attributeName = "validTill")
    private Long validDate = 0L;

    @DynamoDBAttribute(attributeName = "expired")
    private boolean expired = false;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessHashKey() {
        return businessHashKey;
    }

    public void setBusinessHashKey(String businessHashKey) {
        this.businessHashKey = businessHashKey;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public String getOfferDesc() {
        return offerDesc;
    }

    public void setOfferDesc(String offerDesc) {
        this.offerDesc = offerDesc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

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

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Long getValidDate() {
        return validDate;
    }

    public void setValidDate(Long validDate) {
        this.validDate = validDate;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
