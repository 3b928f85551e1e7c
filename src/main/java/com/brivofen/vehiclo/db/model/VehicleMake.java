/*
 * Maps a vehicle make record to the BK_VEHICLE_MAKE DynamoDB table, keyed by objectID, with two
 * in-memory flags the mapper does not persist.
 */
package com.brivofen.vehiclo.db.model;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIgnore;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;
import com.brivofen.vehiclo.db.GUIDUtils;

@DynamoDBTable(tableName = "BK_VEHICLE_MAKE")
public class VehicleMake {

    /**
     * Left unset until first read; getObjectID fills it lazily.
     */
    @DynamoDBHashKey(attributeName = "objectID")
    private String objectID;

    @DynamoDBAttribute(attributeName = "bk_vehicle_make")
    private String vehicleMake;

    @DynamoDBAttribute(attributeName = "bk_vehicle_type")
    private int vehicleType;

    @DynamoDBAttribute(attributeName = "bk_type_name")
    private String typeName;

    @DynamoDBAttribute(attributeName = "createdAt")
    private String createdAt;

    @DynamoDBAttribute(attributeName = "updatedAt")
    private String updatedAt;

    /**
     * Both flags are excluded from the table, so they are false on every loaded item until set.
     */
    @DynamoDBIgnore
    private boolean isLocked;

    @DynamoDBIgnore
    private boolean isNew;

    public VehicleMake() {
        vehicleType = 0;
        isLocked = false;
        isNew = false;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    /**
     * Takes a boxed Boolean into a primitive field, so passing null throws NullPointerException;
     * the same holds for setIsLocked.
     */
    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public Boolean getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(Boolean isLocked) {
        this.isLocked = isLocked;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * A null or empty ID is replaced with a new GUID and stored, so repeated calls return the same
     * value and a new item gets its key on first read. An existing ID is returned unchanged.
     */
    public String getObjectID() {
        if ((objectID == null) || (objectID.length() == 0))
            objectID = GUIDUtils.generateGUID();

        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    /**
     * Holds a plain int code, 0 by default from the constructor, stored apart from typeName.
     */
    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
