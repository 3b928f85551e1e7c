/*
 * Client calls for feedback records: fetching the feedback a user has for a business, deleting one
 * entry, and adding or updating one. Each method builds a key or payload map and wraps it in a
 * QueryDBRequest or CreateOrUpdateDBRequest. It posts the request as JSON, with the header,
 * session id and user id, to a path under ServerLinks.FEEDBACK_INFO_SERVICE_URL. The reply is read
 * as a QueryDBResult or an UpdateDBResult. A failed reply that carries an exception has that
 * exception rethrown, while a null response or any other failure gives an empty list, false or
 * null.
 */
package com.brivofen.vehiclo.client;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.Feedback;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBResult;
import com.brivofen.vehiclo.db.utils.UpdateDBResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackMgmt {

	/**
	 * The result list is never null; it stays empty when the response is null or the query fails
	 * without an exception.
	 */
	public List<Feedback> fetchFeedback(String header,String sessionId,String userId,String businessId,Map<String, AttributeValue> lastEvaluatedKey) throws Exception{
		
		List<Feedback> feedbackList = new ArrayList<>();

		Map<String,String> keyObject = new HashMap<>();
		keyObject.put("Business-Id", businessId);
		keyObject.put("User", userId);
		
		ObjectMapper mapper = new ObjectMapper();
		QueryDBRequest request = new QueryDBRequest();
		// The key is forwarded unchanged, null included; this method does not return a key for the
		// next page.
		request.setLastEvaluatedKey(lastEvaluatedKey);
		request.setKeyObjectToQuery(keyObject);
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.FEEDBACK_INFO_SERVICE_URL+"fetchFeedback", header,sessionId, userId,mapper.writeValueAsString(request));
		
		
		if(response != null){
			QueryDBResult queryResult = mapper.readValue(response, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null){
				// The cast expects the return object to be a list. Each element is re-serialized
				// and read as Feedback, so the server's order is kept.
				List<?> resultList = (List<?>)queryResult.getmReturnObject();
				if(resultList.size() > 0){					
					for(Object obj : resultList){
						Feedback feedbackItem = mapper.readValue(mapper.writeValueAsString(obj),Feedback.class);
						feedbackList.add(feedbackItem);
					}
				}
				
				queryResult.getLastEvaluatedKey();
			}else if(queryResult.getmException() != null){						
				throw queryResult.getmException();
			}
		}

		return feedbackList;
	}

	public boolean deleteFeedback(String header,String sessionId,String userId,String businessId,String id) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		Map<String,String> keyObject = new HashMap<>();
		keyObject.put("Business-Id", businessId);
		// The entry is identified by the business id together with its own id. The caller's userId
		// travels only as a request argument and is not put in this map.
		keyObject.put("id",id);
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();
		request.setObjectToUpdate(keyObject);
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.FEEDBACK_INFO_SERVICE_URL+"deleteFeedback", header,sessionId, userId,mapper.writeValueAsString(request));
		if(response != null){
			UpdateDBResult dbResult= mapper.readValue(response, UpdateDBResult.class);
			
			// Returning true needs both success and a non-null return object. Success with a null
			// return object, or a failure with no exception, falls through to false.
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null ){
				return true;
			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}
		return false;

	}
	public Feedback addFeedback(String header,String sessionId,String userId,String businessHashKey,boolean isNewFeedback, Feedback feedback) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		// Object values let one map hold a string, a boolean and a nested Feedback, which Jackson
		// writes as a JSON string, a boolean and an object.
		Map<String,Object> objectToUpdate = new HashMap<>();				
		objectToUpdate.put("Business-Hash-Key",businessHashKey);
		objectToUpdate.put("IsNew",isNewFeedback);
		objectToUpdate.put("Feedback",feedback);
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();
		request.setObjectToUpdate(objectToUpdate);
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.FEEDBACK_INFO_SERVICE_URL+"addFeedback", header,sessionId, userId,mapper.writeValueAsString(request));
		Feedback storedFeedback = null;
		if(response != null){
			UpdateDBResult dbResult = mapper.readValue(response, UpdateDBResult.class);
			
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null){				
				// The stored feedback comes back as an untyped value and is round-tripped through
				// JSON to get a Feedback.
				storedFeedback = mapper.readValue(mapper.writeValueAsString(dbResult.getmReturnObject()),Feedback.class);				

			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}
		
		return storedFeedback;

	}
}
