/*
 * Reports an error against a business. markError sends a two-entry map as the object to update,
 * posts it to the report-error service and maps the server's result onto ReportError, rethrowing
 * any exception the server attaches.
 */
package com.brivofen.vehiclo.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.ReportError;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.UpdateDBResult;

import java.util.HashMap;

public class ReportErrorMgmt {
	
	public ReportError markError(String name, String pws, String key, String businessId, String errorFlags) throws Exception {
		
		ObjectMapper objectMapper = new ObjectMapper();
		final String urlPath = ServerLinks.getServerLink()+ServerLinks.REPORT_ERROR_INFO_SERVICE_URL+"reportErrorData";
		final String userName = name;
		final String password = pws;
		final String deviceId = key;

		CreateOrUpdateDBRequest updateRequest = new CreateOrUpdateDBRequest();
		// The keys "Business-Id" and "Error-Flags" are sent verbatim as JSON field names;
		// errorFlags is passed through as a string with no checks here.
		HashMap<String,Object> objectToUpdate = new HashMap<String,Object>();
		objectToUpdate.put("Business-Id", businessId);
		objectToUpdate.put("Error-Flags", errorFlags);
		updateRequest.setObjectToUpdate(objectToUpdate);
		String jsonInString = objectMapper.writeValueAsString(updateRequest);
		UrlConnection urlConnection = new UrlConnection();
		String returnedJsonResponse = urlConnection.postUrlRequest(urlPath, userName,
				password, deviceId, jsonInString);

		if (returnedJsonResponse != null) {
			UpdateDBResult returnedResult = objectMapper.readValue(returnedJsonResponse, UpdateDBResult.class);
			// Null is returned for a missing response, for success with no payload, or for a
			// failure that carries no exception.
			if (returnedResult.ismIsSuccess() && returnedResult.getmReturnObject() != null) {
				return objectMapper.readValue(objectMapper.writeValueAsString(returnedResult.getmReturnObject()),
						ReportError.class);
			} else {
				if (returnedResult.getmException() != null) {
					throw returnedResult.getmException();

				}
			}
		}

		return null;
		
	}

}
