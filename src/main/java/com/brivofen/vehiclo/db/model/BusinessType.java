/*
 * Maps one business-type label to the BK_BUSINESS_TYPES DynamoDB table, keyed only by objectID,
 * with creation and update timestamps kept as strings; the lock and new flags are held in memory
 * only and never stored.
 */
package com.brivofen.vehiclo.db.model;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIgnore;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;
import com.brivofen.vehiclo.db.GUIDUtils;

@DynamoDBTable(tableName = "BK_BUSINESS_TYPES")
public class BusinessType {
  /**
   * Sole key, so each row is identified only by this ID, and nothing here stops two rows from
   * holding the same label.
   */
  @DynamoDBHashKey(attributeName = "objectID")
  private String objectID;
  @DynamoDBAttribute(attributeName = "bk_types")
  private String businessType;
  @DynamoDBAttribute(attributeName = "createdAt")
  private String createdAt;
  @DynamoDBAttribute(attributeName = "updatedAt")
  private String updatedAt;

  @DynamoDBIgnore
  private boolean isLocked = false;
  @DynamoDBIgnore
  private boolean isNew = false;

  /**
   * Boxes the primitive flag for callers; passing null to the setter throws NullPointerException
   * during unboxing.
   */
  public Boolean getIsNew() {
    return isNew;
  }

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
   * A null or empty key is replaced by a new GUID on first read and kept for later reads, so call
   * setObjectID before any read to choose the ID.
   */
  public String getObjectID() {
    if (objectID == null || objectID.length() == 0)
      objectID = GUIDUtils.generateGUID();
    return objectID;
  }

  public void setObjectID(String objectID) {
    this.objectID = objectID;
  }

  public String getBusinessType() {
    return businessType;
  }

  public void setBusinessType(String businessType) {
    this.businessType = businessType;
  }
}
