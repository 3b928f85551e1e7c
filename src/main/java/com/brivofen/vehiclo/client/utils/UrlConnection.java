/*
 * Sends one authenticated HTTP request to a full URL and returns only the first line of the reply.
 * postUrlRequest checks the user, provider and token, sets them as request headers along with a
 * JSON content type, then POSTs the given body or, when the body is null, issues a GET.
 */
package com.brivofen.vehiclo.client.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnection {

	// Post Method of sending provider and token information to server
	public String postUrlRequest(String url, String provider, String token, String user, String content) throws Exception {
		// The token only has to be non-null, while user and provider must also contain a non-space
		// character; otherwise the exception at the end is thrown before any connection is opened.
		if (token != null && user != null && provider != null && user.trim().length() > 0 && provider.trim().length() > 0) {
			URL connectUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();
			connection.setRequestProperty("User", user);
			connection.setRequestProperty("auth_provider", provider);
			connection.setRequestProperty("auth_token", token);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setConnectTimeout(50000);
	        connection.setUseCaches(false);
	        if(content != null){
		        connection.setRequestMethod("POST");
		        connection.setDoInput(true);
		        connection.setDoOutput(true);
		        OutputStreamWriter outputStream = new OutputStreamWriter(connection.getOutputStream());
		        outputStream.write(content);
		        outputStream.close();
	        } else {
	        	connection.setDoOutput(false);
	        	connection. setRequestMethod("GET");
	        }
	        // getInputStream sends the request, and HttpURLConnection throws here for error
	        // statuses such as 404, so a failed call surfaces as an exception rather than as a
	        // returned line.
	        BufferedReader bReader =  new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			String response = null;
			// Only the first line of the response is returned.
			while ((line = bReader.readLine()) != null) {
				if (line != null) {
					response = line;
					break;
				}
			}
			bReader.close();
			return response;
		} else {
			throw new Exception("Invalid token or provider or user ud string");
		}
	}
	
}
