/*
 * Describes a paged DynamoDB query: a token, an object holding the key to look up, a page size and
 * the key from which to resume. Instances come from the constructors and setters, or from valueOf,
 * which uses Jackson to build one from a JSON string.
 */
package com.brivofen.vehiclo.db.utils;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class QueryDBRequest {
    private String token;
    private Object keyObjectToQuery;
    /**
     * Stays 0 unless set, since neither constructor assigns it.
     */
    private int queryLimit;
    /**
     * Null asks for the first page; passing back the key that an earlier query reported resumes
     * just after that item.
     */
    private Map<String, AttributeValue> lastEvaluatedKey = null;

    public QueryDBRequest() {
    }

    public QueryDBRequest(String token, Object keyObjectToQuery) {
        this.token = token;
        this.keyObjectToQuery = keyObjectToQuery;
    }

    public int getQueryLimit() {
        return queryLimit;
    }

    public void setQueryLimit(int queryLimit) {
        this.queryLimit = queryLimit;
    }

    public Map<String, AttributeValue> getLastEvaluatedKey() {
        return lastEvaluatedKey;
    }

    public void setLastEvaluatedKey(Map<String, AttributeValue> lastEvaluatedKey) {
        this.lastEvaluatedKey = lastEvaluatedKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Object getKeyObjectToQuery() {
        return keyObjectToQuery;
    }

    public void setKeyObjectToQuery(Object keyObjectToQuery) {
        this.keyObjectToQuery = keyObjectToQuery;
    }

    /**
     * Returns null after printing the stack trace when the JSON is malformed or has properties
     * Jackson cannot map, so callers must check for null before use.
     */
    public static QueryDBRequest valueOf(String jsonString) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(jsonString, QueryDBRequest.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
