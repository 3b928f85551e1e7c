package com.brivofen.vehiclo.db.model;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.io.Serializable;

/**
 * One message in the thread under a feedback entry. Replies are grouped under feedbackId (the
 * feedback's feedbackHashkey). The server sets objectID and createdAt when a reply is added.
 */
@DynamoDBTable(tableName = "BK_REPLY")
public class Reply implements Serializable {

    @DynamoDBHashKey(attributeName = "feedbackId")
    private String feedbackId;

    @DynamoDBRangeKey(attributeName = "objectID")
    private String objectID;

    @DynamoDBAttribute(attributeName = "userId")
    private String userId;

    @DynamoDBAttribute(attributeName = "authorName")
    private String authorName;

    @DynamoDBAttribute(attributeName = "bodyText")
    private String bodyText;

    /**
     * UTC text in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z'; the thread is ordered by it.
     */
    @DynamoDBAttribute(attributeName = "createdAt")
    private String createdAt;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
