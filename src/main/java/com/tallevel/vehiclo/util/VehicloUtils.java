/*
 * Helpers shared across screens: caches the signed-in identity's login key, token and id in static
 * state, passes that triple to business, feedback and reply client calls, and turns results into
 * de-duplicated row lists. Create an instance or call resetUserValues before fetching, since
 * getUserValues returns null until the triple is filled and the fetch methods then skip the remote
 * call. Other helpers sort businesses by Haversine distance with free listings last, format dates,
 * handle permissions and dialogs, decode Gson JSON from Realm models, keep static lookup lists and
 * send Pinpoint events.
 */
package com.tallevel.vehiclo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.mobile.user.IdentityProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.google.gson.Gson;
import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.client.FeedbackMgmt;
import com.brivofen.vehiclo.client.ReplyMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.Feedback;
import com.brivofen.vehiclo.db.model.Job;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.Offers;
import com.brivofen.vehiclo.db.model.Reply;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.brivofen.vehiclo.db.model.VehicleMake;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloApplication;
import com.tallevel.vehiclo.models.VehicloRealmModel;

import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class VehicloUtils{

    private static final String TAG = "VehicloUtils";
    /**
     * Shared by all instances. The constructor fills these again whenever the current identity
     * provider has changed.
     */
    private static IdentityProvider m_identityProvider;
    /**
     * Holds login key, token and id, in that order. Every fetch and add method passes these three
     * as its first arguments. It stays null until the constructor or resetUserValues fills it.
     */
    private static String[] mUserValues;
    /**
     * This map is static, so getmVehicleList returns the same map to every caller and any change
     * made through it is seen app-wide.
     */
    private static HashMap<String,Vehicle> mVehicleList = new HashMap();
    // Data Members
    private static List<String> CITIES = new ArrayList<>();
    /**
     * The getters below return these lists and maps, CITIES included, as the live objects, so a
     * caller that changes one changes it for everyone.
     */
    private static List<String> TAXTYPES = new ArrayList<>();
    private static List<String> JOBTYPES = new ArrayList<>();
    private static List<String> VEHICLETYPES = new ArrayList<>();
    private static HashMap<String, List<String>> AREAS = new HashMap<>();
    private static HashMap<String, List<VehicleMake>> vehicleMakes = new HashMap<>();

    // Feedback workspace
    public static ArrayList<Feedback> CURR_FEEDBACK = null;
    public static ArrayList<String> IMAGE_URLS = null;

    /**
     * Creates JOBS on first use so callers never get null. JOBS is public, so setting it back to
     * null makes the next call start a fresh empty list.
     */
    public static ArrayList<Job> getJOBS() {
        if (JOBS == null){
            JOBS = new ArrayList<>();
        }
        return JOBS;
    }

    // Jobs for Jobs Page

    public static ArrayList<Job> JOBS = null;
    
    /**
     * Stores login key, token and identity in mUserValues whenever the current identity provider
     * changes (sign-in, sign-out). With no identity provider, a fixed guest triple is stored instead.
     */
    public VehicloUtils(){
        IdentityManager identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        // The triple is rebuilt only when the provider object differs by reference or nothing is
        // stored yet. Repeated construction under one sign-in therefore reuses the cached token.
        if (m_identityProvider != identityManager.getCurrentIdentityProvider() || mUserValues == null) {
            m_identityProvider = identityManager.getCurrentIdentityProvider();
            if (m_identityProvider != null) {
                mUserValues = new String[3];
                mUserValues[0] = m_identityProvider.getCognitoLoginKey();
                mUserValues[1] = m_identityProvider.getToken();
                // The third value is the business object id when the login is not a user and a
                // business is loaded. Otherwise it is the logged-in user's email, and failing that
                // the provider's own user id.
                if (!identityManager.isUser() && identityManager.getmBusiness() != null){
                    mUserValues[2] = identityManager.getmBusiness().getObjectID();
                }else if (identityManager.getmLoggedInUser() != null){
                    mUserValues[2] = identityManager.getmLoggedInUser().getEmailId();
                }else {
                    mUserValues[2] = m_identityProvider.getUserId();
                }
            }else{
                // With no provider, a fixed guest triple is stored, so getUserValues returns
                // non-null and fetch methods still make their calls.
                mUserValues = new String[3];
                mUserValues[0] = "google";
                mUserValues[1] = "guest";
                mUserValues[2] = "guest";
            }
        }
    }

    /**
     * Takes degrees and returns metres. Example: two points 0.01 degrees of latitude apart on one
     * meridian give dLat = 0.00017453 rad, a ≈ 7.615e-9, c ≈ 0.00017453, and about 1113 m.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine distance in metres

        double radius = 6378137.0; // earth's equatorial radius in m
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return radius * c;    }

    /**
     * Fills rowItemIds and rowItems in step and skips any business whose object id is already
     * present. When clear is false, both lists are emptied first; when true, results are appended.
     * With filter set, bType is split on "|" and a business is kept if its type list contains any
     * token. For example, bType "Fuel|Oil" keeps a business typed only "Oil". Businesses with a
     * null or empty type list are dropped.
     */
    public void createBusinessRowItemsFromResults(List<Business> results, String bType, List<String> rowItemIds, List<Business> rowItems, boolean filter, boolean clear){
        if (!clear){
            rowItemIds.clear();
            rowItems.clear();
        }
        for (Business item : results) {
            String objectId = item.getObjectID();
            if (!rowItemIds.contains(objectId)){
                if (filter){
                    StringTokenizer token = new StringTokenizer(bType, "|");
                    while (token.hasMoreTokens()){
                        String type = token.nextToken();
                        if (item.getBusinessTypeList() != null
                                && item.getBusinessTypeList().size() > 0
                                && item.getBusinessTypeList().contains(type) ) {
                            rowItemIds.add(objectId);
                            rowItems.add(item);
                            // The id check happens once before this loop, so without the break a
                            // business matching several tokens would be added more than once.
                            break;
                        }
                    }
                }else{
                    rowItemIds.add(objectId);
                    rowItems.add(item);
                }

            }
        }
    }

    /**
     * Uses the same de-duplication as the business builder, keyed on booking id. When clear is
     * false, both lists are emptied first; when true, new bookings are appended and ones already
     * listed are skipped.
     */
    public void createJobCardRowItemsFromResults(List<JobCard> resultItems, List<String> rowItemIds, List<JobCard> rowItems, boolean clear){
        if (!clear){
            rowItemIds.clear();
            rowItems.clear();
        }
        for (JobCard item : resultItems) {
            String bookingId = item.getBookingId();
            if (!rowItemIds.contains(bookingId)){
                rowItemIds.add(bookingId);
                rowItems.add(item);
            }
        }
    }


    /**
     * Returns an empty list when no user values are cached, the fetched businesses otherwise, and
     * null if the fetch throws. Callers must handle both an empty and a null result.
     */
    public List<Business> getNearByDynamoObject(String businessType, String country, String state, Double latitude, Double longitude, Double radius, Map<String,AttributeValue> exprAttrNames) {
        List<Business> objectList = new ArrayList<>();
        try{
            String[] mValue = getUserValues();
            if (mValue != null) {
                objectList.addAll(new BusinessMgmt().fetchBusinessInRadius(mValue[0], mValue[1], mValue[2], country, state, businessType, latitude, longitude, radius, exprAttrNames));
            }
            return objectList;
        } catch (Exception e) {
            Log.e("Exception", e.getLocalizedMessage(), e);
            return null;
        }
	}


    /**
     * Same result contract as getNearByDynamoObject: empty without user values, null on any
     * exception. Here the exception is not logged.
     */
    public List<Business> getBusinessInArea(String businessType, String country, String state, String city, String area, Map<String, AttributeValue> exprAttrNames) {
        List<Business> objectList = new ArrayList<>();
        String[] mValue = getUserValues();
        try{
            if (mValue != null) {
                objectList.addAll(new BusinessMgmt().fetchBusinessInArea(mValue[0], mValue[1], mValue[2], country, state, city, area, businessType, exprAttrNames));
            }
            return objectList;
        } catch (Exception e) {
            return null;
        }
    }

	public static String[] getUserValues(){
        // Any array other than a three-element one counts as not initialised. Callers treat null
        // as a reason to skip the remote call.
        if (mUserValues == null || mUserValues.length != 3){
            return null;
        }
        return mUserValues;
    }

    /*
    Get feedback objects for a specific business
     */
    public List<Feedback> getFeedbackObjects(String businessId, String position) {
        List<Feedback> objectList = new ArrayList<>();
        try{
            String[] mValue = getUserValues();
            if (mValue != null) {
                objectList.addAll(new FeedbackMgmt().fetchFeedback(mValue[0], mValue[1], mValue[2], businessId, null));
            }
            return objectList;
        } catch (Exception e) {
            // A failed fetch comes back as an empty list, so callers cannot tell it apart from a
            // business with no feedback.
            return objectList;
        }
    }

    /*
    Add feedback object to a job (booking); true only once the server has stored it
     */
    public boolean addFeedbackObjects(Feedback newObject, Long jobId, String isNewComment) {
        try{
        String[] mValue = getUserValues();
        if (mValue != null) {
            FeedbackMgmt objMgmt = new FeedbackMgmt();
            // new Boolean(String) is true only for "true" in any letter case; null or any other
            // text gives false.
            Boolean isNewComm = new Boolean(isNewComment);
            // A null jobId throws inside the try and, like any other failure, ends with this
            // method returning false.
            return objMgmt.addFeedback(mValue[0], mValue[1], mValue[2], jobId.toString(), isNewComm, newObject) != null;
        }
        }catch(Exception e){

        }
        // Reached when no user values are cached or any step threw.
        return false;
    }

    /*
    Add reply to a feedback comments
     */
    public void addReplyObjects(Reply newObject) {
        try {
            String[] mValue = getUserValues();
            if (mValue != null) {
                ReplyMgmt objMgmt = new ReplyMgmt();
                // The reply call's result is not checked and failures are swallowed, so callers
                // get no signal either way.
                objMgmt.addReply(mValue[0], mValue[1], mValue[2], newObject);
            }
        } catch (Exception e){

        }
    }

    /**
     * Decodes each model's stored JSON string into a Business with Gson. Returns null for a null
     * or empty list, and also when any entry fails to decode, so one bad entry discards the whole
     * result.
     */
    public List<Business> parseResponseToDynamoObject(List<VehicloRealmModel> models) {
        try {
            if(models != null && models.size() > 0) {
                List<Business> objectList = new ArrayList<>();
                for (VehicloRealmModel model : models) {
                    String jsonString = model.getObjectString();
                    Business dynamoDBORM =
                            new Gson().fromJson(jsonString, Business.class);
                    objectList.add(dynamoDBORM);
                }
                return objectList;
            }
        } catch (Exception e) {
            Log.e("Exception", e.getLocalizedMessage(), e);
        }
        return null;
	}

    public String getGeoWebString(Business business) {
        // Builds a maps query of the form q=latitude,longitude, using the default string form of
        // each coordinate.
        return "http://maps.google.com/maps?q=" + business.getLatitude() + "," + business.getLongitude();
    }

    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Needs an activity to reach the system service. Returns true only when an active network
        // exists and reports itself connected.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected();
    }

    public void clearRealm(VehicloApplication application) {
        RealmConnector realmConnector = new RealmConnector(application);
        realmConnector.deleteAllObjects("favourite");
        realmConnector.deleteAllObjects("remote");
    }

    /**
     * With both coordinates given, orders businesses nearest first. As a side effect it stores
     * each compared business's distance in kilometres (metres / 1000). The comparator returns the
     * metre difference truncated to int, so two businesses less than 1 m apart compare equal.
     * Afterwards, whatever the coordinates, every business whose registration expiry reads "Free"
     * (any case) moves to the end, keeping its relative order.
     */
    public void sortCollectionByDistance(List<Business> businesses, final Double lat, final Double lon){
        if (lat != null && lon != null){
            // A list with only one business is never compared, so its distance is not set here.
            Collections.sort(businesses, new Comparator<Business>() {
                @Override
                public int compare(Business b1, Business b2) {
                    double dist1 = VehicloUtils.distance(b1.getLatitude(), b1.getLongitude(), lat, lon);
                    b1.setDistance(dist1/1000);
                    double dist2 = VehicloUtils.distance(b2.getLatitude(), b2.getLongitude(), lat, lon);
                    b2.setDistance(dist2/1000);
                    return (int)(dist1 - dist2);
                }
            });
        }
        List<Business> nonPremium = new ArrayList<>();
        // Items are removed through the iterator because removing them from the list during the
        // loop would throw ConcurrentModificationException.
        for (Iterator<Business> iterator = businesses.iterator(); iterator.hasNext(); ) {
            Business business = iterator.next();
            if (business.getRegExpiry().equalsIgnoreCase("Free")){
                nonPremium.add(business);
                iterator.remove();
            }
        }
        businesses.addAll(nonPremium);
    }

    public List<Reply> getReplyObjects(String feedbackId) {
        // As with feedback, missing user values and a failed fetch both yield an empty list.
        List<Reply> objectList = new ArrayList<>();
        try {
            String[] mValue = getUserValues();
            if (mValue != null) {
                objectList.addAll(new ReplyMgmt().fetchReplies(mValue[0], mValue[1], mValue[2], feedbackId));
            }
            return objectList;
        } catch (Exception e){
            return objectList;
        }
    }

    /**
     * Reads a UTC timestamp in the form yyyy-MM-dd'T'HH:mm:ss.SSS followed by a literal Z. It
     * prints it as dd/MM/yyyy HH:mm in the device's default time zone, since newFormat is given no
     * zone. Input that does not parse yields "".
     */
    public String getFormattedDate(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String dateString = "";
        try {
            // The Z is matched only as a literal, so without this zone the text would be read as
            // local time and the result shifted by the device's offset.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date tempDate = format.parse(strDate);
            dateString = newFormat.format(tempDate);
        } catch (ParseException e) {
        }
        return dateString;
    }

    public void showMessageOKCancel(final Activity activity, String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.app_name))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Adds the permission to permissionsList when it is not yet granted. Returns false only when
     * it is missing and no rationale should be shown. Returns true when it is already granted or a
     * rationale is due. The context must be an Activity because of the cast below.
     */
    public boolean addPermission(Context context, List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            // Check for Rationale Option
            permissionsList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission))
                return false;
        }
        return true;
    }

    /**
     * Prints timeInMillis in the Asia/Kolkata zone whatever the device zone is, as dd/MM/yyyy, or
     * as dd/MM/yyyy HH:mm when showTime is set.
     */
    public String getDateInString(Long timeInMillis, boolean showTime) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy");
        dtf = dtf.withZone(DateTimeZone.forID("Asia/Kolkata"));
        if (showTime){
            dtf = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
            dtf = dtf.withZone(DateTimeZone.forID("Asia/Kolkata"));
        }

        return dtf.print(timeInMillis);
    }


    /**
     * Recurses into nested groups, so every group and every descendant view gets the same enabled
     * state.
     */
    public static void toggleEdit(ViewGroup layout, boolean state){
        layout.setEnabled(state);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                toggleEdit((ViewGroup)child, state);
            }else {
                child.setEnabled(state);
            }
        }
    }

    public static List<String> getCities(){
        return CITIES;
    }

    public static List<String> getJobTypes(){
        return JOBTYPES;
    }

    public static List<String> getTaxTypes(){
        return TAXTYPES;
    }

    public static List<String> getVehicleTypes(){ return VEHICLETYPES;}

    public static HashMap<String, List<String>> getAreas() {
        return AREAS;
    }

    /**
     * Returns the cached list itself, or null for a vehicle type not yet added.
     */
    public static List<VehicleMake> getMakeList(String strVehicleType){
        if (vehicleMakes.containsKey(strVehicleType))
            return vehicleMakes.get(strVehicleType);
        else
            return null;
    }

    /**
     * For a known type, the new makes are appended to the stored list, changing it in place. For a
     * new type, the caller's own list is stored, so later changes to that list show up here.
     */
    public static void addMakeList(String strVehicleType, List<VehicleMake> makeList){
        if (vehicleMakes.containsKey(strVehicleType))
            vehicleMakes.get(strVehicleType).addAll(makeList);
        else
            vehicleMakes.put(strVehicleType, makeList);
    }

    /**
     * Returns true only for a non-null, non-blank value that does not contain defIndicator
     * anywhere. For example, "Select city" with defIndicator "Select" gives false.
     */
    public boolean checkIfValidValue(String value, String defIndicator){
        if (value != null && value.trim().length()!= 0 && !value.contains(defIndicator))
            return true;
        return false;
    }

    /**
     * Appends unseen offers by id, as the other row builders do. Returns countPublished plus the
     * number of newly added offers whose status is exactly "Published". When clear is false, the
     * lists and the count restart from zero. Offers already listed are not counted again.
     */
    public int createOfferRowItemsFromResults(List<Offers> results, List<String> rowItemIds, List<Offers> rowItems, boolean clear, int countPublished){
        if (!clear){
            rowItemIds.clear();
            rowItems.clear();
            countPublished = 0;
        }
        for (Offers item : results) {
            String offerId = item.getOfferId();
            if (!rowItemIds.contains(offerId)){
                if (item.getStatus().equals("Published")){
                    countPublished++;
                }
                rowItemIds.add(offerId);
                rowItems.add(item);
            }
        }
        return countPublished;
    }

    /**
     * Puts the separator only between elements, so ["a","b","c"] with ", " gives "a, b, c". A null
     * or empty list gives "".
     */
    public String getConcatenatedString(List<String> values, String separator) {
        StringBuilder result = new StringBuilder("");
        if(values != null) {
            for(Iterator<String> iter = values.iterator(); iter.hasNext(); ) {
                result.append(iter.next());
                if(iter.hasNext()) {
                    result.append(separator);
                }
            }
        }
        return result.toString();
    }

    /**
     * Splits on commas and puts "+" in front of each number that lacks one, so "123,+456" gives
     * ["+123", "+456"]. StringTokenizer skips empty pieces, so "123,,456" yields two entries,
     * matching the array length taken from countTokens.
     */
    public String[] getContacts(String s) {
        StringTokenizer tokens = new StringTokenizer(s, ",");
        int count = tokens.countTokens();
        String[] returnValues = new String[count];
        int i = 0;
        while (tokens.hasMoreTokens()) {
            String contact = tokens.nextToken();
            if (!contact.startsWith("+"))
                contact = "+" + contact;
            returnValues[i] = contact;
            i++;
        }
        return returnValues;
    }

    /**
     * Removes every double quote from each stored string, so "\"abc\"" becomes abc. Returns null
     * for null or empty results, or when any entry throws.
     */
    public List<String> parseStringToList(RealmResults<VehicloRealmModel> models) {
        try {
            if(models != null && models.size() > 0) {
                List<String> objectList = new ArrayList<>();
                for (VehicloRealmModel model : models) {
                    String jsonString = model.getObjectString().replace("\"","");
                    objectList.add(jsonString);
                }
                return objectList;
            }
        } catch (Exception e) {
            Log.e("Exception", e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Keeps only makes whose vehicle type, read as an integer, equals number; number "2" keeps
     * makes of type 2. A non-numeric number or type, or bad JSON, throws and is logged, and the
     * whole call returns null.
     */
    public List<VehicleMake> parseMakeList(List<VehicloRealmModel> models, String number) {
        try {
            if(models != null && models.size() > 0) {
                List<VehicleMake> objectList = new ArrayList<>();
                for (VehicloRealmModel model : models) {
                    String jsonString = model.getObjectString();
                    VehicleMake vMake =
                            new Gson().fromJson(jsonString, VehicleMake.class);
                    int typeNumber = Integer.parseInt(""+vMake.getVehicleType());
                    if (typeNumber == Integer.parseInt(number))
                        objectList.add(vMake);
                }
                return objectList;
            }
        } catch (Exception e) {
            Log.e("Exception", e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Reloads the values from the current provider, e.g. once its user record is loaded. Unlike the
     * constructor, it leaves mUserValues unchanged when no provider is found.
     */
    public static void resetUserValues(){
        if (AWSMobileClient.defaultMobileClient().getIdentityManager().getCurrentIdentityProvider() != null) {
            IdentityManager identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
            m_identityProvider = AWSMobileClient.defaultMobileClient().getIdentityManager().getCurrentIdentityProvider();
            if (m_identityProvider != null) {
                mUserValues = new String[3];
                mUserValues[0] = m_identityProvider.getCognitoLoginKey();
                mUserValues[1] = m_identityProvider.getToken();
                // The third value is chosen in the same order as in the constructor, so both paths
                // store the same id for one login.
                if (!identityManager.isUser() && identityManager.getmBusiness() != null) {
                    mUserValues[2] = identityManager.getmBusiness().getObjectID();
                } else if (identityManager.getmLoggedInUser() != null) {
                    mUserValues[2] = identityManager.getmLoggedInUser().getEmailId();
                } else {
                    mUserValues[2] = m_identityProvider.getUserId();
                }
            }
        }
    }

    /**
     * Parses dd/MM/yyyy as midnight in the device's default zone and returns its epoch
     * milliseconds. Text that does not parse gives 0.
     */
    public long getDateInMillis(String date) {
        Date date1 = null;
        long timeInMilliseconds = 0L;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            date1 = sdf.parse(date);
            timeInMilliseconds = date1.getTime();
        } catch (ParseException e) {
        }
        return timeInMilliseconds;
    }

    /**
     * Returns the year of timeInMillis in the Asia/Kolkata zone, so an instant near the turn of
     * the year can give a different year than the device's local time.
     */
    public String getYear(Long timeInMillis) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy");
        dtf = dtf.withZone(DateTimeZone.forID("Asia/Kolkata"));
        return dtf.print(timeInMillis);
    }

    public static HashMap<String,Vehicle> getmVehicleList(){
        return mVehicleList;
    }

    /**
     * Creates one VehicloAnalytics event with a single string attribute, records it, and calls
     * submitEvents right after.
     */
    public static void generateCustomEvent(String aName, String aValue){
        Log.d("VehicloEvent","Generating custom event...");
        PinpointManager pinpointManager = AWSMobileClient.defaultMobileClient()
                .getPinpointManager();
        AnalyticsClient analyticsClient = pinpointManager.getAnalyticsClient();
        AnalyticsEvent analyticsEvent = analyticsClient.createEvent("VehicloAnalytics")
                .withAttribute(aName,aValue);
        analyticsClient.recordEvent(analyticsEvent);
        analyticsClient.submitEvents();
    }

    /**
     * Works like the string overload but attaches aValue as a numeric metric instead of an
     * attribute.
     */
    public static void generateCustomEvent(String aName, Double aValue){
        Log.d("VehicloEvent","Generating custom event...");
        PinpointManager pinpointManager = AWSMobileClient.defaultMobileClient()
                .getPinpointManager();
        AnalyticsClient analyticsClient = pinpointManager.getAnalyticsClient();
        AnalyticsEvent analyticsEvent = analyticsClient.createEvent("VehicloAnalytics")
                .withMetric(aName,aValue);
        analyticsClient.recordEvent(analyticsEvent);
        analyticsClient.submitEvents();
    }
}
