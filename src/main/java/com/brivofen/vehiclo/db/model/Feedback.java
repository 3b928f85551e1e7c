/*
 * Maps one feedback entry to the BK_FEEDBACK table, where entries are grouped under the business
 * they concern and told apart by a generated ID. The rating, title, body text, user and timestamps
 * are stored, while the user's display name is held only in memory.
 */
package com.brivofen.vehiclo.db.model;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIgnore;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;
import com.brivofen.vehiclo.db.GUIDUtils;

@DynamoDBTable(tableName = "BK_FEEDBACK")
public class Feedback {

  /**
   * Partition key, so a query by businessId returns the feedback items for one business.
   */
  @DynamoDBHashKey(attributeName = "businessId")
  private String businessId;

  /**
   * Stored under the name objectID and used as the sort key, so feedback for one business is
   * ordered by these ID strings rather than by creation time.
   */
  @DynamoDBRangeKey(attributeName = "objectID")
  private String feedbackHashkey;

  @DynamoDBAttribute(attributeName = "subjectTitle")
  private String subjectTitle;

  @DynamoDBAttribute(attributeName = "userId")
  private String userId;

  /**
   * Rating is kept as text with a default of "0", so any numeric use needs the caller to parse it.
   */
  @DynamoDBAttribute(attributeName = "rating")
  private String rating = "0";

  @DynamoDBAttribute(attributeName = "createdAt")
  private String createdAt;

  @DynamoDBAttribute(attributeName = "updatedAt")
  private String updatedAt;

  /**
   * Not stored, so every loaded entry shows "Anonymous" until a caller fills in the name.
   */
  @DynamoDBIgnore
  private String userDisplayName = "Anonymous";

  public String getUserDisplayName() {
    return userDisplayName;
  }

  public void setUserDisplayName(String userDisplayName) {
    this.userDisplayName = userDisplayName;
  }

  public String getSubjectTitle() {
    return subjectTitle;
  }

  public void setSubjectTitle(String title) {
    this.subjectTitle = title;
  }

  /**
   * A null or empty key gets a new GUID on first read and keeps it afterward; call
   * setFeedbackHashkey first to choose a value.
   */
  public String getFeedbackHashkey() {
    if (feedbackHashkey == null || feedbackHashkey.length() == 0)
      feedbackHashkey = GUIDUtils.generateGUID();
    return feedbackHashkey;
  }

  public void setFeedbackHashkey(String feedbackHashkey) {
    this.feedbackHashkey = feedbackHashkey;
  }

  public String getRating() {
    return rating;
  }

  public void setRating(String rating) {
    this.rating = rating;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getBusinessId() {
    return businessId;
  }

  public void setBusinessId(String businessId) {
    this.businessId = businessId;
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

  public String getBodyText() {
    return bodyText;
  }

  public void setBodyText(String bodyText) {
    this.bodyText = bodyText;
  }

  /**
   * Declared after the methods but mapped like the other attributes, under the stored name
   * bodyText.
   */
  @DynamoDBAttribute(attributeName = "bodyText")
  private String bodyText;

}
