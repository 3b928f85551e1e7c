/*
 * Static registry that defines the app's feature tiles and the job-card status workflow. The
 * static initializer fills three feature lists through the add helpers: the user grid, the user
 * navigation entries and the business grid. Each feature wraps one item that names the fragment
 * class to show. It then fills two status-to-button maps, one per role, and a
 * button-to-next-status map. getFeatureList and getFeatureByName choose the user or business list
 * by asking the AWS identity manager whether the signed-in identity is a user. getSubmitButtonId
 * and getNextStatus chain as status → button string resource → new status, and all of this data is
 * built once, when the class loads.
 */
package com.tallevel.vehiclo;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.amazonaws.mobile.AWSMobileClient;
import com.tallevel.vehiclo.fragments.business.BusinessJobListFragment;
import com.tallevel.vehiclo.fragments.business.BusinessOfferListFragment;
import com.tallevel.vehiclo.fragments.business.BusinessProfileFragment;
import com.tallevel.vehiclo.fragments.client.BusinessListFragment;
import com.tallevel.vehiclo.fragments.client.UserOfferListFragment;
import com.tallevel.vehiclo.fragments.client.ServiceBookingListFragment;
import com.tallevel.vehiclo.fragments.client.UserProfileFragment;
import com.tallevel.vehiclo.fragments.common.feedback.BusinessFeedbackFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class VehicloConfiguration {
    /**
     * One screen entry of a feature; fragmentClassName holds only the fully qualified name taken
     * from getName(), so a null class throws NullPointerException in either constructor.
     */
    public static class VehicloFeatureItem {
        public String title;
        public String buttonText;
        public Serializable tag;
        public int titleResId;
        public int iconResId;
        public int buttonTextResId;
        public String fragmentClassName;
        /**
         * String-based variant: titleResId, iconResId and buttonTextResId stay 0. None of the
         * static registrations below use it.
         */
        public VehicloFeatureItem(String title, String buttonText, Serializable tag, Class<? extends Fragment> fragmentClass) {
            this.title = title;
            this.buttonText = buttonText;
            this.tag = tag;
            this.fragmentClassName = fragmentClass.getName();
        }
        /**
         * Resource-based variant, used by every registration in this class; title, buttonText and
         * tag stay null.
         */
        public VehicloFeatureItem(int titleResId, int iconResId, int buttonTextResId, Class<? extends Fragment> fragmentClass) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.buttonTextResId = buttonTextResId;
            this.fragmentClassName = fragmentClass.getName();
        }
    }

    /**
     * Tile metadata. Every resource field is an R id, and hint may be 0, as for the business
     * profile, where no hint resource is set. typeId is either the tile's display name or several
     * category names joined by '|', as with Fuel.
     */
    public static class VehicloFeature {
        public int iconResId, titleResId, subtitleResId, descriptionResId, poweredByResId, overviewResId,hint;
        public String name;
        public List<VehicloFeatureItem> featureItems;
        public String typeId;
        /**
         * Leaves featureItems null and every id 0, unlike the full constructor, which always sets
         * a list.
         */
        public VehicloFeature() {}
        /**
         * The parameter order is poweredBy, overview, description, hint. The assignments go by
         * name, so callers must keep that positional order or ids land in the wrong fields.
         */
        public VehicloFeature(String name,
                              int iconResId, int titleResId, int subtitleResId, int poweredByResId,int overviewResId, int descriptionResId, int hint,
                              String typeId,
                              VehicloFeatureItem... items) {
            this.name = name;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.poweredByResId = poweredByResId;
            this.descriptionResId = descriptionResId;
            this.overviewResId = overviewResId;
            this.subtitleResId = subtitleResId;
            // Arrays.asList gives a fixed-size list backed by the varargs array, so add or remove
            // on featureItems throws UnsupportedOperationException. With no items it is empty, not
            // null.
            this.featureItems = Arrays.asList(items);
            this.hint=hint;
            this.typeId=typeId;
        }
    }
    /**
     * Insertion order in the static block is the order callers receive from getFeatureList.
     */
    private static final List<VehicloFeature> VEHICLO_USER_FEATURES = new ArrayList<>();
    private static final List<VehicloFeature> VEHICLO_USER_NAV_FEATURES = new ArrayList<>();
    private static final List<VehicloFeature> VEHICLO_BUSINESS_FEATURES = new ArrayList<>();
    /**
     * Keys are job statuses matched exactly and case-sensitively by HashMap; values are string
     * resource ids for the action button shown to a user.
     */
    private static final HashMap<String, Integer> userStatusVsButtonTextMap = new HashMap<>();
    /**
     * Same key space as the user map but for the business side; it covers more statuses such as In
     * Progress, On Hold and Closed.
     */
    private static final HashMap<String, Integer> garageStatusVsButtonTextMap = new HashMap<>();
    /**
     * Keyed by the button's string resource id rather than by status, so the status a button
     * produces is the same for both roles whenever they share a button. For example,
     * job_card_status_cancel gives Cancel-Close either way.
     */
    private static final HashMap<Integer, String> idToNextStatusMap = new HashMap<>();


    /**
     * The three add helpers differ only in the target list. Registering the same name twice yields
     * two entries, and getFeatureByName returns the first.
     */
    private static void addUserFeature(String name,
                                       int iconResId,
                                       int titleResId,
                                       int subtitleResId,
                                       int poweredByResId,
                                       int overviewResId,
                                       int descriptionResId, int hint,
                                       String typeId,
                                       VehicloFeatureItem... items) {
        VehicloFeature feature
                = new VehicloFeature(name, iconResId, titleResId,
                subtitleResId, poweredByResId,overviewResId, descriptionResId,hint,typeId,
                items);
        VEHICLO_USER_FEATURES.add(feature);
    }

    private static void addUserNavFeature(String name,
                                       int iconResId,
                                       int titleResId,
                                       int subtitleResId,
                                       int poweredByResId,
                                       int overviewResId,
                                       int descriptionResId, int hint,
                                       String typeId,
                                       VehicloFeatureItem... items) {
        VehicloFeature feature
                = new VehicloFeature(name, iconResId, titleResId,
                subtitleResId, poweredByResId,overviewResId, descriptionResId,hint,typeId,
                items);
       VEHICLO_USER_NAV_FEATURES.add(feature);
    }

    private static void addBusinessFeature(String name,
                                       int iconResId,
                                       int titleResId,
                                       int subtitleResId,
                                       int poweredByResId,
                                       int overviewResId,
                                       int descriptionResId,int hint,
                                       String typeId,
                                       VehicloFeatureItem... items) {
        VehicloFeature feature
                = new VehicloFeature(name, iconResId, titleResId,
                subtitleResId, poweredByResId,overviewResId, descriptionResId, hint,typeId,
                items);
        VEHICLO_BUSINESS_FEATURES.add(feature);
    }

    static {
        // Navigation entries live in their own list, so getFeatureList never returns them; only
        // getUserNavFeatureList and the fallback search in getFeatureByName reach them.
        addUserNavFeature("Profile", R.drawable.profile,
                R.string.title_profile, R.string.subtitle_profile,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Profile",
                new VehicloFeatureItem(R.string.title_profile, R.drawable.profile, R.string.title_profile,
                        UserProfileFragment.class));

        addUserNavFeature("Favourites", R.drawable.favourites,
                R.string.title_favourites, R.string.subtitle_favourites,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Favourites",
                new VehicloFeatureItem(R.string.title_favourites, R.drawable.favourites, R.string.title_favourites,
                        BusinessListFragment.class));

        addUserNavFeature("My Bookings", R.drawable.jobs,
                R.string.title_user_service_booking, R.string.subtitle_user_service_booking,
                R.string.poweredBy,
                R.string.service_overview,
                R.string.service_description,R.string.filter_by_veh_reg_hint,"My Bookings",
                new VehicloFeatureItem(R.string.title_user_service_booking, R.drawable.jobs, R.string.title_user_service_booking,
                        ServiceBookingListFragment.class));


        // User grid tiles. All but Offers open BusinessListFragment, and the tiles are told apart
        // only by their name and typeId.
        addUserFeature("Door Step Service", R.drawable.doorstep,
                R.string.title_door_step, R.string.subtitle_door_step,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Door Step Service",
                new VehicloFeatureItem(R.string.title_door_step, R.drawable.doorstep, R.string.title_door_step,
                        BusinessListFragment.class));

        addUserFeature("Towing", R.drawable.towing,
                R.string.title_towing, R.string.subtitle_towing,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Towing",
                new VehicloFeatureItem(R.string.title_towing, R.drawable.towing, R.string.title_towing,
                        BusinessListFragment.class));

        addUserFeature("Tyre Works", R.drawable.tirechange,
                R.string.title_tyreworks, R.string.subtitle_tyreworks,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Tyre Works",
                new VehicloFeatureItem(R.string.title_tyreworks, R.drawable.tirechange, R.string.title_tyreworks,
                        BusinessListFragment.class));

        addUserFeature("Battery", R.drawable.battery,
                R.string.title_battery, R.string.subtitle_battery ,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Battery",
                new VehicloFeatureItem(R.string.title_battery, R.drawable.battery, R.string.title_battery,
                        BusinessListFragment.class));

        // The typeId covers four categories with one tile; the same '|' form is used for Car
        // Service, Bike Service and Others.
        addUserFeature("Fuel", R.drawable.fuel,
                R.string.title_fuel, R.string.subtitle_fuel,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Fuel|Fuel CNG|Fuel LPG|Oil",
                new VehicloFeatureItem(R.string.title_fuel, R.drawable.fuel, R.string.title_fuel,
                        BusinessListFragment.class));

        addUserFeature("Body Works", R.drawable.bodyworks,
                R.string.title_bodyworks, R.string.subtitle_bodyworks,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Body Works",
                new VehicloFeatureItem(R.string.title_bodyworks, R.drawable.bodyworks, R.string.title_bodyworks,
                        BusinessListFragment.class));

        addUserFeature("Auto Spa", R.drawable.autospa,
                R.string.title_autospa, R.string.subtitle_autospa,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Auto Spa",
                new VehicloFeatureItem(R.string.title_autospa, R.drawable.autospa, R.string.title_autospa,
                        BusinessListFragment.class));

        addUserFeature("Car Service", R.drawable.carservice,
                R.string.title_carservice, R.string.subtitle_carservice,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Four Wheeler Service|Premium Four Wheeler Service",
                new VehicloFeatureItem(R.string.title_carservice, R.drawable.carservice, R.string.title_carservice,
                        BusinessListFragment.class));

        addUserFeature("Bike Service", R.drawable.bikeservice,
                R.string.title_bikeservice, R.string.subtitle_bikeservice,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Two Wheeler Service|Premium Two Wheeler Service",
                new VehicloFeatureItem(R.string.title_bikeservice, R.drawable.bikeservice, R.string.title_bikeservice,
                        BusinessListFragment.class));

        addUserFeature("Others", R.drawable.spares,
                R.string.title_spares, R.string.subtitle_spares,
                R.string.poweredBy,
                R.string.emergency_overview,
                R.string.emergency_description,R.string.filter_hint,"Air Condition Works|Spares And Accessories|Heavy Vehicle Service|Three Wheeler Service|Mechanical Work|Electrical Works|Transportation|Others",
                new VehicloFeatureItem(R.string.title_spares, R.drawable.spares, R.string.title_spares,
                        BusinessListFragment.class));

        addUserFeature("Offers", R.drawable.vehiclo_offer,
                R.string.title_user_offers, R.string.title_user_offers,
                R.string.poweredBy,
                R.string.service_overview,
                R.string.service_description,R.string.filter_hint,"Offers",
                new VehicloFeatureItem(R.string.title_user_offers, R.drawable.vehiclo_offer, R.string.title_user_offers,
                        UserOfferListFragment.class));

        // Business grid, returned when the identity manager reports a non-user. Passing hint 0
        // leaves this feature without a hint resource.
        addBusinessFeature("My Business Profile", R.drawable.profile,
                R.string.title_business_profile, R.string.subtitle_profile ,
                R.string.poweredBy,
                R.string.profile_overview,
                R.string.profile_description,0,"My Business Profile",
                new VehicloFeatureItem(R.string.title_business_profile, R.drawable.profile, R.string.title_business_profile,
                        BusinessProfileFragment.class));

        addBusinessFeature("My Feedback", R.drawable.feedback,
                R.string.title_feedback, R.string.subtitle_feedback ,
                R.string.poweredBy,
                R.string.feedback_overview,
                R.string.feedback_description,R.string.filter_hint,"My Feedback",
                new VehicloFeatureItem(R.string.title_feedback, R.drawable.feedback, R.string.title_feedback,
                        BusinessFeedbackFragment.class));

        addBusinessFeature("My Jobs", R.drawable.jobs,
                R.string.title_jobs, R.string.subtitle_jobs,
                R.string.poweredBy,
                R.string.jobs_overview,
                R.string.jobs_description,R.string.filter_hint,"My Jobs",
                new VehicloFeatureItem(R.string.title_jobs, R.drawable.jobs, R.string.title_jobs,
                        BusinessJobListFragment.class));

        addBusinessFeature("My Offers", R.drawable.vehiclo_offer,
                R.string.title_offers, R.string.title_offers,
                R.string.poweredBy,
                R.string.service_overview,
                R.string.service_description,R.string.filter_hint,"My Offers",
                new VehicloFeatureItem(R.string.title_offers, R.drawable.vehiclo_offer, R.string.title_offers,
                        BusinessOfferListFragment.class));

        // Statuses missing here (In Progress, On Hold, Closed, Accept) make getSubmitButtonId
        // return null for a user. Scheduled, Requested and Cancel all show the cancel button.
        userStatusVsButtonTextMap.put("Open",R.string.job_card_status_book);
        userStatusVsButtonTextMap.put("Scheduled",R.string.job_card_status_cancel);
        userStatusVsButtonTextMap.put("Requested",R.string.job_card_status_cancel);
        userStatusVsButtonTextMap.put("Ready",R.string.job_card_status_accept_deliver);
        userStatusVsButtonTextMap.put("Propose Change",R.string.job_card_user_status_accept);
        userStatusVsButtonTextMap.put("Cancel",R.string.job_card_status_cancel);

        // Requested and Accept both show the garage accept button, which getNextStatus turns into
        // Scheduled. So a garage can schedule from either state.
        garageStatusVsButtonTextMap.put("Open",R.string.job_card_status_book);
        garageStatusVsButtonTextMap.put("Scheduled",R.string.job_card_status_start);
        garageStatusVsButtonTextMap.put("In Progress",R.string.job_card_status_update);
        garageStatusVsButtonTextMap.put("On Hold",R.string.job_card_status_on_hold);
        garageStatusVsButtonTextMap.put("Ready",R.string.job_card_status_deliver);
        garageStatusVsButtonTextMap.put("Closed",R.string.job_card_status_closed);
        garageStatusVsButtonTextMap.put("Requested",R.string.job_card_garage_status_accept);
        garageStatusVsButtonTextMap.put("Accept",R.string.job_card_garage_status_accept);
        garageStatusVsButtonTextMap.put("Propose Change",R.string.job_card_status_propose_change);
        garageStatusVsButtonTextMap.put("Cancel",R.string.job_card_status_cancel);

        // Traced flow: Open → book → Requested; garage on Requested → accept → Scheduled;
        // Scheduled → start → In Progress; In Progress → update → In Progress again; garage on
        // Ready → deliver → Ready, while a user on Ready → accept_deliver → Delivered.
        idToNextStatusMap.put(R.string.job_card_status_book,"Requested");
        idToNextStatusMap.put(R.string.job_card_garage_status_accept,"Scheduled");
        idToNextStatusMap.put(R.string.job_card_user_status_accept,"Accept");
        idToNextStatusMap.put(R.string.job_card_status_propose_change,"Propose Change");
        idToNextStatusMap.put(R.string.job_card_status_cancel,"Cancel-Close");
        idToNextStatusMap.put(R.string.job_card_status_update,"In Progress");
        idToNextStatusMap.put(R.string.job_card_status_start,"In Progress");
        idToNextStatusMap.put(R.string.job_card_status_on_hold,"On Hold");
        idToNextStatusMap.put(R.string.job_card_status_deliver,"Ready");
        idToNextStatusMap.put(R.string.job_card_status_accept_deliver, "Delivered");
        idToNextStatusMap.put(R.string.job_card_status_closed, "Delivered-Garage");
    }

    /**
     * The context argument is not read. The role is re-checked on every call, so the result
     * follows whichever identity is current. The returned view reflects the backing list, and any
     * write through it throws UnsupportedOperationException.
     */
    public static List<VehicloFeature> getFeatureList(Context context) {
        List<VehicloFeature> list = null;
        // isUser() true selects the user grid; anything else is treated as a business account.
        boolean isBusinessUser = !AWSMobileClient.defaultMobileClient().getIdentityManager().isUser();

        if (!isBusinessUser) {
            list = Collections.unmodifiableList(VEHICLO_USER_FEATURES);
        } else {
            list = Collections.unmodifiableList(VEHICLO_BUSINESS_FEATURES);
        }
        return list;
    }


    /**
     * Role-independent: every caller gets the same navigation entries, read-only.
     */
    public static List<VehicloFeature> getUserNavFeatureList() {
        return Collections.unmodifiableList(VEHICLO_USER_NAV_FEATURES);
    }

    /**
     * Returns a boxed id so that "no action" can be null; callers must check before unboxing.
     * Example: ("In Progress", true) fails the first test because the user map lacks the key, then
     * fails !isUser, and returns null. ("In Progress", false) returns job_card_status_update.
     */
    public static Integer getSubmitButtonId(String status, boolean isUser){
        // The role must match the map consulted. A status present only in the other role's map
        // falls through to null rather than borrowing that map's button.
        if(userStatusVsButtonTextMap.containsKey(status) && isUser){
            return userStatusVsButtonTextMap.get(status);
        }else if(garageStatusVsButtonTextMap.containsKey(status) && !isUser){
                return garageStatusVsButtonTextMap.get(status);
        }
        else{
            return null;
        }
    }

    /**
     * Plain map lookup keyed by the id from getSubmitButtonId. An unknown id, or null passed
     * through from that method, returns null.
     */
    public static String getNextStatus(Integer id){
        return idToNextStatusMap.get(id);
    }

    /**
     * Searches the caller's role list first, then the navigation list, using exact case-sensitive
     * equals on name. So "Profile" is found in the nav list even for a business identity. The
     * context argument is unused.
     */
    public static VehicloFeature getFeatureByName(String name, Context context) {
        List<VehicloFeature> list = null;
        boolean isBusinessUser=!AWSMobileClient.defaultMobileClient().getIdentityManager().isUser();
        if(!isBusinessUser){
            // Unlike getFeatureList, this returns entries from the backing list itself.
            // VehicloFeature fields are public, so changes to the returned object are seen by
            // every later caller.
            list=VEHICLO_USER_FEATURES;
        }else{
            list=VEHICLO_BUSINESS_FEATURES;
        }
        for (VehicloFeature f : list) {
            // Safe from NullPointerException on f.name because every registered feature is given a
            // literal name; the incoming name may be null and then simply matches nothing.
            if(f.name.equals(name))
                return f;
        }
        for (VehicloFeature f : VEHICLO_USER_NAV_FEATURES) {
            if(f.name.equals(name))
                return f;
        }
        // Reached when neither list contains the name, for example a business-only name such as
        // "My Jobs" looked up while a user is signed in.
        return null;
    }


}
