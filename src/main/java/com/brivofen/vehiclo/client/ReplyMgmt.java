/*
 * Client calls for replies on the reply service. fetchReplies posts a query key and maps the
 * returned list onto Reply objects, while deleteReply and addReply wrap a Reply in a
 * CreateOrUpdateDBRequest and read an UpdateDBResult. Each method builds its request with a fresh
 * ObjectMapper, posts it with the caller's user name, password and device id, and rethrows any
 * exception the server attaches to a failed result.
 */
package com.brivofen.vehiclo.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.Reply;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBResult;
import com.brivofen.vehiclo.db.utils.UpdateDBResult;

import java.util.ArrayList;
import java.util.List;

public class ReplyMgmt {
	
	/**
	 * The query key is the raw queryKey string and no pagination key is set. The list is empty
	 * when there is no response, no payload, or a failure without an exception.
	 */
	public List<Reply> fetchReplies(String name, String pws, String key, String queryKey) throws Exception {
		List<Reply> replies = new ArrayList<Reply>();
		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.REPLY_INFO_SERVICE_URL+"fetchReply";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;
		QueryDBRequest queryDBRequest = new QueryDBRequest();
		queryDBRequest.setKeyObjectToQuery(queryKey);
		String jsonInString = objectMapper.writeValueAsString(queryDBRequest);

		UrlConnection urlConnection = new UrlConnection();

		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			QueryDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, QueryDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				// Each list element is written back to JSON and read as Reply, turning its generic
				// form into the model type.
				List<Object> data = (List<Object>) returnedResult.getmReturnObject();
				if (data.size() > 0) {
					for (Object item : data) {
						replies.add(objectMapper.readValue(objectMapper.writeValueAsString(item), Reply.class));
					}
				}
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();
				}
			}
		}
		return replies;
	}
	
	/**
	 * Unlike the other write calls, only the success flag is checked here, so a successful reply
	 * with a null payload still returns true. False means no response, or a failure with no
	 * exception attached.
	 */
	public boolean deleteReply(String name, String pws, String key, Reply reply) throws Exception {

		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.REPLY_INFO_SERVICE_URL+"deleteReply";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;

		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		updateRequest.setObjectToUpdate(reply);
		String jsonInString = objectMapper.writeValueAsString(updateRequest);
		UrlConnection urlConnection = new UrlConnection();
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			UpdateDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, UpdateDBResult.class);
			if (returnedResult.ismIsSuccess()) {
				return true;
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}

		return false;

	}
	
	/**
	 * Returns the reply as the server sent it back, converted to Reply, or null when there is no
	 * response or the server fails without an exception.
	 */
	public Reply addReply(String name, String pws, String key, Reply reply) throws Exception {

		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.REPLY_INFO_SERVICE_URL+"addReply";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;

		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		updateRequest.setObjectToUpdate(reply);
		String jsonInString = objectMapper.writeValueAsString(updateRequest);
		UrlConnection urlConnection = new UrlConnection();
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			UpdateDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, UpdateDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				return  objectMapper.readValue(objectMapper.writeValueAsString(returnedResult.getmReturnObject()),
						Reply.class);
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}

		return null;
		
	}
	
}
