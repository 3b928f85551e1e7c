/*
 * Client calls to the job service that list, create or update, and delete the jobs of one job card
 * for a given year. Each method puts its inputs in an Object map, so the year is sent as a JSON
 * number and the job as a nested object. It wraps the map in a QueryDBRequest or
 * CreateOrUpdateDBRequest and posts it as JSON with the header, session id and user id. The reply
 * is read as a QueryDBResult or UpdateDBResult, and any return value is bound to Job by a JSON
 * round trip. A failed reply that carries an exception has it rethrown; otherwise the result is an
 * empty list or null.
 */
package com.brivofen.vehiclo.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.Job;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBResult;
import com.brivofen.vehiclo.db.utils.UpdateDBResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobMgmt {
	/**
	 * No lastEvaluatedKey is set, so each call sends only the job card and year keys.
	 */
	public List<Job> fetchJobs(String header,String sessionId,String userId,String jobCard,int intYear) throws Exception{
		List<Job> jobList = new ArrayList<>();

		Map<String,Object> keyObjectToQuery = new HashMap<>();
		
		ObjectMapper mapper = new ObjectMapper();
		keyObjectToQuery.put("Job-Card", jobCard);
		keyObjectToQuery.put("Year", intYear);
		QueryDBRequest request = new QueryDBRequest();
		request.setKeyObjectToQuery(keyObjectToQuery);
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+"/services/jobservice/queryAllJobData", header,sessionId, userId,mapper.writeValueAsString(request));
		
		
		if(response != null){
			QueryDBResult queryResult = mapper.readValue(response, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null){
				List<?> resultList = (List<?>)queryResult.getmReturnObject();
				// Unlike the job card queries there is no size check; an empty list simply leaves
				// jobList empty. The cast expects the return object to be a list.
				for(Object obj : resultList){
					Job jobItem = mapper.readValue(mapper.writeValueAsString(obj),Job.class);
					jobList.add(jobItem);
				}
			}else if(queryResult.getmException() != null){						
				throw queryResult.getmException();
			}
		}

		return jobList;
	}

	/**
	 * This returns the job the server sends back, or null on a null response, on success without a
	 * return object, or on a failure that carries no exception.
	 */
	public Job createOrupdateJob(String header, String sessionId,String userId,Job job,int intYear ) throws Exception{
		ObjectMapper mapper = new ObjectMapper();
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();

		Map<String,Object> objectToUpdate = new HashMap<>();
		objectToUpdate.put("Job", job);
		objectToUpdate.put("Year", intYear);
		request.setObjectToUpdate(objectToUpdate);
		Job jobInfo = null;
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+"/services/jobservice/createOrUpdateJob", header,sessionId, userId,mapper.writeValueAsString(request));
		if(response != null){
			UpdateDBResult dbResult = mapper.readValue(response, UpdateDBResult.class);
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null){
				jobInfo = mapper.readValue(mapper.writeValueAsString(dbResult.getmReturnObject()),Job.class);
			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}
		
		return jobInfo;
	}
	
	/**
	 * The payload is built exactly as in createOrupdateJob, with the job and year, and only the
	 * service path differs. The returned Job is whatever the reply carries, or null.
	 */
	public Job deleteJob(String header,String sessionId,String userId,Job job,int intYear ) throws Exception{
		ObjectMapper mapper = new ObjectMapper();
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();

		Map<String,Object> objectToUpdate = new HashMap<>();
		objectToUpdate.put("Job", job);
		objectToUpdate.put("Year", intYear);
		request.setObjectToUpdate(objectToUpdate);
		Job jobInfo = null;
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+"/services/jobservice/deleteJob", header,sessionId, userId,mapper.writeValueAsString(request));
		if(response != null){
			UpdateDBResult dbResult = mapper.readValue(response, UpdateDBResult.class);
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null){
				// The deleted job's data is rebuilt from the untyped return object by writing it
				// to JSON and reading it as Job.
				jobInfo = mapper.readValue(mapper.writeValueAsString(dbResult.getmReturnObject()),Job.class);
			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}
		
		return jobInfo;
	}

}
