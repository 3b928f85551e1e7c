package com.brivofen.vehiclo.client.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the service paths and date patterns as statics. Only the server base URL is read from a
 * file, client.properties.
 */
public abstract class ServerLinks {

	public static final String BUSINESS_INFO_SERVICE_URL = "/services/business/";
	public static String USER_INFO_SERVICE_URL = "/services/userservice/";
	public static final String JOB_INFO_SERVICE_URL = "/services/jobservice/";
	public static String REPLY_INFO_SERVICE_URL = "/services/replyservice/";
	public static String OFFERS_INFO_SERVICE_URL = "/services/offersservice/";
	public static final String DEVICE_UPDATE_INFO_SERVICE_URL = "/services/fcmservice/";
	public static String REPORT_ERROR_INFO_SERVICE_URL = "/services/reportError/";
	public static String FEEDBACK_INFO_SERVICE_URL = "/services/feedbackservice/";
	public static String JOB_CARD_INFO_SERVICE_URL = "/services/jobcardservice/";
	public static final String VEHICLE_INFO_SERVICE_URL = "/services/vehicleservice/";
	public static final String ADMIN_INFO_SERVICE_URL = "/services/admin/";
	
	/**
	 * The quoted 'T' and 'Z' are literal characters, so the text always ends in Z whatever zone
	 * the formatter uses. Only a formatter set to UTC makes that suffix true.
	 */
	public static String UTC_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	public static String DISPLAY_DATE_FORMAT = "dd MMM, yyyy";	

    private static Properties properties;

    /**
     * Reads "serverURL" from client.properties through the context class loader on the first call
     * and keeps the Properties once loaded; a failed load is tried again on the next call. Later
     * calls never reread a loaded file, so edits made after that are not seen.
     */
    public static String getServerLink() throws Exception {
        if (properties != null)
            return properties.getProperty("serverURL");

        final ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream fis = loader.getResourceAsStream("client.properties");

        Properties loaded = new Properties();
        loaded.load(fis);
        properties = loaded;

        return properties.getProperty("serverURL");
    }

}
