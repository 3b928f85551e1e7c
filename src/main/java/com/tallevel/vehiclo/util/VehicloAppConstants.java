/*
 * Holds the app's shared constants: preference names and keys, feature-button labels,
 * pipe-separated business-category lists and permission request codes. None is computed; callers
 * read them directly. VehicloUtils.createBusinessRowItemsFromResults splits the VAL_ lists on "|"
 * when it filters businesses, so each token must match a business type exactly, including case and
 * spacing.
 */
package com.tallevel.vehiclo.util;

public interface VehicloAppConstants {
    /**
     * VEHICLO_PREFERENCES and VEHICLO are different strings, so code that reads stored values must
     * use the same name as the code that wrote them.
     */
    public static final String VEHICLO_PREFERENCES = "VEHICLO_PREFERENCES";
    public static final String VEHICLO_USER_ID = "VEHICLO_USER_ID";
    public static final String VEHICLO = "VehicloPreferences";
    public static final String WELCOME_DISMISSED = "WELCOME_DISMISSED";

    // Values for Feature Buttons in Main Display
    public static final String FTR_OFFERS = "Offers";
    public static final String FTR_CAR_SERVICE = "Car Service";
    public static final String FTR_BIKE_SERVICE = "Bike Service";
    public static final String FTR_OTHERS = "Others";
    public static final String FTR_FAVOURITES = "Favourites";
    public static final String FTR_TYRE_WORKS = "Tyre Works";
    public static final String FTR_VEH_HISTORY = "Vehicle History";
    public static final String FTR_REMOTE_SEARCH = "Remote Search";
    public static final String FTR_MY_SERVICE_BOOKING = "My Bookings";
    public static final String FTR_BUS_OFFERS = "My Offers";
    public static final String FTR_BUS_JOBS = "My Jobs";
    public static final String FTR_BUS_FEEDBACK = "My Feedback";
    public static final String FTR_BUS_PROFILE = "My Business Profile";
    public static final String FTR_USER_PROFILE = "Profile";
    public static final String FTR_TOWING = "Towing";
    public static final String FTR_BODY_WORKS = "Body Works";
    public static final String FTR_BATTERY = "Battery";
    public static final String FTR_AUTO_SPA = "Auto Spa";
    public static final String FTR_DOOR_STEP = "Door Step Service";
    public static final String FTR_FUEL = "Fuel";

    // Enumerated values for Business Categories
    public static final String VAL_OFFERS = "Four Wheeler Service|Premium Four Wheeler Service|Two Wheeler Service|Premium Two Wheeler Service|Air Condition Works|Spares And Accessories|Heavy Vehicle Service|Three Wheeler Service|Mechanical Work|Electrical Works|Transportation|Others|Tyre Works|Battery|Auto Spa|Body Works|Fuel|Fuel CNG|Fuel LPG|Oil|Towing";
    public static final String VAL_TYRE_WORKS = "Tyre Works";
    /**
     * Each premium variant sits next to its base category, so one filter returns both kinds of
     * business.
     */
    public static final String VAL_FOUR_WHEELER_SERVICE = "Four Wheeler Service|Premium Four Wheeler Service";
    public static final String VAL_TWO_WHEELER_SERVICE = "Two Wheeler Service|Premium Two Wheeler Service";
    /**
     * Puts several categories under one filter; a business with any of them matches.
     */
    public static final String VAL_SPARES = "Air Condition Works|Spares And Accessories|Heavy Vehicle Service|Three Wheeler Service|Mechanical Work|Electrical Works|Transportation|Others";
    public static final String VAL_TOWING = "Towing";
    public static final String VAL_BODY_WORKS = "Body Works";
    public static final String VAL_BATTERY = "Battery";
    public static final String VAL_AUTO_SPA = "Auto Spa";
    public static final String VAL_DOOR_STEP = "Door Step Service";
    public static final String VAL_FUEL = "Fuel|Fuel CNG|Fuel LPG|Oil";

    // Permission Request Result
    public static final int CALL_PERMISSION_REQUEST_RESULT = 1;
    /**
     * These codes come back in the permission result callback to tell requests apart, so each must
     * stay distinct from the others.
     */
    public static final int STORAGE_PERMISSION_REQUEST_RESULT = 2;
    public static final int LOCATION_PERMISSION_REQUEST_RESULT = 5;
    public static final int WAKELOCK_PERMISSION_REQUEST_RESULT = 99;
}
