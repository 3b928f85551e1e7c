/*
 * Client calls to the job card service: paged queries that return lists of JobCard, create, update
 * and follow calls that return the stored user and job card, and calls that delete a job card or
 * ask for an invoice, a job card document or a signed URL. Every method follows the same pattern.
 * It wraps its input in a QueryDBRequest or CreateOrUpdateDBRequest, posts it as JSON to a path
 * under ServerLinks.JOB_CARD_INFO_SERVICE_URL with the header, session id and user id, and maps
 * the reply. A failed reply that carries an exception has it rethrown; otherwise a null response
 * or a failure yields an empty list or map, false or null.
 */
package com.brivofen.vehiclo.client;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.client.utils.UrlConnection;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBResult;
import com.brivofen.vehiclo.db.utils.UpdateDBResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JobCardMgmt {
	
	/**
	 * The key object is a plain string here, so it is serialized as a JSON string rather than a
	 * map.
	 */
	public List<JobCard> fetchAppointments(String header,String sessionId,String userId,String keyObjectToQuery,Map<String, AttributeValue> lastEvaluatedKey) throws Exception{
		
		List<JobCard> jobCardList = new ArrayList<>();

		ObjectMapper mapper = new ObjectMapper();
		QueryDBRequest request = new QueryDBRequest();
		request.setLastEvaluatedKey(lastEvaluatedKey);
		request.setKeyObjectToQuery(keyObjectToQuery);
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"queryAppointmentWise", header,sessionId, userId,mapper.writeValueAsString(request));
		
		
		if(response != null){
			QueryDBResult queryResult = mapper.readValue(response, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null){
				// The cast expects a list. Each element is written back to JSON and read as
				// JobCard, because the generic result holds untyped values.
				List<?> resultList = (List<?>)queryResult.getmReturnObject();
				if(resultList.size() > 0){					
					for(Object obj : resultList){
						JobCard jobCard = mapper.readValue(mapper.writeValueAsString(obj),JobCard.class);
						jobCardList.add(jobCard);
					}
				}
				
				queryResult.getLastEvaluatedKey();
			}else if(queryResult.getmException() != null){						
				throw queryResult.getmException();
			}
		}

		return jobCardList;
	}

	/**
	 * Same flow as fetchAppointments, with the same string key, but it posts to the
	 * queryProbableCustomers path.
	 */
	public List<JobCard> fetchProbableCustomers(String header,String sessionId,String userId,String keyObjectToQuery,Map<String, AttributeValue> lastEvaluatedKey) throws Exception{
		
		List<JobCard> jobCardList = new ArrayList<>();

		ObjectMapper mapper = new ObjectMapper();
		QueryDBRequest request = new QueryDBRequest();
		request.setLastEvaluatedKey(lastEvaluatedKey);
		request.setKeyObjectToQuery(keyObjectToQuery);
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"queryProbableCustomers", header,sessionId, userId,mapper.writeValueAsString(request));
		
		
		if(response != null){
			QueryDBResult queryResult = mapper.readValue(response, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null){
				List<?> resultList = (List<?>)queryResult.getmReturnObject();
				if(resultList.size() > 0){					
					for(Object obj : resultList){
						JobCard jobCard = mapper.readValue(mapper.writeValueAsString(obj),JobCard.class);
						jobCardList.add(jobCard);
					}
				}
				
				queryResult.getLastEvaluatedKey();
			}else if(queryResult.getmException() != null){						
				throw queryResult.getmException();
			}
		}

		return jobCardList;
	}

	/**
	 * The result list is never null and stays empty on a null response or on a failure without an
	 * exception.
	 */
	public List<JobCard> fetchVehicleHistory(String header,String sessionId,String userId,String vehRegNo,String businessId,Map<String, AttributeValue> lastEvaluatedKey) throws Exception{
		
		List<JobCard> jobCardList = new ArrayList<>();

		ObjectMapper mapper = new ObjectMapper();
		QueryDBRequest request = new QueryDBRequest();
		request.setLastEvaluatedKey(lastEvaluatedKey);
		Map<String,String> map = new HashMap<String,String>();
		map.put("Veh-Reg-No", vehRegNo);
		// With a null businessId the key has only Veh-Reg-No, so the request carries a single key
		// entry instead of two.
		if(businessId != null){
			map.put("Business-Id", businessId);
		}
		request.setKeyObjectToQuery(map);
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"queryVehicleHisory", header,sessionId, userId,mapper.writeValueAsString(request));
		
		
		if(response != null){
			QueryDBResult queryResult = mapper.readValue(response, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null){
				List<?> resultList = (List<?>)queryResult.getmReturnObject();
				if(resultList.size() > 0){					
					for(Object obj : resultList){
						JobCard jobCard = mapper.readValue(mapper.writeValueAsString(obj),JobCard.class);
						jobCardList.add(jobCard);
					}
				}
				
				queryResult.getLastEvaluatedKey();
			}else if(queryResult.getmException() != null){						
				throw queryResult.getmException();
			}
		}

		return jobCardList;
	}

	
	/**
	 * Both the registration number and the contact number are always put in the map. A null
	 * argument is sent as a JSON null under its key.
	 */
	public List<JobCard> searchUserVehJobCards(String header,String sessionId,String userId,String vehRegNo,String contactNumber,Map<String, AttributeValue> lastEvaluatedKey) throws Exception{
		List<JobCard> jobCardList = new ArrayList<>();

		ObjectMapper mapper = new ObjectMapper();
		Map<String,String> queryKeyMap = new HashMap<String,String>();
		queryKeyMap.put("Veh-Reg-No", vehRegNo);
		queryKeyMap.put("User-Contact", contactNumber);
		QueryDBRequest request = new QueryDBRequest();
		request.setLastEvaluatedKey(lastEvaluatedKey);
		request.setKeyObjectToQuery(queryKeyMap);
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"searchUserVehJobCards", header,sessionId, userId,mapper.writeValueAsString(request));
		
		
		if(response != null){
			QueryDBResult queryResult = mapper.readValue(response, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null){
				List<?> resultList = (List<?>)queryResult.getmReturnObject();
				if(resultList.size() > 0){					
					for(Object obj : resultList){
						JobCard jobCard = mapper.readValue(mapper.writeValueAsString(obj),JobCard.class);
						jobCardList.add(jobCard);
					}
				}
				
				queryResult.getLastEvaluatedKey();
			}else if(queryResult.getmException() != null){						
				throw queryResult.getmException();
			}
		}

		return jobCardList;
	}
	
	/**
	 * The caller's own userId is used both as the query key and as the posting user.
	 */
	public List<JobCard> queryAllUserVehJobs(String header,String sessionId,String userId,Map<String, AttributeValue> lastEvaluatedKey) throws Exception{
		
		List<JobCard> jobCardList = new ArrayList<>();

		ObjectMapper mapper = new ObjectMapper();
		QueryDBRequest request = new QueryDBRequest();
		request.setLastEvaluatedKey(lastEvaluatedKey);
		request.setKeyObjectToQuery(userId);
		UrlConnection con = new UrlConnection();
		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"queryAllUserVehJobs", header,sessionId, userId,mapper.writeValueAsString(request));
		
		
		if(response != null){
			QueryDBResult queryResult = mapper.readValue(response, QueryDBResult.class);
			if(queryResult.ismIsSuccess() && queryResult.getmReturnObject() != null){
				List<?> resultList = (List<?>)queryResult.getmReturnObject();
				if(resultList.size() > 0){					
					for(Object obj : resultList){
						JobCard jobCard = mapper.readValue(mapper.writeValueAsString(obj),JobCard.class);
						jobCardList.add(jobCard);
					}
				}
				
				queryResult.getLastEvaluatedKey();
			}else if(queryResult.getmException() != null){						
				throw queryResult.getmException();
			}
		}

		return jobCardList;
	}
	/**
	 * The result map holds a "User" entry, a "Job-Card" entry, both or neither, depending on what
	 * the reply contains. It is empty on a null response or on a failure without an exception.
	 */
	public Map<String,Object> createOrUpdateJobCards(String header,String sessionId, String userId,JobCard jobCard ) throws Exception{

		ObjectMapper mapper = new ObjectMapper();
		Map<String,Object> userJobMap = new HashMap<String,Object>();
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();
		request.setObjectToUpdate(jobCard);

		UrlConnection con = new UrlConnection();

		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"createOrUpdateJobCards", header,sessionId, userId,mapper.writeValueAsString(request));
		if(response != null){
			UpdateDBResult dbResult = mapper.readValue(response, UpdateDBResult.class);			
			// The instanceof check keeps the cast below from failing: a successful reply whose
			// return object is not a LinkedHashMap skips the unpacking. It then reaches the
			// exception check and rethrows if an exception is present.
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null && dbResult.getmReturnObject() instanceof LinkedHashMap<?, ?>){
				LinkedHashMap<?, ?> returnMap = (LinkedHashMap<?, ?>) dbResult.getmReturnObject();
				// Each part of the reply is bound to its own model by a JSON round trip, and only
				// parts that are present get a key in the result.
				if(returnMap.get("User") != null){
					User user = mapper.readValue(mapper.writeValueAsString(returnMap.get("User")),User.class);
					userJobMap.put("User", user);
				}
				if(returnMap.get("Job-Card") != null){
					JobCard jobCardInfo = mapper.readValue(mapper.writeValueAsString(returnMap.get("Job-Card")),JobCard.class);
					userJobMap.put("Job-Card", jobCardInfo);
				}
			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}

		return userJobMap;
	}
	
	/**
	 * The returned map has the same shape as the one from createOrUpdateJobCards.
	 */
	public Map<String,Object> followJobCard(String header,String sessionId,String userId,JobCard followerInfo ) throws Exception{
		
		// This sets the caller's user id on the passed-in JobCard before serialization, so the
		// request always names the calling user. The caller's object stays changed after the call.
		followerInfo.setUserId(userId);
		ObjectMapper mapper = new ObjectMapper();
		Map<String,Object> userJobMap = new HashMap<String,Object>();
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();
		request.setObjectToUpdate(followerInfo);

		UrlConnection con = new UrlConnection();

		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"followJobCard", header,sessionId, userId,mapper.writeValueAsString(request));
		if(response != null){
			UpdateDBResult dbResult = mapper.readValue(response, UpdateDBResult.class);			
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null && dbResult.getmReturnObject() instanceof LinkedHashMap<?, ?>){
				LinkedHashMap<?, ?> returnMap = (LinkedHashMap<?, ?>) dbResult.getmReturnObject();
				if(returnMap.get("User") != null){
					User user = mapper.readValue(mapper.writeValueAsString(returnMap.get("User")),User.class);
					userJobMap.put("User", user);
				}
				if(returnMap.get("Job-Card") != null){
					JobCard jobCardInfo = mapper.readValue(mapper.writeValueAsString(returnMap.get("Job-Card")),JobCard.class);
					userJobMap.put("Job-Card", jobCardInfo);
				}
			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}

		return userJobMap;
	}
	
	/**
	 * The whole JobCard is sent as the payload, not only its key fields.
	 */
	public boolean deleteJob(String header,String sessionId, String userId,JobCard jobCard ) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();
		request.setObjectToUpdate(jobCard);

		UrlConnection con = new UrlConnection();

		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"deleteJob", header,sessionId, userId,mapper.writeValueAsString(request));
		if(response != null){
			UpdateDBResult dbResult= mapper.readValue(response, UpdateDBResult.class);
			
			// Success with a null return object gives false, as does a null response.
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null ){
				return true;
			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}
		return false;
		
	}
	
	/**
	 * The result is the reply's return object only when that object is a String. Any other
	 * successful reply gives null unless it also carries an exception, which is then thrown.
	 */
	public String generateInvoice(String header,String sessionId, String userId,JobCard jobCard ) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();
		request.setObjectToUpdate(jobCard);

		UrlConnection con = new UrlConnection();

		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"generateInvoice", header,sessionId, userId,mapper.writeValueAsString(request));
		if(response != null){
			UpdateDBResult dbResult= mapper.readValue(response, UpdateDBResult.class);
			
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null && dbResult.getmReturnObject() instanceof String ){
				return (String)dbResult.getmReturnObject();
			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}
		return null;
		
	}

	/**
	 * Same flow as generateInvoice, posted to the generateJobCard path. It returns the string
	 * result or null.
	 */
	public String generateJobCard(String header,String sessionId, String userId,JobCard jobCard ) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();
		request.setObjectToUpdate(jobCard);

		UrlConnection con = new UrlConnection();

		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"generateJobCard", header,sessionId, userId,mapper.writeValueAsString(request));
		if(response != null){
			UpdateDBResult dbResult= mapper.readValue(response, UpdateDBResult.class);
			
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null && dbResult.getmReturnObject() instanceof String ){
				return (String)dbResult.getmReturnObject();
			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}
		return null;
		
	}

	
	public String generateSignedUrl(String header,String sessionId, String userId,String objectName ) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		CreateOrUpdateDBRequest request = new CreateOrUpdateDBRequest();
		// The bare object name is the whole payload, so it is serialized as a JSON string inside
		// the request.
		request.setObjectToUpdate(objectName);

		UrlConnection con = new UrlConnection();

		String response = con.postUrlRequest(ServerLinks.getServerLink()+ServerLinks.JOB_CARD_INFO_SERVICE_URL+"generateSignedUrl", header,sessionId, userId,mapper.writeValueAsString(request));
		if(response != null){
			UpdateDBResult dbResult= mapper.readValue(response, UpdateDBResult.class);
			
			if(dbResult.ismIsSuccess() && dbResult.getmReturnObject() != null && dbResult.getmReturnObject() instanceof String ){
				return (String)dbResult.getmReturnObject();
			}else if(dbResult.getmException() != null){						
				throw dbResult.getmException();
			}
		}
		return null;
		
	}

	
}
