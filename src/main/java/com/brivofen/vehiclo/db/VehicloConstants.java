/*
 * Shared string names for the Vehiclo code: argument and header keys, platform and auth labels,
 * table names built from one prefix, column names, service categories, status values and update
 * titles. Nothing here runs; other classes read these values so that each name is spelled one way
 * wherever it is used. Several pairs are close but unequal, for example the same word in different
 * case or one value being a prefix of another, so matching must use the exact value.
 */
package com.brivofen.vehiclo.db;

/**
 * Fields of an interface are implicitly public, static and final, so an implementing class can use
 * these names unqualified.
 */
public interface VehicloConstants {

    // API call specific constants
    public static final String ARGS_USER = "User";
    /**
     * The lowercase "id" and "position", and the camelCase "noOfYears", sit among capitalised
     * hyphenated keys; String equality and HashMap keys are case-sensitive, so each key must be
     * used exactly as written.
     */
    public static final String ARGS_ID = "id";
    public static final String ARGS_PLATFORM = "PLATFORM";
    public static final String ARGS_OLD_FCM = "OLD-FCM";
    public static final String ARGS_NEW_FCM = "NEW-FCM";
    /**
     * The argument keys "Business-Hash-Key" and "Business-Id" differ from the column names
     * bk_businessHashkey and businessId, so an argument key cannot stand in for a column name.
     */
    public static final String ARGS_BUSINESS_HASH = "Business-Hash-Key";
    public static final String ARGS_RADIUS = "Radius";
    public static final String ARGS_USER_LATITUDE = "User-Lat";
    public static final String ARGS_USER_LONGITUDE = "User-Long";
    public static final String ARGS_MIN_LATITUDE = "Min-Lat";
    public static final String ARGS_MAX_LATITUDE = "Max-Lat";
    public static final String ARGS_MIN_LONGITUDE = "Min-Long";
    public static final String ARGS_MAX_LONGITUDE = "Max-Long";
    public static final String ARGS_BUSINESS_TYPES_FILTER = "Business-Filter";
    public static final String ARGS_BUSINESS_ID = "Business-Id";
    public static final String ARGS_JOB = "Job";
    public static final String ARGS_REPLY = "Reply";
    public static final String ARGS_VEH_REG_NO = "Veh-Reg-No";
    public static final String ARGS_ERROR_REPORT = "Error-Flags";
    public static final String ARGS_JOBCARD = "Job-Card";
    public static final String ARGS_JOB_LIST = "Job-List";
    public static final String ARG_POSITION = "position";
    public static final String ARGS_FEEDBACK = "Feedback";
    /**
     * ARGS_STATUS "Status" and CLMN_STATUS "status" differ only in case, so equals tells them
     * apart and only equalsIgnoreCase would match them.
     */
    public static final String ARGS_STATUS = "Status";
    public static final String ARGS_PHOTO_UIDS = "Photo-Ids";
    public static final String ARGS_CITY = "City";
    public static final String ARGS_STATE = "State";
    public static final String ARGS_PIN_CODE = "Pin-Code";    
    public static final String ARGS_AREA = "Area";
    public static final String ARGS_COUNTRY = "Country";
    public static final String ARGS_YEAR  = "Year";
    public static final String ARGS_FAV_ID = "Fav-Id";
    public static final String ARGS_ISNEW = "IsNew";
    public static final String ARGS_NO_YEARS = "noOfYears";
    public static final String ARGS_USER_CONTACT = "User-Contact";
    
    // VEHICLO API Specific static constants
    public static final String OFFLINE_CACHE = "OfflineCache";
    /**
     * This value begins with the whole OFFLINE_CACHE value, so startsWith("OfflineCache") matches
     * both constants, while equals separates them.
     */
    public static final String OFFLINE_CACHE_TYPE_QRY = "OfflineCacheTypeQuery";
    public static final String PHOTO_OBJECT = "photoObject";
    /**
     * Platform values are upper case; CLMN_ANDROID_TOKENS is the lowercase "android", which equals
     * PLT_ANDROID only under equalsIgnoreCase.
     */
    public static final String PLT_IOS = "IOS";
    public static final String PLT_ANDROID = "ANDROID";
    /**
     * These are the same header names that UrlConnection.postUrlRequest sets as literals, so
     * changing a value here does not change the headers that method sends.
     */
    public static final String AUTH_PROVIDER = "auth_provider";
    public static final String AUTH_TOKEN = "auth_token";
    public static final String VEHICLO = "Vehiclo";
    
    //Table Context
    public static final String TABLE_PREFIX = "BK_";
	/**
	 * Each table name is TABLE_PREFIX joined to a literal, e.g. "BK_" + "JOB" gives "BK_JOB"; both
	 * parts are constants, so the result is a compile-time constant copied into the classes that
	 * use it, and a changed prefix reaches them only after they are recompiled.
	 */
	public static final String TABLE_JOB = TABLE_PREFIX+"JOB";
	public static final String TABLE_JOB_CARD = TABLE_PREFIX+"JOB_CARD";
	public static final String TABLE_REPLY = TABLE_PREFIX+"REPLY";
	public static final String TABLE_FEEDBACK = TABLE_PREFIX+"FEEDBACK";
	/**
	 * The value is "BK_VEHICLE_RECORDS", not "BK_VEHICLE", so a table name cannot be read off its
	 * constant name; TABLE_CNTRY_STATE_MAP likewise gives "BK_COUNTRY_STATE_MAP".
	 */
	public static final String TABLE_VEHICLE = TABLE_PREFIX+"VEHICLE_RECORDS";
	public static final String TABLE_VEHICLE_MAKE = TABLE_PREFIX+"VEHICLE_MAKE";
	public static final String TABLE_PHOTOS = TABLE_PREFIX+"PHOTOS";
	public static final String TABLE_USER = TABLE_PREFIX+"USER";
	public static final String TABLE_OFFERS = TABLE_PREFIX+"OFFERS";
	public static final String TABLE_VEHICLO_CONFIG = TABLE_PREFIX+"VEHICLO_CONFIG";
	public static final String TABLE_FCM = TABLE_PREFIX+"FCM";
	public static final String TABLE_INVALID_FLAGS = TABLE_PREFIX+"INVALID_FLAGS";
	public static final String TABLE_BUSINESS_TYPES = TABLE_PREFIX+"BUSINESS_TYPES";
	public static final String TABLE_CNTRY_STATE_MAP = TABLE_PREFIX+"COUNTRY_STATE_MAP";	
	/**
	 * The three suffixes have no prefix and begin with an underscore, so they are only name
	 * endings: appended to a string s they give s + "_BUSINESS", s + "_SCA_MAP" or s + "_SC_MAP".
	 */
	public static final String TABLE_BUSINESS_SUFFIX = "_BUSINESS";
	public static final String TABLE_STATE_CITY_AREA_SUFFIX = "_SCA_MAP";
	public static final String TABLE_STATE_CITY_SUFFIX = "_SC_MAP";
	
	// Business specific constants
	public static final String CLMN_NAME = "bk_name";
    /**
     * Each column in this block has bk_ written into its own literal rather than built from
     * TABLE_PREFIX, so changing the table prefix leaves these names unchanged.
     */
    public static final String CLMN_LATITUDE = "bk_latitude";
    public static final String CLMN_LONGITUDE = "bk_longitude";
    public static final String CLMN_CITY = "bk_city";
    public static final String CLMN_STATE = "bk_state";    
    public static final String CLMN_PINCODE = "bk_pincode";
    public static final String CLMN_AREA = "bk_area";
    public static final String CLMN_COUNTRY = "bk_country";
    public static final String CLMN_BUSINESS_HASHKEY = "bk_businessHashkey";
    public static final String CLMN_BUSINESS_TYPE = "bk_types";
    public static final String CLMN_OPEN_HRS = "bk_opening_hour";
    public static final String CLMN_CLOSE_HRS = "bk_closing_hour";
    public static final String CLMN_HOLIDAY = "bk_holiday";
    public static final String CLMN_PROFILE_PIC = "bk_profile_picture";
    public static final String CLMN_AVG_RATING = "bk_avg_rating";
    public static final String CLMN_LAST_TOTAL_RATING = "bk_last_total_rating";
    public static final String CLMN_CURRENT_COUNT = "bk_current_count";
    public static final String CLMN_OWNER_ID = "bk_owner_id";    
    public static final String CLMN_OWNER_NAME = "bk_owner_name";
    public static final String CLMN_VNAME = "bk_vehicle_name";
    public static final String CLMN_VEHICLE_TYPE = "bk_vehicle_type";
    public static final String CLMN_VEHICLE_MAKE = "bk_vehicle_make";
    public static final String CLMN_VEHICLE_TYPE_NAME = "bk_type_name";
    public static final String CLMN_PHOTO = "bk_photo";
    public static final String CLMN_CONTACT = "bk_contact";
    public static final String CLMN_DEFAULT_CONTACT = "bk_default_concat";
    public static final String CLMN_EMERGENCY_CONTACT = "bk_emergency_contact";
    public static final String CLMN_REG_SINCE = "bk_registered_since";
    public static final String CLMN_REG_EXPIRY = "bk_registration_expiry";
    public static final String CLMN_EMAILID = "bk_email_id";
    public static final String CLMN_USER_AREA = "bk_user_area";
    /**
     * Geohash, GeoJSON and geohash index are three separate names whose camelCase part must match
     * exactly; "bk_businessGeohash" is not "bk_business_geohash".
     */
    public static final String CLMN_BUSINESS_GEOHASH="bk_businessGeohash";
    public static final String CLMN_BUSINESS_GEOJSON="bk_businessGeoJson";
    public static final String CLMN_BUSINESS_GEOHASH_INDEX="bk_businessGeohashIndex";
    public static final String CLMN_DISPLAY_NAME = "bk_display_name";
    public static final String CLMN_STREET_ADDR = "bk_street_address";
    public static final String CLMN_MAN_POWER_COUNT = "bk_man_power_count";
    
    /**
     * Capitalised, with no bk_ start and no underscores, unlike the column names around it.
     */
    public static final String USER_VEHICLE_INDEX = "BkVehicleOwnerIndex";
    
    /**
     * "businessTypes", TABLE_BUSINESS_TYPES "BK_BUSINESS_TYPES" and CLMN_BUSINESS_TYPE "bk_types"
     * are three different strings, so picking the wrong one gives a different name, not an alias.
     */
    public static final String BUSINESS_TYPES = "businessTypes";
    // User specific constants
    public static final String CLMN_COMMENT = "bk_comment";
    /**
     * From here to the end, every column value is camelCase with no bk_ start.
     */
    public static final String CLMN_ENGINE_NO = "engineNo";
    public static final String CLMN_CHASSIS_NO = "chassisNo";
    public static final String CLMN_VEHICLE_COLOR = "vehColor";
    public static final String CLMN_INVALID_FLAGS = "invalidFlags";
    
    //Vehicle Status or fields used for in UI
    public static final String CLMN_VEHICLE_OWNERS = "oldVehOwners";
    public static final String CLMN_USER_NAME = "username";
    public static final String CLMN_IS_ADMIN = "isAdmin";
    public static final String CLMN_VEHICLE_FUEL = "fuel";
    public static final String CLMN_VEHICLE_KILOMETER = "kilometer";
    /**
     * CLMN_EMAIL "email", CLMN_EMAILID "bk_email_id" and CLMN_CONTACT_EMAIL "contactEmail" are
     * three distinct names.
     */
    public static final String CLMN_EMAIL = "email";
    /**
     * The column "vehRegNo" and the argument key ARGS_VEH_REG_NO "Veh-Reg-No" are different
     * strings for the same words.
     */
    public static final String CLMN_VEHICLE_REG_NO = "vehRegNo";
    
    
    //Fields used in other website/User info
    public static final String CLMN_IS_ALARM_SET = "isAlaramSet";
    public static final String CLMN_KILOMETER_STAND = "kmStand";
    public static final String CLMN_FAVOURITES = "favourites";
    public static final String CLMN_SERVICE_TYPE = "serviceType";
    public static final String CLMN_KEY_LIST_VALUE = "keyListValue";
    public static final String CLMN_ANDROID_TOKENS = "android";
    public static final String CLMN_BUSINESS_ID = "businessId";
    public static final String CLMN_USER_ID = "userId";
    public static final String CLMN_VEHICLE_ACCESSORIES = "vehAccessories";
    public static final String CLMN_JOB_LIST = "jobList";
    public static final String CLMN_KEY_NAME = "keyName";
    public static final String CLMN_FEEDBACK_ID = "feedbackId";
    public static final String CLMN_DATE_OF_LAST_MOD = "lastUpdatedDate";
    public static final String CLMN_DATE_OF_CREATION = "creationDate";
    public static final String CLMN_CREATED_BY = "createdBy";
    public static final String CLMN_VALID_TILL = "validTill";
    public static final String CLMN_OFFER_TITLE = "offerTitle";
    public static final String CLMN_OFFER_DESC = "offerDesc";
    public static final String CLMN_IS_USER_CREATED = "isUserCreated";
    public static final String CLMN_GSTIN = "gstNumber";
    public static final String CLMN_GARAGE_REG_NUMBER = "garageRegNumber";
    public static final String CLMN_CONTACT_EMAIL = "contactEmail";
    public static final String CLMN_REWARDS = "rewardPoints";
    public static final String CLMN_MAX_OFFERS = "freeOffersLimit";
    public static final String CLMN_BUSINESS_FCM = "businessFCM";
    
    // Reply specific
    public static final String CLMN_SUBJECT_TITLE = "subjectTitle";
    public static final String CLMN_AUTHORNAME = "authorName";
    public static final String CLMN_JOB_TYPE = "jobType";
 // Job
    public static final String CLMN_DESCRIPTION = "description";
    public static final String CLMN_BODY_TEXT = "bodyText";
    public static final String CLMN_STATUS = "status";
    public static final String CLMN_COMMENTS = "comments";
    public static final String CLMN_RATING = "rating";
    /**
     * Service category values are upper case with spaces, e.g. "TWO WHEELER SERVICE"; an exact
     * comparison fails for "Two Wheeler Service" or an underscore form.
     */
    public static final String VAL_TWO_WHEELER_SERVICE = "TWO WHEELER SERVICE";
    public static final String VAL_FOUR_WHEELER_SERVICE = "FOUR WHEELER SERVICE";
    public static final String VAL_BODY_WORKS = "BODY WORKS";
    public static final String VAL_AUTO_SPA = "AUTO SPA";
    public static final String VAL_TYRE_WORKS = "TYRE WORKS";
    public static final String VAL_TOWING = "TOWING";
    public static final String VAL_SPARES = "SPARES";
    public static final String VAL_FUEL = "FUEL";
    public static final String VAL_BATTERY = "BATTERY";
    public static final String VAL_ACCESSORIES = "ACCESSORIES";
    public static final String VAL_SOS = "SOS";
    public static final String CLMN_VEHICLE_PROFILES = "vehicleProfiles";
    public static final String PROFILE_PHOTO = "profilePhoto";
    /**
     * Service type values are mixed case, and MONSOON_SERVICE_TYPE holds the two words "Monsoon
     * Checkup".
     */
    public static final String FREE_SERVICE_TYPE = "Free";
    public static final String PAID_SERVICE_TYPE = "Paid";
    public static final String MONSOON_SERVICE_TYPE = "Monsoon Checkup";
    
    //State Module
    public static final String STATUS_REQUESTED="Requested";
    /**
     * Status values often differ from their constant names, e.g. STATUS_IN_WORK holds "In
     * Progress" and STATUS_ACCEPT holds "Accept", so stored values must be matched against the
     * value, not the name.
     */
    public static final String STATUS_ACCEPT="Accept";
    public static final String STATUS_SCHEDULED="Scheduled";
    public static final String STATUS_CLOSED="Closed";
    public static final String STATUS_IN_WORK="In Progress";
    public static final String STATUS_DELIVERED="Delivered";
    public static final String STATUS_CANCEL = "Cancel";
    /**
     * "Cancel-Close" starts with STATUS_CANCEL's "Cancel", and "Delivered-Garage" starts with
     * "Delivered", so a startsWith check matches both members of each pair, while equals keeps
     * them apart.
     */
    public static final String STATUS_CLOSED_WITH_CANCEL = "Cancel-Close";
    public static final String STATUS_PROPOSED_CHANGE = "Propose Change";
    public static final String STATUS_GARAGE_DELIVERED = "Delivered-Garage";
    public static final String STATUS_DELETED = "Deleted";
    public static final String STATUS_ON_HOLD = "On Hold";
    public static final String STATUS_READY = "Ready";
    public static final String STATUS_PUBLISHED = "Published";
    public static final String STATUS_OPEN = "Open";

	/**
	 * These values are phrases that differ from the names, e.g. VEHICLO_JOB_UPDATE is "Booking
	 * Update" and VEHICLO_USER_UPDATE is "Service Reminder".
	 */
	public static final String FEEDBACK_UPDATE = "Feedback Update";
	public static final String VEHICLO_OFFERS_UPDATE = "Offer Update";
	public static final String VEHICLO_UPDATE = "Vehiclo Update";
	public static final String VEHICLO_JOB_UPDATE = "Booking Update";
	public static final String VEHICLO_USER_UPDATE = "Service Reminder";
	
	
	//Job Card
    public static final String CLMN_AVG_SERVICE_TIME = "avgSrvTime";
    public static final String CLMN_TAX_LIST = "taxListApplied";
    public static final String CLMN_SERVICE_PACKAGES = "servicePackages";
    public static final String CLMN_TAX_MAPS = "taxMaps";
    public static final String CLMN_AVG_SERVICE_COST = "avgSrvCost";
    
    // User services specific constants
    public static final String CLMN_ACT_COST = "actualCost";
    public static final String CLMN_DELIVERY_DATE = "deliveryDate";
    public static final String CLMN_VEHICLE_NAME = "vehicleName";
    public static final String CLMN_ESTD_COST = "estimatedCost";
    public static final String CLMN_FINAL_COST = "finalCost";
    public static final String CLMN_APPOINTMENT_DATE = "appointmentDate";
    public static final String CLMN_SERVICE_ADV_NAME = "serviceAdvName";
    public static final String CLMN_REJECTION_COMMENTS = "rejectionComments";
    public static final String CLMN_TOTAL_TAX = "totalTaxPercent";
    
    public static final String CLMN_SERVICE_DATE = "serviceDate";
    public static final String CLMN_JOB_CARD_ID = "jobCardId";
    public static final String CLMN_OBJECT_ID = "objectID";
    /**
     * The value is "nextService", without the "Date" in the constant name;
     * CLMN_NEXT_SERVICE_COMMENTS likewise holds "serviceComments".
     */
    public static final String CLMN_NEXT_SERVICE_DATE = "nextService";
    public static final String CLMN_INSURANCE_RENEWAL = "insuranceRenew";
    public static final String CLMN_PUC_RENEWAL = "pucRenewal";
    /**
     * CLMN_SERVICE_ADV_NAME "serviceAdvName" is a prefix of "serviceAdvNameList", so a prefix
     * match on the single name also hits this list name.
     */
    public static final String CLMN_SERVICE_ADV_NAMES="serviceAdvNameList";
    public static final String CLMN_NEXT_SERVICE_COMMENTS = "serviceComments";

    /**
     * "customerContact" differs from the argument key ARGS_USER_CONTACT "User-Contact" in both
     * wording and form.
     */
    public static final String CLMN_CUSTOMER_CONTACT = "customerContact";
    public static final String CLMN_CUSTOMER_NAME = "customerName";
    
    //Column variables used to store in JobCardDb
    public static final String CLMN_DAMAGES = "damages";
   
    /**
     * createdAt and updatedAt are separate from creationDate and lastUpdatedDate earlier in the
     * interface, so the four are distinct names and each pair must be read under its own.
     */
    public static final String CLMN_CREATED_AT = "createdAt";
    public static final String CLMN_UPDATED_AT = "updatedAt";
}
