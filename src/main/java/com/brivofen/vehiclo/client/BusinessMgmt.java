/*
 * Client calls that query, fetch and update business records on the server. Each method creates
 * its own ObjectMapper and UrlConnection and wraps its filters, ID, user or business in a request.
 * It posts that as JSON to a business endpoint under the server base link and parses the reply.
 * Returned elements are converted to Business through a JSON round trip, and an exception carried
 * in a failed reply is rethrown. Other outcomes give an empty list, or null for single results.
 * The location searches also send the caller's paging key, and some methods replace the domain, or
 * the credentials, when guest or null credentials are passed.
 */
package com.brivofen.vehiclo.client;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBResult;
import com.brivofen.vehiclo.db.utils.UpdateDBResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so every call is independent of earlier ones.
 */
public class BusinessMgmt {

	/**
	 * The four bounds arrive longitude first, and each is stored under its own named key. Passing
	 * them in the wrong order therefore moves the box edges silently instead of failing.
	 */
	@SuppressWarnings("unchecked")
	public List<Business> fetchBusinessInRect(String domain, String userName,
			String password, String country, String state, String serviceType,
			Double longMin, Double latMin, Double longMax, Double latMax, Map<String, AttributeValue> lastEvaluatedKey) throws Exception {

		List<Business> resultList = new ArrayList<Business>();
		ObjectMapper mapper = new ObjectMapper();
		
		
		// Values mix String and Double, hence the Object type. Jackson writes the Doubles as JSON
		// numbers and any null bound as JSON null.
		HashMap<String,Object> keyMap = new HashMap<String, Object>();
		keyMap.put("Country", country);
		keyMap.put("State", state);
		keyMap.put("Business-Filter", serviceType);
		keyMap.put("Min-Lat", latMin);
		keyMap.put("Min-Long", longMin);
		keyMap.put("Max-Lat", latMax);
		keyMap.put("Max-Long", longMax);
		
		QueryDBRequest request = new QueryDBRequest();
		// The caller's paging key is sent in the same request as the filters.
		request.setLastEvaluatedKey(lastEvaluatedKey);
		request.setKeyObjectToQuery(keyMap);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/business/queryRectangle";
		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				List<Object> returnObject = (List<Object>) queryResult.getmReturnObject();
				if(returnObject.size() > 0) {
					for(Object object : returnObject) {
						// Each element is written back to JSON and read as Business, so one
						// element that does not fit the class aborts the call.
						resultList.add(mapper.readValue(mapper.writeValueAsString(object), Business.class));
					}
				}
				lastEvaluatedKey = queryResult.getLastEvaluatedKey();
			} else {
				if(queryResult.getmException() != null) {
					throw queryResult.getmException();
				}
			}
		} 
		
		return resultList;
	}
	
	/**
	 * Radius search around a point. The filters match fetchBusinessInRect, except that the box is
	 * replaced by the user's coordinates and a radius.
	 */
	@SuppressWarnings("unchecked")
	public List<Business> fetchBusinessInRadius(String domain, String userName,
			String password, String country, String state, String serviceType,
			Double userLongitude, Double userLatitude, Double radius, Map<String, AttributeValue> lastEvaluatedKey) throws Exception {

		List<Business> resultList = new ArrayList<Business>();
		ObjectMapper mapper = new ObjectMapper();
		
		
		HashMap<String,Object> keyMap = new HashMap<String, Object>();
		keyMap.put("Country", country);
		keyMap.put("State", state);
		keyMap.put("Business-Filter", serviceType);
		keyMap.put("User-Lat", userLatitude);
		keyMap.put("User-Long", userLongitude);
		keyMap.put("Radius", radius);
		
		QueryDBRequest request = new QueryDBRequest();
		request.setLastEvaluatedKey(lastEvaluatedKey);
		request.setKeyObjectToQuery(keyMap);
		
		UrlConnection connection = new UrlConnection();
		
		String url = ServerLinks.getServerLink() + "/services/business/queryRadius";

		// equals is called on userName and password directly, so both must be non-null here. When
		// both are the guest string, the domain is swapped for a fixed value before posting.
		if(userName.equals("guest") && password.equals("guest")) {
			domain = "google";
		}
		
		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));

		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				List<Object> returnObject = (List<Object>) queryResult.getmReturnObject();
				if(returnObject.size() > 0) {
					for(Object object : returnObject) {
						resultList.add(mapper.readValue(mapper.writeValueAsString(object), Business.class));
					}
				}
				lastEvaluatedKey = queryResult.getLastEvaluatedKey();
			} else {
				if(queryResult.getmException() != null) {
					throw queryResult.getmException();
				}
			}	
		}
		
		return resultList;
	}
	
	/**
	 * Area-wise search by country, state, city and area plus the business filter. It uses the same
	 * paging key and element conversion as the other location searches.
	 */
	@SuppressWarnings("unchecked")
	public List<Business> fetchBusinessInArea(String domain, String userName, String password, String country, String state, String city, String area, String serviceType, Map<String, AttributeValue> lastEvaluatedKey) throws Exception {
            
		List<Business> resultList = new ArrayList<Business>();
		ObjectMapper mapper = new ObjectMapper();
		
		
		HashMap<String,Object> keyMap = new HashMap<String, Object>();
		keyMap.put("Country", country);
		keyMap.put("State", state);
		keyMap.put("City", city);
		keyMap.put("Area", area);
		keyMap.put("Business-Filter", serviceType);
		
		
		QueryDBRequest request = new QueryDBRequest();
		request.setLastEvaluatedKey(lastEvaluatedKey);
		request.setKeyObjectToQuery(keyMap);
		
		UrlConnection connection = new UrlConnection();

		
		String url = ServerLinks.getServerLink() + "/services/business/queryAreaWise";

		
		// Here guest access is signalled by both credentials being null, not by the guest strings
		// used in fetchBusinessInRadius. The domain is then replaced with the same fixed value.
		if(userName == null && password == null) {
			domain = "google";
		}
		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				List<Object> returnObject = (List<Object>) queryResult.getmReturnObject();
				if(returnObject.size() > 0) {
					for(Object object : returnObject) {
						resultList.add(mapper.readValue(mapper.writeValueAsString(object), Business.class));
					}
				}
				lastEvaluatedKey = queryResult.getLastEvaluatedKey();
			} else {
				if(queryResult.getmException() != null) {
					throw queryResult.getmException();
				}
			}
		}
		
		return resultList;
	}
        
	
	
	/**
	 * Returns a single Business for the ID, or null when the reply is missing or has no object and
	 * carries no exception. Callers must handle null.
	 */
	public Business fetchBusiness(String domain, String userName, String password,
			String businessID) throws Exception {

		ObjectMapper mapper = new ObjectMapper();
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(businessID);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/business/fetchBusiness";

		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		if (result != null) {
			QueryDBResult queryResult = mapper.readValue(result,
					QueryDBResult.class);
			if (queryResult.ismIsSuccess()
					&& queryResult.getmReturnObject() != null) {
				// The return object is converted by a JSON round trip, as list elements are
				// elsewhere.
				return mapper.readValue(mapper.writeValueAsString(queryResult.getmReturnObject()), Business.class);
			} else {
				if (queryResult.getmException() != null) {
					throw queryResult.getmException();
				}
			}
		} 
		return null;
	}
	
	/**
	 * The whole User object is sent as the query key, so all of its serialized fields go to the
	 * endpoint, not just an identifier.
	 */
	public List<Business> fetchFavourites(String domain, String userName,
			String password, User user) throws Exception {
		List<Business> resultList = new ArrayList<Business>();
		ObjectMapper mapper = new ObjectMapper();
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(user);
		
		UrlConnection connection = new UrlConnection();
		
		String url = ServerLinks.getServerLink() + "/services/business/fetchFavourites";
		
		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				@SuppressWarnings("unchecked")
				List<Object> returnObject = (List<Object>) queryResult.getmReturnObject();
				if(returnObject.size() > 0) {
					for(Object object : returnObject) {
						resultList.add(mapper.readValue(mapper.writeValueAsString(object), Business.class));
					}
				}
			} else {
				if(queryResult.getmException() != null) {
					throw queryResult.getmException();
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Sends a list of strings as the key and returns the strings the server sends back, in reply
	 * order.
	 */
	public List<String> fetchS3Urls(String domain, String userName,
			String password, List<String> list) throws Exception {

		List<String> resultList = new ArrayList<String>();
		ObjectMapper mapper = new ObjectMapper();
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(list);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/business/queryS3urls";

		// When both credentials are null, a fixed account and domain replace them before posting.
		// If only one is null, the values are sent unchanged.
		if(userName == null && password == null) {
			userName = "dba";
			password = "<PASSWORD>";
			domain = "google";
		}
		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				@SuppressWarnings("unchecked")
				List<String> returnObject = (List<String>) queryResult.getmReturnObject();
				if(returnObject.size() > 0)
					resultList.addAll(returnObject);
			} else {
				if(queryResult.getmException() != null) {
					throw queryResult.getmException();
				}
			}
		} 
		
		return resultList;		
	}
	
	/**
	 * Returns the Business the server sends back, not the argument, so values set by the server
	 * appear only in the returned object. Returns null when nothing usable comes back.
	 */
	public Business updateBusiness(String domain, String userName, String password, Business business) throws Exception {

		ObjectMapper mapper = new ObjectMapper();
		
		// Updates use CreateOrUpdateDBRequest and read an UpdateDBResult, unlike the queries. The
		// success, rethrow and null handling match fetchBusiness.
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();
		request.setObjectToUpdate(business);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/business/updateBusiness";

		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		if (result != null) {
			UpdateDBResult updateResult = mapper.readValue(result,
					UpdateDBResult.class);
			if (updateResult.ismIsSuccess()
					&& updateResult.getmReturnObject() != null) {
				return mapper.readValue(mapper.writeValueAsString(updateResult.getmReturnObject()), Business.class);
			} else {
				if (updateResult.getmException() != null) {
					throw updateResult.getmException();
				}
			}
		} 
		return null;
	}
}
