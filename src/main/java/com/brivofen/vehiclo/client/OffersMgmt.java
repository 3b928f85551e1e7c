/*
 * Wraps the offers web service for the client. Each method builds a request body, turns it into
 * JSON with Jackson and posts it through UrlConnection with the caller's user name, password and
 * device id, then maps the JSON reply back onto model types. The three query methods send a
 * QueryDBRequest and read a QueryDBResult whose payload is a list of offers. The four write
 * methods wrap an Offers in a CreateOrUpdateDBRequest and read an UpdateDBResult. The class has no
 * fields and each call creates its own ObjectMapper and connection, so calls share no state and
 * need no particular order.
 */
package com.brivofen.vehiclo.client;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.Offers;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBResult;
import com.brivofen.vehiclo.db.utils.UpdateDBResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffersMgmt {

	/**
	 * Queries offers by location. The four location arguments become a map that is sent as the
	 * query key, and lastEvaluatedKey is forwarded unchanged on the request so the server can
	 * continue from an earlier page. The result is an empty list when the response is null, when
	 * the server reports success with no payload, or when it fails without attaching an exception.
	 */
	public List<Offers> fetchOffersInArea(String name, String pws, String key, String country, String state, String city, String area, Map<String, AttributeValue> lastEvaluatedKey)
			throws Exception {
		List<Offers> offers = new ArrayList<Offers>();
		ObjectMapper objectMapper = new ObjectMapper();
		// The endpoint is the server link, then the offers service path, then the operation name;
		// only the last segment differs between the methods in this class.
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.OFFERS_INFO_SERVICE_URL+"queryAreaWiseOffers";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;
		// Map keys are sent verbatim as JSON field names, for example {"Country": country, "City":
		// city, ...}; a null argument still produces its key, with a null value.
		HashMap<String,String> areaObject = new HashMap<String,String>();
		areaObject.put("Country", country);
		areaObject.put("State", state);
		areaObject.put("City", city);
		areaObject.put("Area", area);
		QueryDBRequest queryDBRequest = new QueryDBRequest();
		queryDBRequest.setLastEvaluatedKey(lastEvaluatedKey);
		queryDBRequest.setKeyObjectToQuery(areaObject);
		String jsonInString = objectMapper.writeValueAsString(queryDBRequest);

		UrlConnection urlConnection = new UrlConnection();

		// Credentials and device id are passed to UrlConnection apart from the JSON body; a null
		// return skips all parsing below and yields the empty list rather than an exception.
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			// Success needs both the flag and a non-null payload. A successful reply with a null
			// payload falls into the else branch and, with no exception attached, ends in the
			// empty list.
			QueryDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, QueryDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				// The payload is cast to a list, and each element is written back to JSON and read
				// as Offers, which turns whatever generic form it was read into into the model
				// class; an element that cannot bind makes readValue throw.
				List<Object> data = (List<Object>) returnedResult.getmReturnObject();
				if (data.size() > 0) {
					for (Object item : data) {
						offers.add(objectMapper.readValue(objectMapper.writeValueAsString(item), Offers.class));
					}
				}
				returnedResult.getLastEvaluatedKey();
			} else {
				if (returnedResult.getmException() != null) {
					// A failure reported by the server is rethrown to the caller as it came, which
					// is why every method here declares throws Exception.
					throw returnedResult.getmException();
				}
			}
		}
		return offers;
	}
	
	/**
	 * Same flow as the area query, but the query key is a one-entry map {"Status": status}.
	 */
	public List<Offers> fetchOffersWithStatus(String name, String pws, String key, String status, Map<String, AttributeValue> lastEvaluatedKey)
			throws Exception {
		List<Offers> offers = new ArrayList<Offers>();
		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.OFFERS_INFO_SERVICE_URL+"queryStatusWiseOffers";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;
		HashMap<String,String> statusObject = new HashMap<String, String>();
		statusObject.put("Status", status);
		QueryDBRequest queryDBRequest = new QueryDBRequest();
		queryDBRequest.setLastEvaluatedKey(lastEvaluatedKey);
		queryDBRequest.setKeyObjectToQuery(statusObject);
		String jsonInString = objectMapper.writeValueAsString(queryDBRequest);

		UrlConnection urlConnection = new UrlConnection();

		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			QueryDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, QueryDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				List<Object> data = (List<Object>) returnedResult.getmReturnObject();
				if (data.size() > 0) {
					for (Object item : data) {
						offers.add(objectMapper.readValue(objectMapper.writeValueAsString(item), Offers.class));
					}
				}
				returnedResult.getLastEvaluatedKey();
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();
				}
				
			}
		}
		return offers;
		
	}
	
	/**
	 * Here the query key is the plain cKey string rather than a map, so it is serialized as a JSON
	 * string value.
	 */
	public List<Offers> fetchGarageOffers(String name, String pws, String key, String cKey, Map<String, AttributeValue> lastEvaluatedKey)
			throws Exception {
		List<Offers> offers = new ArrayList<Offers>();
		ObjectMapper objectMapper = new ObjectMapper();
		
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.OFFERS_INFO_SERVICE_URL+"queryBusinessOffers";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;
		QueryDBRequest queryDBRequest = new QueryDBRequest();
		queryDBRequest.setLastEvaluatedKey(lastEvaluatedKey);
		queryDBRequest.setKeyObjectToQuery(cKey);
		String jsonInString = objectMapper.writeValueAsString(queryDBRequest);

		UrlConnection urlConnection = new UrlConnection();

		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			QueryDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, QueryDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				List<Object> data = (List<Object>) returnedResult.getmReturnObject();
				if (data.size() > 0) {
					for (Object item : data) {
						offers.add(objectMapper.readValue(objectMapper.writeValueAsString(item), Offers.class));
					}
				}
				returnedResult.getLastEvaluatedKey();
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}
		return offers;
	}

	/**
	 * Sends the whole offer as objectToUpdate and returns the server's copy converted back to
	 * Offers. It returns null when there is no response, or when the server fails without an
	 * exception, so callers must handle null.
	 */
	public Offers createOrUpdateOffers(String name, String pws, String key, Offers offers) throws Exception {

		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.OFFERS_INFO_SERVICE_URL+"createOrUpdateOffers";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;

		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		updateRequest.setObjectToUpdate(offers);
		String jsonInString = objectMapper.writeValueAsString(updateRequest);
		UrlConnection urlConnection = new UrlConnection();
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			UpdateDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, UpdateDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				return objectMapper.readValue(
						objectMapper.writeValueAsString(returnedResult.getmReturnObject()),
						Offers.class);
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}

		return null;
	}

	/**
	 * Returns true only when the reply succeeds with a non-null payload. It returns false for a
	 * missing response, or for a failure that carries no exception.
	 */
	public boolean publishOffers(String name, String pws, String key, Offers offers) throws Exception {

		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.OFFERS_INFO_SERVICE_URL+"publishOffers";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;

		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		updateRequest.setObjectToUpdate(offers);
		String jsonInString = objectMapper.writeValueAsString(updateRequest);
		UrlConnection urlConnection = new UrlConnection();
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			UpdateDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, UpdateDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				// The payload is still bound to Offers, so a reply the mapper cannot bind raises
				// an exception instead of returning true.
				objectMapper.readValue(
						objectMapper.writeValueAsString(returnedResult.getmReturnObject()),
						Offers.class);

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
	 * Same as publishOffers except for the testPublishOffers endpoint, with the same rules for
	 * true, false and exceptions.
	 */
	public boolean testPublishOffers(String name, String pws, String key, Offers offers) throws Exception {

		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.OFFERS_INFO_SERVICE_URL+"testPublishOffers";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;

		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		updateRequest.setObjectToUpdate(offers);
		String jsonInString = objectMapper.writeValueAsString(updateRequest);
		UrlConnection urlConnection = new UrlConnection();
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			UpdateDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, UpdateDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				objectMapper.readValue(
						objectMapper.writeValueAsString(returnedResult.getmReturnObject()),
						Offers.class);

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
	 * Posts the offer to deleteOffers. Unlike deleteReply, true needs a non-null payload in the
	 * reply, though nothing in that payload is read.
	 */
	public boolean deleteOffers(String name, String pws, String key, Offers offers) throws Exception {

		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.OFFERS_INFO_SERVICE_URL+"deleteOffers";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;

		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		updateRequest.setObjectToUpdate(offers);
		String jsonInString = objectMapper.writeValueAsString(updateRequest);
		UrlConnection urlConnection = new UrlConnection();
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			UpdateDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, UpdateDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {

				return true;
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}

		return false;

	}

}
