/*
 * Client-side calls that fetch reference data from admin endpoints on the server and return it as
 * Java lists or a map. Each method works alone: it creates its own ObjectMapper and UrlConnection
 * and, for most endpoints, wraps a lookup key in a QueryDBRequest. That key is either a single
 * string or a map of named location parts. The method posts the JSON to the server base link plus
 * an endpoint path and parses the reply as a QueryDBResult. A success with a non-null return
 * object fills the result, and an exception carried in the reply is rethrown. Every other outcome
 * yields an empty collection, never null.
 */
package com.brivofen.vehiclo.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.BusinessType;
import com.brivofen.vehiclo.db.model.CountryStateMap;
import com.brivofen.vehiclo.db.model.StateCityAreaMap;
import com.brivofen.vehiclo.db.model.StateCityMap;
import com.brivofen.vehiclo.db.model.VehicleMake;
import com.brivofen.vehiclo.db.utils.QueryDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no fields, and each call builds everything it needs, so calls do not depend on one another
 * or on their order.
 */
public class AdminMgmt {

	/**
	 * Returns the make names the server lists for keyToQuery, in the order the reply gives them.
	 */
	public List<String> fetchVehicleMakes(String domain, String userName,
			String password, String keyToQuery) throws Exception {

		// Created before the request so that every path that does not throw returns this list,
		// filled or empty.
		List<String> resultList = new ArrayList<String>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyToQuery);
		
		UrlConnection connection = new UrlConnection();

		// The endpoint path is joined directly to whatever ServerLinks returns, with no separator
		// added or removed.
		String url = ServerLinks.getServerLink() + "/services/admin/queryVehicleMakes";

		// Only the domain and the credentials travel as separate arguments. The body is the JSON
		// form of the QueryDBRequest.
		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		
		// A null reply skips all parsing and leads straight to the empty list.
		if(result != null) {
			// readValue throws if the reply is not JSON that maps onto QueryDBResult, and that
			// exception reaches the caller.
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			// The else branch also catches a reply marked successful but with a null return
			// object. Such a reply rethrows any attached exception, or else the method returns
			// empty.
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				// The cast checks only that the object is a List, not its elements. A non-string
				// element fails only later, when a caller reads it as a String.
				@SuppressWarnings("unchecked")
				List<String> returnObject = (List<String>) queryResult.getmReturnObject();
				// The size check only skips addAll for an empty list; the result is empty in that
				// case either way.
				if(returnObject.size() > 0)
					resultList.addAll(returnObject);
			} else {
				// A failure with no exception attached is not reported. The caller gets an empty
				// list, the same as a successful answer with no makes.
				if(queryResult.getmException() != null) {
					throw queryResult.getmException();
				}
			}
		} 
		
		return resultList;
	}
	/**
	 * Unlike fetchVehicleMakes, this returns the server's whole map of grouped makes, converted by
	 * a second, type-aware read.
	 */
	public HashMap<Integer, List<String>> fetchAllVehicleMakes(String domain, String userName,
			String password, String keyToQuery) throws Exception {

		// Example: a return object holding "3" mapped to ["A","B"] comes back as key 3 mapped to
		// [A, B]. A key that is not numeric makes readValue throw instead.
		HashMap<Integer, List<String>> resultMap = new HashMap<Integer, List<String>>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyToQuery);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryAllVehicleMakes";

		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
					// The server's map, its keys read as integers, replaces the empty one. Callers
					// get the empty map when the response is null or unusable.
					resultMap = mapper.readValue(mapper.writeValueAsString(queryResult.getmReturnObject()), new TypeReference<HashMap<Integer, List<String>>>() {});
			} else {
				if(queryResult.getmException() != null) {
					throw queryResult.getmException();
				}
			}
		} 
		
		return resultMap;
	}

	/**
	 * Returns makes as VehicleMake objects rather than names. Each reply element is converted on
	 * its own, so one element that does not fit the class aborts the whole call with the readValue
	 * exception.
	 */
	public List<VehicleMake> fetchVehicleMakeObjects(String domain,
			String userName, String password, String keyToQuery)
			throws Exception {
		List<VehicleMake> resultList = new ArrayList<VehicleMake>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyToQuery);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryVehicleMakeObjects";

		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				@SuppressWarnings("unchecked")
				List<Object> returnObject = (List<Object>) queryResult.getmReturnObject();
				if(returnObject.size() > 0) {
					for(Object object : returnObject) {
						// Each element is written back to JSON text and read again as VehicleMake,
						// which turns the generic value held in the reply into the model class.
						// resultList keeps the reply's order.
						resultList.add(mapper.readValue(mapper.writeValueAsString(object), VehicleMake.class));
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
	 * Takes no key: postUrlRequest gets null instead of a JSON body. Parsing and the empty-list
	 * rules match fetchVehicleMakes.
	 */
	public List<String> fetchServices(String domain,
			String userName, String password) throws Exception {

		List<String> resultList = new ArrayList<String>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryServiceTypes";

		// The null body is passed as is; what UrlConnection does with it decides what the endpoint
		// receives.
		String result = connection.postUrlRequest(url, domain, userName, password, null);
		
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
	 * Same bodiless query as fetchServices. Here each element is converted into a BusinessType
	 * object instead of being kept as a string.
	 */
	public List<BusinessType> fetchServiceObjects(String domain,
			String userName, String password) throws Exception {
		List<BusinessType> resultList = new ArrayList<BusinessType>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryServiceTypeObjects";

		String result = connection.postUrlRequest(url, domain, userName, password, null);
		
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				@SuppressWarnings("unchecked")
				List<Object> returnObject = (List<Object>) queryResult.getmReturnObject();
				if(returnObject.size() > 0) {
					for(Object object : returnObject) {
						// The same JSON round trip as for vehicle makes, here targeting
						// BusinessType.
						resultList.add(mapper.readValue(mapper.writeValueAsString(object), BusinessType.class));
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
	 * Keyless list query for countries. Reply elements are copied into a fresh list, so changes to
	 * the returned list do not touch the parsed result object.
	 */
	public List<String> fetchCountries(String domain, String userName,
			String password) throws Exception {

		List<String> resultList = new ArrayList<String>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryCountries";

		String result = connection.postUrlRequest(url, domain, userName, password, null);
		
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
	 * Keyless string-list query against queryTaxes. An empty result means either no entries or a
	 * failed reply that carried no exception.
	 */
	public List<String> fetchTaxes(String domain, String userName,
			String password) throws Exception {

		List<String> resultList = new ArrayList<String>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryTaxes";

		String result = connection.postUrlRequest(url, domain, userName, password, null);
		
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
	 * Keyless string-list query for job types, handled exactly like fetchTaxes.
	 */
	public List<String> fetchJobTypes(String domain, String userName,
			String password) throws Exception {

		List<String> resultList = new ArrayList<String>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryJobTypes";

		String result = connection.postUrlRequest(url, domain, userName, password, null);
		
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
	 * Keyless string-list query for vehicle types, handled exactly like fetchTaxes.
	 */
	public List<String> fetchVehicleTypes(String domain, String userName,
			String password) throws Exception {

		List<String> resultList = new ArrayList<String>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryVehicleTypes";

		String result = connection.postUrlRequest(url, domain, userName, password, null);
		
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
	 * States are looked up by a single key string sent inside a QueryDBRequest, as in
	 * fetchVehicleMakes.
	 */
	public List<String> fetchStates(String domain, String userName,
			String password, String keyToQuery) throws Exception {

		List<String> resultList = new ArrayList<String>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyToQuery);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryStates";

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
	 * Object version of the state lookup. It uses the same key handling against a different
	 * endpoint and converts each element to CountryStateMap.
	 */
	public List<CountryStateMap> fetchCountryStates(String domain, String userName, String password, String keyToQuery) throws Exception {
		List<CountryStateMap> resultList = new ArrayList<CountryStateMap>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyToQuery);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryCountryStateObjects";

		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				@SuppressWarnings("unchecked")
				List<Object> returnObject = (List<Object>) queryResult.getmReturnObject();
				if(returnObject.size() > 0) {
					for(Object object : returnObject) {
						resultList.add(mapper.readValue(mapper.writeValueAsString(object), CountryStateMap.class));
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
	 * Cities are keyed by country and state together, so the key object is a map rather than a
	 * single string.
	 */
	public List<String> fetchCities(String domain,
			String userName, String password, String country, String state) throws Exception {

		List<String> resultList = new ArrayList<String>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		// The key names go into the JSON body exactly as spelled here. A null country or state
		// stays in the map as an entry with a null value, since HashMap accepts null values.
		HashMap<String,String> keyMap = new HashMap<String, String>();
		keyMap.put("Country", country);
		keyMap.put("State", state);
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyMap);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryCities";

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
	 * Uses the same country and state key map as fetchCities, sent to the object endpoint, and
	 * converts each element to StateCityMap.
	 */
	public List<StateCityMap> fetchStatesCities(String domain, String userName,
			String password, String country, String state) throws Exception {

		List<StateCityMap> resultList = new ArrayList<StateCityMap>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		HashMap<String,String> keyMap = new HashMap<String, String>();
		keyMap.put("Country", country);
		keyMap.put("State", state);
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyMap);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryStateCityObjects";

		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				@SuppressWarnings("unchecked")
				List<Object> returnObject = (List<Object>) queryResult.getmReturnObject();
				if(returnObject.size() > 0) {
					for(Object object : returnObject) {
						resultList.add(mapper.readValue(mapper.writeValueAsString(object), StateCityMap.class));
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
	 * Areas need a third key, City, added to the country and state map. The results are plain area
	 * names.
	 */
	public List<String> fetchAreas(String domain, String userName, String password, String country, String state, String city) throws Exception {

		List<String> resultList = new ArrayList<String>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		HashMap<String,String> keyMap = new HashMap<String, String>();
		keyMap.put("Country", country);
		keyMap.put("State", state);
		keyMap.put("City", city);
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyMap);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryStateCityAreas";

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
	 * Area lookup by country, state and city that returns StateCityAreaMap objects instead of
	 * names.
	 */
	public List<StateCityAreaMap> fetchStatesCityAreas(String domain,
			String userName, String password, String country, String state,
			String city) throws Exception {

		List<StateCityAreaMap> resultList = new ArrayList<StateCityAreaMap>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		HashMap<String,String> keyMap = new HashMap<String, String>();
		keyMap.put("Country", country);
		keyMap.put("State", state);
		keyMap.put("City", city);
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyMap);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryStateCityAreaObjects";

		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				@SuppressWarnings("unchecked")
				List<Object> returnObject = (List<Object>) queryResult.getmReturnObject();
				if(returnObject.size() > 0) {
					for(Object object : returnObject) {
						resultList.add(mapper.readValue(mapper.writeValueAsString(object), StateCityAreaMap.class));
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
	 * Overload chosen by argument count. Five strings select this pin-code lookup, six select the
	 * city-based one above. It sends a Country and Pin-Code map to a different endpoint but
	 * returns the same StateCityAreaMap type.
	 */
	public List<StateCityAreaMap> fetchStatesCityAreas(String domain,
			String userName, String password, String country, String pinCode) throws Exception {

		List<StateCityAreaMap> resultList = new ArrayList<StateCityAreaMap>();
		
		ObjectMapper mapper = new ObjectMapper();
		
		HashMap<String,String> keyMap = new HashMap<String, String>();
		keyMap.put("Country", country);
		// The pin code takes the place of the State and City keys, so the request carries only
		// these two entries.
		keyMap.put("Pin-Code", pinCode);
		
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyMap);
		
		UrlConnection connection = new UrlConnection();

		String url = ServerLinks.getServerLink() + "/services/admin/queryPinCodeAreas";

		String result = connection.postUrlRequest(url, domain, userName, password, mapper.writeValueAsString(request));
		
		if(result != null) {
			QueryDBResult queryResult = mapper.readValue(result, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null) {
				@SuppressWarnings("unchecked")
				List<Object> returnObject = (List<Object>) queryResult.getmReturnObject();
				if(returnObject.size() > 0) {
					for(Object object : returnObject) {
						// Each reply element becomes a StateCityAreaMap through the same JSON
						// round trip as the city-based overload.
						resultList.add(mapper.readValue(mapper.writeValueAsString(object), StateCityAreaMap.class));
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
}
