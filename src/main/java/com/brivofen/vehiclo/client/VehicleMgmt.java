/*
 * Client calls for vehicles on the vehicle service: fetch all, create or update, find one, and
 * remove one from a user. Query calls send a QueryDBRequest and read a QueryDBResult; write calls
 * send a CreateOrUpdateDBRequest and read an UpdateDBResult. In each case the returned payload
 * goes through JSON again into Vehicle or User. The endpoint paths are literals appended to the
 * server link, where the other clients use ServerLinks constants. Calls share no state.
 */
package com.brivofen.vehiclo.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBResult;
import com.brivofen.vehiclo.db.utils.UpdateDBResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VehicleMgmt {
	
	/**
	 * The device key also serves as the query key. The result is every vehicle the server returns
	 * for it, or an empty list when there is no response, no payload, or a failure without an
	 * exception.
	 */
	public List<Vehicle> fetchVehicles(String name, String pws, String key) throws Exception {
		List<Vehicle> vehicles = new ArrayList<Vehicle>();
		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+"/services/vehicleservice/queryAllVehicleData";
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
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				// No size check is needed, since looping over an empty list adds nothing; each
				// element is written back to JSON and bound to Vehicle.
				List<Object> data = (List<Object>) returnedResult.getmReturnObject();
				for (Object item : data) {
					vehicles.add(objectMapper.readValue(objectMapper.writeValueAsString(item), Vehicle.class));
				}
			} else {
				// A server-side failure arrives as an exception object in the result and is
				// rethrown here unchanged.
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}
		
		return vehicles;

	}
	
	/**
	 * Returns the vehicle built from the server's reply rather than the argument, or null on a
	 * missing response or a failure with no exception.
	 */
	public Vehicle createOrupdateVehicle(String name, String pws, String key, Vehicle vehicle)
			throws Exception {
		
		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+"/services/vehicleservice/createOrUpdateVehicle";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;

		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		updateRequest.setObjectToUpdate(vehicle);
		String jsonInString = objectMapper.writeValueAsString(updateRequest);
		UrlConnection urlConnection = new UrlConnection();
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			UpdateDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, UpdateDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				return objectMapper.readValue(objectMapper.writeValueAsString(returnedResult.getmReturnObject()),
						Vehicle.class);
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}

		return null;
	}
	
	/**
	 * The whole Vehicle is sent as the query key, and the single-object payload is bound back to
	 * Vehicle; null means nothing usable came back.
	 */
	public Vehicle findVehicle(String name, String pws, String key, Vehicle vehicle) throws Exception {
		
		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+"/services/vehicleservice/findVehicle";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;
		QueryDBRequest queryDBRequest = new QueryDBRequest();
		queryDBRequest.setKeyObjectToQuery(vehicle);
		String jsonInString = objectMapper.writeValueAsString(queryDBRequest);

		UrlConnection urlConnection = new UrlConnection();

		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			QueryDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, QueryDBResult.class);
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				return objectMapper.readValue(objectMapper.writeValueAsString(returnedResult.getmReturnObject()),
						Vehicle.class);
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}

		return null;
		
	}
	
	/**
	 * Detaches a vehicle by sending {"Veh-Reg-No": vehicleNumber, "User": user} as the update,
	 * where user is a string. It returns a User built from the server's reply.
	 */
	public User removeVehicle(String name, String pws, String key, String vehicleNumber, String user) throws Exception {
		
		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+"/services/vehicleservice/removeVehicleProfile";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;
		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		// The map is typed String to String, so both values are serialized as JSON strings.
		HashMap<String,String> value = new HashMap<String,String>();
		value.put("Veh-Reg-No", vehicleNumber);
		value.put("User", user);
		updateRequest.setObjectToUpdate(value);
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
