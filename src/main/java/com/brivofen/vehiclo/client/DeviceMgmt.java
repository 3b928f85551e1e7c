/*
 * Sends a user's old and new FCM values and platform to the server and returns the stored record
 * as an FcmMap. The four strings go into a map inside a CreateOrUpdateDBRequest, which is posted
 * as JSON to the updateFcm service path.
 */
package com.brivofen.vehiclo.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.FcmMap;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.UpdateDBResult;

import java.util.HashMap;
import java.util.Map;

public class DeviceMgmt {
	public FcmMap createOrUpdateDevice(String header,String sessionId,String userId,String oldFCM, String FCM, String platform ) throws Exception{
		ObjectMapper mapper = new ObjectMapper();
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();

		// HashMap allows null values, so a null oldFCM or platform is sent as a JSON null under
		// its key rather than being left out.
		Map<String,String> fcmMap = new HashMap<>();
		fcmMap.put("id", userId);
		fcmMap.put("OLD-FCM", oldFCM);
		fcmMap.put("NEW-FCM", FCM);
		fcmMap.put("PLATFORM", platform);
		request.setObjectToUpdate(fcmMap);
		FcmMap fcmRespMap = null;
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+"/services/fcmservice/updateFcm", header,sessionId, userId,mapper.writeValueAsString(request));
		// A null response gives a null result, as does success with no return object or a failure
		// that carries no exception.
		if(response != null){
			UpdateDBResult dbResult = mapper.readValue(response, UpdateDBResult.class);
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null){
				// The return object arrives untyped, so it is written back to JSON and read again
				// to bind it to FcmMap.
				fcmRespMap = mapper.readValue(mapper.writeValueAsString(dbResult.getmReturnObject()),FcmMap.class);
			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}
		
		return fcmRespMap;
	}
}
