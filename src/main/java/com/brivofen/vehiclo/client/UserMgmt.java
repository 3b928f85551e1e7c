/*
 * Client calls for the user record: fetchUser queries it, while updateFavourites and
 * createOrupdateUser send changes, and each maps the server's returned object onto User. Every
 * call builds its request with its own ObjectMapper and posts it with the caller's credentials and
 * device id. Each returns null when no usable reply arrives and rethrows any exception the server
 * attaches.
 */
package com.brivofen.vehiclo.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBResult;
import com.brivofen.vehiclo.db.utils.UpdateDBResult;

import java.util.HashMap;

public class UserMgmt {

	/**
	 * There is no separate user id argument: key is both the device id sent with the request and
	 * the query key, so the lookup is by that value.
	 */
	public User fetchUser(String name, String pws, String key) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.USER_INFO_SERVICE_URL+"queryUser";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;
		QueryDBRequest queryDBRequest = new QueryDBRequest();
		queryDBRequest.setKeyObjectToQuery(key);
		String jsonInString = objectMapper.writeValueAsString(queryDBRequest);

		UrlConnection urlConnection = new UrlConnection();

		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			QueryDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, QueryDBResult.class);
			// The payload is a single object, not a list, and goes through JSON once more to bind
			// it to User.
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				return objectMapper.readValue(objectMapper.writeValueAsString(returnedResult.getmReturnObject()),
						User.class);
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}

		return null;

	}
	
	/**
	 * Sends the full User together with favID as the map {"User": user, "Fav-Id": favID}. The
	 * returned User is built from the server's reply, not from the argument.
	 */
	public User updateFavourites(String name, String pws, String key, User user, String favID) throws Exception {

		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.USER_INFO_SERVICE_URL+"updateFavourites";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;

		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		HashMap<String,Object> objectToUpdate = new HashMap<String,Object>();
		// The nested User is serialized by the same mapper as part of the map, so its JSON shape
		// matches what createOrupdateUser sends.
		objectToUpdate.put("User", user);
		objectToUpdate.put("Fav-Id", favID);
		updateRequest.setObjectToUpdate(objectToUpdate);
		String jsonInString = objectMapper.writeValueAsString(updateRequest);
		UrlConnection urlConnection = new UrlConnection();
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			UpdateDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, UpdateDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				return objectMapper.readValue(objectMapper.writeValueAsString(returnedResult.getmReturnObject()),
						User.class);
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}

		return null;
	}
	
	/**
	 * Sends the whole User as objectToUpdate. Callers get null, not an exception, when the
	 * response is missing or the server fails without attaching one.
	 */
	public User createOrupdateUser(String name, String pws, String key, User user) throws Exception {

		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.USER_INFO_SERVICE_URL+"createOrUpdateUser";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;

		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		updateRequest.setObjectToUpdate(user);
		String jsonInString = objectMapper.writeValueAsString(updateRequest);
		UrlConnection urlConnection = new UrlConnection();
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			UpdateDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, UpdateDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				return objectMapper.readValue(objectMapper.writeValueAsString(returnedResult.getmReturnObject()),
						User.class);
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}

		return null;
	}

}
