/*
 * Lists businesses for one app feature, chosen by the name given to newInstance, and lets the user
 * filter, call, navigate to, favourite or book with them. onViewCreated wires the views and starts
 * loading. The Favourites and Door Step Service features fetch at once through
 * DynamoDataRetriever. Other features with no rows first read a location fix in
 * getLocationExtensive, which then starts the fetch. DynamoDataRetriever and LoadMoreDataTask run
 * findSelectedBusiness off the UI thread to fill m_rowItems and m_rowBusinessId, and
 * setAdapterNList then hands those rows to the shared adapter. Favourite changes go to the server
 * in UpdateFavouriteTask, then to a local Realm store through addOrRemoveFavourite, which reads
 * mContextAction and mBusinessToaddOrRemove, so both must be set first.
 */
package com.tallevel.vehiclo.fragments.client;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.brivofen.vehiclo.client.AdminMgmt;
import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.client.UserMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloApplication;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.adapters.client.BusinessListViewAdapter;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.fragments.common.VehicleSearchDialog;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardFragment;
import com.tallevel.vehiclo.models.VehicloRealmModel;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.RealmConnector;
import com.tallevel.vehiclo.util.VehicloAnimation;
import com.tallevel.vehiclo.util.VehicloAppConstants;
import com.tallevel.vehiclo.util.VehicloUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the filter controls, as the location listener registered in
 * getLocationExtensive, and as the target that VehicleSearchDialog reports the chosen vehicle to.
 * Several fields are static, so their values carry over to later instances of this fragment in the
 * same process.
 */
public class BusinessListFragment extends VehicloFragmentBase implements VehicleSearchDialog.VehicleSearchDialogListener, LocationListener, View.OnClickListener {
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME =
        "vehiclo_feature_name";

    /**
     * Selected city, written by the city spinner listener and by Apply, and read by
     * setmAreaSpinner, the area query and FetchValuesFromDB. It can also hold the spinner's prompt
     * text.
     */
    private static String mCity;
    /**
     * Business type sent with every query. It is the feature's whole getTypeId value unless Apply
     * finds a single type chosen in the type spinner.
     */
    private static String mSelectedBusinessType;
    /**
     * Compared with "Favourites" and "Door Step Service" to pick the data source, the loading path
     * and whether the context menu appears.
     */
    private static String vehicloFeatureName ="";


    /**
     * Static. onViewCreated keeps it only while this instance already holds rows; otherwise it
     * builds a new one bound to the current activity and child fragment manager.
     */
    private static BusinessListViewAdapter m_adapter;
    private IdentityManager mIdentityManager;
    /**
     * Set by bookService and read by onDialogPositiveClick once the vehicle dialog returns, so the
     * booking uses the business whose button was pressed.
     */
    private Business mSelectedBusinessObj;
    private TextView messageTextView=null;
    private static String mArea;
    /**
     * Becomes true on Apply. With the area switch checked, findSelectedBusiness then queries the
     * chosen city and area instead of its defaults.
     */
    private boolean mApplyFilter;
    private Spinner mCitySpinner, mAreaSpinner, mBusinessTypesSpinner;
    private LinearLayout mFilterlayout;
    private FrameLayout mRadiusFilterFrame, mAreaFilterFrame;
    /**
     * Static coordinates of the last fix read in getLocationExtensive, null until one is read.
     * They centre the nearby query and order results by distance.
     */
    private static Double mLatitude;
    private static Double mLongitude;
    /**
     * Every query uses these, and UpdateFavouriteTask builds favourite keys from their first two
     * and three letters.
     */
    private static String mCountryName = "India";
    private static String mStateName = "Maharashtra";
    /**
     * Radius handed to the nearby query. The 3000.0 default matches the seek bar's starting 3km.
     */
    private double mAppliedRadius = 3000.0;
    private ListView mListView;
    /**
     * Rows shown by the list and the ids of those rows. DynamoDataRetriever replaces both with
     * empty lists and findSelectedBusiness fills them through createBusinessRowItemsFromResults.
     */
    private List<Business> m_rowItems =null;
    private List<String> m_rowBusinessId =null;
    private TextView mHeaderView,mRadiusLabel;
    /**
     * Paging key passed with each query. Scrolling to the end loads more only while it is
     * non-null, and Apply sets it back to null.
     */
    private Map<String, AttributeValue> mLastEvaluatedKey=null;
    private SeekBar mRangeSeekBar;
    private EditText mSearchFilter;
    private ToggleButton mAreaSwitch, mRadiusSwitch;
    /**
     * Business that addOrRemoveFavourite stores or deletes locally and that a granted call
     * permission dials. checkPermissions and the loops in UpdateFavouriteTask set it, and
     * callIntent clears it.
     */
    private Business mBusinessToaddOrRemove;
    /**
     * Holds Add, Remove or Fetch and selects what addOrRemoveFavourite and addOrReadFavourite do.
     */
    private String mContextAction=null;
    private Button mSearchTV;

    /**
     * The name goes into the arguments bundle, where onViewCreated reads it back, also after the
     * system recreates the fragment.
     */
    public static BusinessListFragment newInstance(String vehicloFeatureName) {
        BusinessListFragment fragment = new BusinessListFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_VEHICLO_FEATURE_NAME, vehicloFeatureName);
        fragment.setArguments(arguments);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_business_list,
            container, false);
        // Only the layout and identity manager are set up here. The favourite, booking and guest
        // checks later depend on mIdentityManager being assigned before onViewCreated.
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        VehicloUtils utils = new VehicloUtils();
        // getArguments must not be null here, which holds when the fragment is made by
        // newInstance.
        vehicloFeatureName = getArguments().getString(
            ARGUMENT_VEHICLO_FEATURE_NAME);
        // The header text view is looked up in the host activity's layout, not in this fragment's
        // view, and is also handed to the adapter.
        mHeaderView=(TextView)this.getActivity().findViewById(R.id.fragment_highlight);
        mListView = (ListView) view.findViewById(android.R.id.list);
        messageTextView=(TextView)view.findViewById(R.id.text_message_view);
        mSearchTV=(Button)view.findViewById(R.id.searchTV);
        mFilterlayout=(LinearLayout)view.findViewById(R.id.filter_layout);

        // A new adapter is built when none exists or this instance has no rows yet, so a view
        // rebuilt from the back stack keeps its adapter and rows.
        if (m_adapter == null||m_rowItems==null ||m_rowItems.size()==0) {
            m_adapter = new BusinessListViewAdapter(getContext(), new ArrayList<Business>(),
                (AppCompatActivity) getActivity(), getChildFragmentManager(), vehicloFeatureName,mHeaderView, this);
        }
        // Applied on every call because a reused static adapter may hold the name of a different
        // feature.
        m_adapter.setmFeatureName(vehicloFeatureName);

        //Get views from Filter screen
        mAreaSwitch=(ToggleButton)view.findViewById(R.id.areaSwitch);
        mRadiusSwitch=(ToggleButton)view.findViewById(R.id.radiusSwitch);
        mBusinessTypesSpinner=(Spinner)view.findViewById(R.id.spinner_Business_types);
        Button mApplyFilterBTN=(Button)view.findViewById(R.id.applyFilter);
        mRadiusFilterFrame=(FrameLayout)view.findViewById(R.id.radius_filter_frame);
        mAreaFilterFrame=(FrameLayout)view.findViewById(R.id.area_filter_frame);
        mCitySpinner=(Spinner)mAreaFilterFrame.findViewById(R.id.spinner_city);
        mAreaSpinner=(Spinner)mAreaFilterFrame.findViewById(R.id.spinner_area);
        mRangeSeekBar=(SeekBar)mRadiusFilterFrame.findViewById(R.id.range_seek_bar);
        mRadiusLabel=(TextView)mRadiusFilterFrame.findViewById(R.id.radiusLabel);
        mSearchFilter=(EditText)view.findViewById(R.id.searchFilter);
        // The header always shows the same option text for this screen, whatever feature is
        // loaded.
        mHeaderView.setText(getString(R.string.optionTextOL));
        mSearchTV.setOnClickListener(this);
        mAreaSwitch.setOnClickListener(this);
        mRadiusSwitch.setOnClickListener(this);
        mApplyFilterBTN.setOnClickListener(this);
        // The seek bar and search listeners can only be attached after the views above are found.
        setRangeListener();
        setSearchTxtListener();



        //Get DynamoDB column name and Title for the ActionBar
        VehicloConfiguration.VehicloFeature feature = VehicloConfiguration.getFeatureByName(vehicloFeatureName, this.getContext());
        // Default type filter is the feature's whole type id. Apply narrows it only when the type
        // spinner names a single type.
        mSelectedBusinessType=getTypeId();
        mApplyFilter=false;
        // The area filter starts selected, matching the area frame that onClick shows for this
        // switch.
        mAreaSwitch.setChecked(true);



        AppCompatActivity activity = ((AppCompatActivity)getActivity());

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(feature.titleResId);
        }

        // Offline, the message view becomes a link to system settings and the list is hidden.
        // Loading below still goes ahead.
        if(!VehicloUtils.isNetworkConnected(getActivity())) {
            if ((messageTextView!=null) && (messageTextView.getVisibility() == View.GONE)) {
                messageTextView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                messageTextView.setClickable(true);
                messageTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }else{
            mListView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
            messageTextView.setOnClickListener(null);
        }

        // Favourites and Door Step Service fetch at once without a location read. Favourites reads
        // a local store or the user's server list, and Door Step Service queries a fixed default
        // city.
        if (vehicloFeatureName.equals("Favourites")) {
            new DynamoDataRetriever().execute();
        } else if (vehicloFeatureName.equals("Door Step Service")) {
            new DynamoDataRetriever().execute();
        }else {
            // Rows kept from an earlier view of this instance are reused. Only an empty list
            // triggers the location read, which then starts the fetch itself.
            if (m_rowItems == null || m_rowItems.size() == 0){//Finally set up the adapter
                m_rowItems = new ArrayList<>();
                setAdapterNList();
                getLocation();
            }
        }

        // The spinners fill from the cached city and area lists if present. When the city list is
        // still empty, DynamoDataRetriever later fills it.
        setmCitySpinner();
        setmAreaSpinner();
        populateTypeFilterList();

        // The context menu and adapter are attached only while the list is visible.
        // setAdapterNList attaches them again once rows arrive.
        if(mListView !=null && mListView.getVisibility()!=View.GONE) {
            registerForContextMenu(mListView);
            if (mListView.getAdapter() == null) {
                mListView.setAdapter(m_adapter);
            }
        }
        mListView.setBackgroundColor(Color.WHITE);
        setHasOptionsMenu(true);
        VehicloUtils.generateCustomEvent("ScreenName","BusinessListFragment");
        VehicloUtils.generateCustomEvent("Visit",1.0);
        VehicloUtils.generateCustomEvent("FeatureName",vehicloFeatureName);
        // The coordinates are static, so this reports the fix read above or one kept from an
        // earlier instance. Before any fix it reports "null,null".
        VehicloUtils.generateCustomEvent("Lat_Long",mLatitude+","+mLongitude);

    }

    /**
     * Each edit filters the adapter's rows locally. No new query is sent.
     */
    private void setSearchTxtListener(){
        mSearchFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased in the default locale, so the adapter's filter is expected to compare
                // in lower case.
                String text = mSearchFilter.getText().toString().toLowerCase(Locale.getDefault());
                m_adapter.filter(text);
            }
        });
    }

    private void setRangeListener(){
        // Starts at position 0, the 3km that the label shows and that the 3000.0 metre default of
        // mAppliedRadius matches.
        mRangeSeekBar.setProgress(0);
        mRadiusLabel.setText(getString(R.string.radius_label)+" : 3km");
        mRangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar position maps to kilometres in steps of 3. Progress 0 gives 3, progress
                // 2 gives 9. applyFilter turns the bar position into metres before querying.
                mAppliedRadius = (progress + 1) * 3;
                mRadiusLabel.setText(getString(R.string.radius_label)+ " : "+mAppliedRadius  + "km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void populateTypeFilterList(){
        // The spinner prompt and the feature's type id are joined with a pipe, then split back, so
        // a type id holding several pipe-separated names lists each one. For example "X|Y" gives
        // the prompt, X and Y.
        String businessTypes=getString(R.string.selectBusinessType)+"|"+getTypeId();
        // The pipe is escaped because split takes a regular expression, in which a bare pipe means
        // alternation.
        String[] typeNames=businessTypes.split("\\|");
        if(typeNames !=null && typeNames.length > 0){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, typeNames);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mBusinessTypesSpinner.setAdapter(dataAdapter);
            mBusinessTypesSpinner.setSelection(0);
        }
    }

    /**
     * GONE slides the filter panel up out of view. Any other value slides it down into view.
     */
    private void showhideFilterLayout(int visibility){
        if(visibility == View.GONE) {
            VehicloAnimation.slide_up(getContext(), mFilterlayout, visibility);
        }else{
            VehicloAnimation.slide_down(getContext(), mFilterlayout, visibility);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.searchTV:
                // Toggles the filter panel, using isShown to choose the direction.
                showhideFilterLayout(!mFilterlayout.isShown() ? View.VISIBLE : View.GONE);
                break;
            // The two switches act as a radio pair: pressing either checks it, unchecks the other
            // and shows only its own frame. Apply reads which one is checked.
            case R.id.areaSwitch:
                mRadiusSwitch.setChecked(false);
                mAreaSwitch.setChecked(true);
                mRadiusFilterFrame.setVisibility(View.GONE);
                mAreaFilterFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.radiusSwitch:
                mAreaSwitch.setChecked(false);
                mRadiusSwitch.setChecked(true);
                mAreaFilterFrame.setVisibility(View.GONE);
                mRadiusFilterFrame.setVisibility(View.VISIBLE);
                break;
            case R.id.applyFilter:
                // Marks the filter as applied and restarts paging from the first page of the
                // filtered query.
                mApplyFilter=true;
                mLastEvaluatedKey=null;
                if(mRadiusSwitch.isChecked()){
                    // The seek bar's kilometres in metres, the scale of the 3000.0 default. For
                    // example, 9 km becomes 9000.0, however often Apply is pressed.
                    mAppliedRadius=(mRangeSeekBar.getProgress() + 1) * 3000.0;
                    // The prompt entry means no single type was chosen, so the full type id is
                    // queried. Any other entry becomes the only type queried.
                    if(mBusinessTypesSpinner.getSelectedItem() !=null){
                        if(((String)mBusinessTypesSpinner.getSelectedItem()).contains(getString(R.string.selectBusinessType))){
                            mSelectedBusinessType=getTypeId();
                        }else{
                            mSelectedBusinessType=(String)mBusinessTypesSpinner.getSelectedItem();
                        }
                    }
                    // The radius query runs with whatever city and area state exists, because the
                    // radius branch of findSelectedBusiness does not use them.
                    showhideFilterLayout(!mFilterlayout.isShown() ? View.VISIBLE : View.GONE);
                    new DynamoDataRetriever().execute();
                }else if(mAreaSwitch.isChecked()){
                    // City and area are taken from the spinners even when they show prompt text.
                    // The check below only tests that they are non-blank.
                    if(mCitySpinner.getSelectedItem() !=null){
                        mCity=(String)mCitySpinner.getSelectedItem();
                    }
                    if(mAreaSpinner.getSelectedItem() !=null){
                        mArea=(String)mAreaSpinner.getSelectedItem();
                    }
                    if(mBusinessTypesSpinner.getSelectedItem() !=null){
                        if(((String)mBusinessTypesSpinner.getSelectedItem()).contains(getString(R.string.selectBusinessType))){
                            mSelectedBusinessType=getTypeId();
                        }else{
                            mSelectedBusinessType=(String)mBusinessTypesSpinner.getSelectedItem();
                        }
                    }

                    // Both values must be non-blank before the panel closes and the query runs.
                    // Otherwise the panel stays open and nothing is fetched.
                    if((mCity != null && mCity.trim().length() > 0)&&(mArea != null && mArea.trim().length() > 0)){
                        showhideFilterLayout(!mFilterlayout.isShown() ? View.VISIBLE : View.GONE);
                        new DynamoDataRetriever().execute();
                    }
                    // These analytics events fire whether or not the area query ran.
                    VehicloUtils.generateCustomEvent("ScreenName",
                            "BusinessListFragment");
                    VehicloUtils.generateCustomEvent("Visit", 1.0);
                    VehicloUtils.generateCustomEvent("FeatureName", vehicloFeatureName);
                    if(mArea !=null && !mArea.isEmpty()) {
                        VehicloUtils.generateCustomEvent("Area", mArea);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
            // Only the Favourites feature gets a context menu, so long-pressing rows of other
            // features shows nothing.
            if (vehicloFeatureName.equals("Favourites")) {
                inflater.inflate(R.menu.fav_context_menu, menu);
            }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        VehicloUtils utils = new VehicloUtils();
        // The removal acts on the business at the long-pressed row position.
        Business business = m_adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        switch (item.getItemId()) {

            case R.id.rem:
                if(VehicloUtils.isNetworkConnected(getActivity())) {
                    // Recorded so that the local delete, which runs after the server update
                    // succeeds, knows to remove rather than add.
                    mContextAction = "Remove";
                    updateFavourites("Remove", getActivity(), business.getObjectID(), business.getBusinessHashkey());
                }else{
                    Snackbar.make(mListView, getString(R.string.message_unable_to_update_account), Snackbar.LENGTH_SHORT).setAction("", null).show();
                }
                break;
        default:
            return super.onContextItemSelected(item);

        }
        return false;
    }

    /**
     * Called with the host activity and the business of a row. It checks network and the favourite
     * limit before any request is sent.
     */
    public void addToFavourites(final Activity activity, final Business business){
        VehicloUtils utils = new VehicloUtils();
        if(VehicloUtils.isNetworkConnected(activity)) {
            User user =mIdentityManager.getmLoggedInUser();
            // The limit is checked against the logged-in user's cached list. At 5 or more entries
            // only a toast is shown.
            if(user.getFavourites() !=null && user.getFavourites().size() >=5){
                Toast.makeText(activity, "Maximum 5 Favourites allowed", Toast.LENGTH_SHORT).show();
            }else {
                // Recorded before the server call so the local store step later adds rather than
                // removes.
                mContextAction = "Add";
                updateFavourites("Add", activity, business.getObjectID(), business.getBusinessHashkey());
            }
        }else{
            Toast.makeText(activity, activity.getString(R.string.message_unable_to_update_account), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a booking by asking the user to pick a vehicle. The result arrives in
     * onDialogPositiveClick.
     */
    public void bookService(final Business business){
        // A guest account, recognised by its email, gets a sign-in prompt instead of the vehicle
        // dialog.
        if(!mIdentityManager.getmLoggedInUser().getEmailId().equals("guest@guest.com")) {
            if (mIdentityManager.getCurrentIdentityProvider() != null &&
                    mIdentityManager.getmLoggedInUser() != null) {
                mSelectedBusinessObj=business;
                DialogFragment dialog = new VehicleSearchDialog();
                // Setting this fragment as target lets the dialog call back into
                // onDialogPositiveClick.
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "Vehicle Search");
            }
        }else{
            new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name)).setMessage(R.string.signin_required).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok_string, null).show();
        }
    }

    @Override
    public void onDialogPositiveClick(Vehicle vehicle) {

        User user =mIdentityManager.getmLoggedInUser();

        // A vehicle with a non-empty type must appear in the business's vehicle type list. For
        // example, a type missing from that list shows the mismatch alert. A vehicle with an empty
        // or null type passes.
        if(vehicle.getVehicleType() !=null && vehicle.getVehicleType().length() !=0 && (!mSelectedBusinessObj.getVehicleTypeList().contains(vehicle.getVehicleType()))){
            new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name)).setMessage(R.string.vehicle_type_mismatch).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok_string, null).show();
        }else{
            // The job card starts Open and copies the business, the user's email and the vehicle
            // details. Name and contact are copied only when the user has them.
            JobCard card=new JobCard();
            card.setStatus("Open");
            card.setBusinessId(mSelectedBusinessObj.getObjectID());
            card.setBusinessContact(mSelectedBusinessObj.getContact());
            card.setBusinessName(mSelectedBusinessObj.getBusinessName());
            card.setUserId(mIdentityManager.getmLoggedInUser().getEmailId());
            card.setVehicleName(vehicle.getVehicleName());
            card.setVehicleType(vehicle.getVehicleType());
            card.setVehicleMake(vehicle.getVehicleMake());
            card.setVehicleRegistration(vehicle.getVehicleRegNumber());
            if(user.getDisplayName() !=null){
                card.setCustomerName(user.getDisplayName());
            }
            if(user.getDefaultUserContact() !=null){
                card.setCustomerContact(user.getDefaultUserContact());
            }
            // Opens the job card for the selected business. The back stack entry named after this
            // class lets Back return to the list.
            JobCardFragment jobCardFragment = JobCardFragment.newInstance(VehicloConfiguration.getFeatureByName(vehicloFeatureName, this.getContext()).name,card,mSelectedBusinessObj,true);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, jobCardFragment, "Booking Activity")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(BusinessListFragment.class.getName()).commit();
        }
    }

    public void navigateToBusiness(final Activity activity, final Business business){
        // The geo query is built before the dialog, so the same string serves all three launch
        // attempts.
        final String query = new VehicloUtils().getGeoWebString(business);
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.app_name)).setMessage(R.string.confirmation_navigation)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        final int which) {
                        // Google Maps is targeted explicitly first. If it is not installed, any
                        // app that can view the URI is tried next. If none can, the user is asked
                        // to install a maps app, and a store app that is present opens its page.
                        final Intent navigationIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(query));
                        navigationIntent
                                .setClassName("com.google.android.apps.maps",
                                        "com.google.android.maps.MapsActivity");

                        try {
                            activity.startActivity(navigationIntent);
                        } catch (ActivityNotFoundException ex) {

                            try {
                                final Intent unrestrictedIntent = new Intent(
                                        Intent.ACTION_VIEW, Uri.parse(query));
                                activity.startActivity(unrestrictedIntent);
                            } catch (ActivityNotFoundException innerEx) {


                                Toast.makeText(activity.getApplicationContext(),
                                        getResources().getString(R.string.install_maps_app)
                                        , Toast.LENGTH_LONG).show();

                                // The store intent is started only if some installed app resolves
                                // it, so a device without a store app just shows the toast.
                                final Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.google.android.apps.maps"));
                                if (storeIntent.resolveActivity(activity.getPackageManager()) != null)
                                    activity.startActivity(storeIntent);

                            }

                        }
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Dials the business directly with ACTION_CALL. It is reached through checkPermissions or
     * after a granted call permission result.
     */
    private void callIntent(final Activity activity,final Business business) {
        final Intent intent =  new Intent(Intent.ACTION_CALL);
        // Clearing the favourite target means a later favourite step cannot act on the business
        // that was called.
        mBusinessToaddOrRemove = null;
        // Stays empty when the contact is missing or its text contains "Contact". Otherwise it
        // becomes "tel:" plus the first entry returned by getContacts.
        String callID="";
        VehicloUtils utils=new VehicloUtils();

        //Perform check here
        if((business.getContact() !=null) && (!business.getContact().contains("Contact"))) {
            callID = "tel:" + utils.getContacts(business.getContact())[0];
        }

        // An empty callID means no usable number, which leads to the no-call-details toast.
        if(callID !=null && !callID.isEmpty()){
            VehicloUtils.generateCustomEvent("GarageCallCount", utils.getContacts(business.getContact())[0]);
            intent.setData(Uri.parse(callID));
            // The new-task flag lets the call screen start from the activity passed in.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without the call permission nothing happens
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            activity.startActivity(intent);
        }else{
            Toast.makeText(getContext().getApplicationContext(),
                    getResources().getString(R.string.no_call_details), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies mContextAction to the local Realm store for mBusinessToaddOrRemove. Fetch or any
     * other action does nothing here.
     */
    private void addOrRemoveFavourite(){
        if(mContextAction.equals("Add")){
            RealmConnector connector=new RealmConnector((VehicloApplication)getActivity().getApplicationContext());
            try {
                // A failing create is printed and dropped. The server side has already been
                // updated by then.
                connector.createObject("favourite", mBusinessToaddOrRemove);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(mContextAction.equals("Remove")){
            RealmConnector connector=new RealmConnector((VehicloApplication)getActivity().getApplicationContext());
            connector.deleteObject("favourite", mBusinessToaddOrRemove);
        }
    }

    /**
     * Sends a favourite change to the server for a signed-in user. The action string decides
     * between add and remove.
     */
    public void updateFavourites(final String function,final Activity activity,final String objectId,final Long hashkey){
        // Guest accounts, recognised by their email, get a sign-in prompt and no request is sent.
        if(mIdentityManager.getmLoggedInUser().getEmailId().equals("guest@guest.com")) {
            new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name)).setMessage(R.string.signin_required).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok_string, null).show();
        }
        else{
            // Parameters go as strings in the order the task expects. The hash key is turned into
            // text by concatenation, so a null key becomes "null".
            new UpdateFavouriteTask(activity).execute(function,objectId,hashkey+"");
        }
    }

    /**
     * Looks up the current feature's type id each time, so it follows whichever name
     * vehicloFeatureName holds.
     */
    public String getTypeId() {
        return VehicloConfiguration.getFeatureByName(vehicloFeatureName, getContext()).typeId;
    }

    /**
     * This task expects its parameters in the order action, object ID, hash key. It returns the
     * updated user, or null when nothing was changed or something failed; an exception also sets
     * failed, so it is not reported as already added.
     */
    class UpdateFavouriteTask extends AsyncTask<String,Void,User> {

        /**
         * function and objectId are copied from the parameters in the background so onPostExecute
         * can use them.
         */
        String function ="";
        String objectId ="";
        Activity activity =null;
        boolean failed =false;

        public UpdateFavouriteTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is tied to this task and is dismissed at the end of
            // onPostExecute on every path.
            ProgressSpinner.showProgressDialog(this, activity, false);
        }

        @Override
        protected User doInBackground(String... params) {
            try {
                function = params[0];
                objectId = params[1];
                User user =   mIdentityManager.getmLoggedInUser();
                if (user != null) {
                    // Builds the key as hash key, comma, first two letters of the country, first
                    // three of the state, then object id. With the defaults, hash key 12 and
                    // object id ab give "12,InMahab".
                    String favName=params[2]+","+ mCountryName.substring(0,2)+ mStateName.substring(0,3)+params[1];
                    // Proceeds when the key is new, or when it exists and the action is Remove.
                    // Adding a key already present skips the call and returns null with failed
                    // still false.
                    if(	user.getFavourites() ==null || (!user.getFavourites().contains(favName))|| (user.getFavourites().contains(favName) && function.equalsIgnoreCase("Remove"))) {
                        String[] userValues=VehicloUtils.getUserValues();

                        // Without the values from getUserValues no update is sent and null is
                        // returned.
                        if (userValues != null) {
                            UserMgmt userMgmt = new UserMgmt();
                            return userMgmt.updateFavourites(userValues[0], userValues[1], userValues[2], user, favName);
                        }
                    }
                }
            } catch (final Exception e) {
                failed =true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(User updatedUser) {

            // A returned user replaces the cached one, so later favourite-limit and duplicate
            // checks see the new list.
            if(updatedUser !=null) {
                mIdentityManager.setmLoggedInUser(updatedUser);
                if (function.equalsIgnoreCase("Remove")) {
                    Toast.makeText(activity, activity.getString(R.string.removed_from_favourites), Toast.LENGTH_SHORT).show();
                    // Removes the matching row from the shown list. The local copy is deleted only
                    // when write storage permission is already granted.
                    for (ListIterator<Business> iter = m_rowItems.listIterator(); iter.hasNext(); ) {
                        mBusinessToaddOrRemove = iter.next();
                        if (mBusinessToaddOrRemove.getObjectID().equals(objectId)) {
                            iter.remove();
                            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                                addOrRemoveFavourite();
                            }
                        }
                    }
                    // Keeps the id list in step with the rows, then refreshes the list view.
                    m_rowBusinessId.remove(objectId);
                    m_adapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(activity, activity.getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();
                    // For the matching row, checkPermissions either stores the favourite locally
                    // at once or asks for storage permission and stores it in
                    // onRequestPermissionsResult.
                    for (ListIterator<Business> iter = m_rowItems.listIterator(); iter.hasNext(); ) {
                        mBusinessToaddOrRemove = iter.next();
                        if (mBusinessToaddOrRemove.getObjectID().equals(objectId)) {
                            checkPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    activity.getString(R.string.write_permission_rationale),
                                    VehicloAppConstants.STORAGE_PERMISSION_REQUEST_RESULT, "FAVOURITE", mBusinessToaddOrRemove);
                        }
                    }
                }
            }else if (failed) {
                // Only an exception in the background sets failed, so this toast names the action
                // that threw.
                Toast.makeText(activity,"Failed to "+function, Toast.LENGTH_SHORT).show();
            } else if (function.equalsIgnoreCase("Add") && (mIdentityManager.getmLoggedInUser() !=null))  {
                // Reached when the key was already in the user's favourites, or when the
                // credentials were missing.
                Toast.makeText(activity,"Already added to favourites", Toast.LENGTH_SHORT).show();
            }
            else if (function.equalsIgnoreCase("Remove") && (mIdentityManager.getmLoggedInUser() ==null))  {
                // A Remove that returned nothing reports failure only when no user is logged in.
                Toast.makeText(activity,"Failed to remove from favourites", Toast.LENGTH_SHORT).show();
            }
            ProgressSpinner.dismissProgressDialog();
        }
    }

    /**
     * Any exception from the location read is printed and null is returned, so callers never see
     * it.
     */
    protected Location getLocation() {
        try {
            return getLocationExtensive();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The network provider is tried first. GPS is consulted only when the network gives no last
     * known fix. Both register this fragment for updates every 5 minutes or 1 km, until onDestroy,
     * but onLocationChanged ignores them, so only the last known fix read here is used.
     */
    public Location getLocationExtensive() {

        VehicloUtils utils=new VehicloUtils();
        Location location = null;
        double latitude, longitude;
        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;

        try {
            // Hides an earlier message so the list shows while the fix is read.
            if(messageTextView.getVisibility() !=View.GONE){
                mListView.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(View.GONE);
                messageTextView.setOnClickListener(null);
            }

            // Both providers are checked first. The later message choice depends on whether either
            // was enabled.
            LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, the message view links to location settings, and the code
            // below still picks a list case.
            if (!isGPSEnabled && !isNetworkEnabled) {
                messageTextView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                messageTextView.setText(getString(R.string.location_service_disabled));//now service not available
                messageTextView.setClickable(true);
                messageTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                // Network is tried first. Its last known fix, if any, sets the static coordinates.
                if (isNetworkEnabled) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // 5 * 60 * 1000 ms = 5 minutes, 1000m = 1km
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000,
                                1000, this);
                        Log.d("Network", "Network Enabled");
                    }
                    else {
                        //5 * 60 * 1000 ms = 5 minutes, 1000m = 1km
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000,
                                1000, this);
                        Log.d("Network", "Network Enabled");
                    }

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            mLatitude=latitude;
                            mLongitude=longitude;
                        }
                    }
                }
                // If GPS enabled, get latitude/longitude using GPS Services
                if (isGPSEnabled) {
                    // GPS is consulted only when network gave no fix, so a network fix wins even
                    // when GPS is enabled.
                    if (location == null) {
                        // 5 * 60 * 1000 ms = 5 minutes, 1000m = 1km
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000,
                                1000, this);
                        Log.d("GPS", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                mLatitude=latitude;
                                mLongitude=longitude;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A provider was on but gave no fix, so the list is hidden and tapping the message retries
        // getLocation.
        if((location ==null) &&(isGPSEnabled || isNetworkEnabled)){
            messageTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            messageTextView.setText(getString(R.string.message_click_to_refresh));
            messageTextView.setClickable(true);
            messageTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getLocation();
                }
            });
        }
        else if( m_rowItems !=null && m_rowItems.size() !=0){
            setAdapterNList();
            if(mCitySpinner.getAdapter() ==null||mCitySpinner.getAdapter().getCount() ==0) {
                setmCitySpinner();
                setmAreaSpinner();
            }
        }
        else {
            // With no rows yet, a fresh fetch starts using whatever coordinates are now stored,
            // which may still be null.
            new DynamoDataRetriever().execute();
        }
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Log.e("TAG", "Location status changed");
    }

    @Override
    public void onProviderEnabled(String s) {
        Log.e("TAG", "Provider enabled");
    }

    @Override
    public void onProviderDisabled(String s) {
        Log.e("TAG", "Provider disabled");
    }

    /**
     * Unregisters the listener that getLocationExtensive registered, so the location manager stops
     * calling this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Nothing is written to the bundle. Rows and filter choices live only in fields, several of
     * them static.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //DO nothing.
    }

    /**
     * Stores the business, then either asks for the permission and lets onRequestPermissionsResult
     * finish the action, or, if it is already granted, runs the action at once. CALL dials and
     * FAVOURITE writes to the local store.
     */
    public void checkPermissions(final Activity activity, final String permission, final String rationale, final int requestCode, final String action, final Business business){
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        VehicloUtils utils=new VehicloUtils();
        this.mBusinessToaddOrRemove =business;

        // addPermission decides whether the permission goes into permissionsList and whether a
        // rationale is needed. Only one permission is checked, so the message below holds at most
        // one rationale.
        if (!utils.addPermission(activity, permissionsList, permission))
            permissionsNeeded.add(rationale);
        // A pending request returns here, and the action runs later from the permission result.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = activity.getString(R.string.rationale_prefix) + permissionsNeeded.get(0);
                int i=0;
                for (i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                utils.showMessageOKCancel(activity,message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        requestCode);
                            }
                        });
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    requestCode);
            return;
        }

        // No action runs when the activity is null. Any action other than CALL or FAVOURITE does
        // nothing.
        if (activity != null) {
            switch (action) {
                case "CALL":
                    callIntent(activity, business);
                    break;
                case "FAVOURITE":
                    addOrRemoveFavourite();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each result overwrites a seed of GRANTED for the permission in question, so a denied
        // result replaces it. With empty result arrays the seed decides.
        Map<String,Integer> mPermissions = new HashMap<String, Integer>();
        switch (requestCode) {
            case VehicloAppConstants.CALL_PERMISSION_REQUEST_RESULT:
                mPermissions.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    mPermissions.put(permissions[i], grantResults[i]);
                // Check for CALL_PHONE
                if (mPermissions.get(Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Dials the business stored by checkPermissions.
                    callIntent(getActivity(),mBusinessToaddOrRemove);
                } else {
                    Toast.makeText(getActivity(), R.string.call_permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            case VehicloAppConstants.STORAGE_PERMISSION_REQUEST_RESULT:
                mPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    mPermissions.put(permissions[i], grantResults[i]);
                // Check for WRITE_EXTERNAL_STORAGE
                if (mPermissions.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Stores or removes locally according to mContextAction and
                    // mBusinessToaddOrRemove as they stand when the result arrives.
                    addOrRemoveFavourite();
                } else {
                    Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs from the background tasks, so it does no view work. It fills m_rowItems and
     * m_rowBusinessId and passes loadMoreData on to createBusinessRowItemsFromResults.
     */
    public void findSelectedBusiness(boolean loadMoreData) {
        if(vehicloFeatureName.equals("Favourites")){
            findUserFavourites(loadMoreData);
        }else if(vehicloFeatureName.equals("Door Step Service")){

            VehicloUtils utils=new VehicloUtils();
            List<Business> businessList =null;
            // The chosen city and area are used only after Apply with the area switch checked.
            if(mApplyFilter &&mAreaSwitch.isChecked()){
                businessList =utils.getBusinessInArea(mSelectedBusinessType,mCountryName,mStateName,mCity,mArea,mLastEvaluatedKey);
            }else {
                // Unfiltered Door Step Service queries use a fixed default city and no area.
                businessList =utils.getBusinessInArea(mSelectedBusinessType,mCountryName,mStateName,"Pune City",null,mLastEvaluatedKey);
            }
            if (businessList != null && businessList.size() > 0) {
                // Results are ordered by distance from the stored coordinates before becoming
                // rows. Empty or null results add nothing.
                utils.sortCollectionByDistance(businessList,mLatitude,mLongitude);
                utils.createBusinessRowItemsFromResults(businessList,"",m_rowBusinessId,m_rowItems,false,loadMoreData);
            }
        }else{
            VehicloUtils utils=new VehicloUtils();
            List<Business> businessList =null;
            // Other features use the same area rule, but fall back to a radius query around the
            // stored fix.
            if(mApplyFilter &&mAreaSwitch.isChecked()){
                businessList =utils.getBusinessInArea(mSelectedBusinessType,mCountryName,mStateName,mCity,mArea,mLastEvaluatedKey);
            }else {
                // Note the argument order: longitude comes before latitude here, and the radius is
                // the value of mAppliedRadius.
                businessList = utils.getNearByDynamoObject(mSelectedBusinessType, mCountryName, mStateName, mLongitude, mLatitude,mAppliedRadius,mLastEvaluatedKey);
            }
            if (businessList != null && businessList.size() > 0) {
                utils.sortCollectionByDistance(businessList, mLatitude, mLongitude);
                utils.createBusinessRowItemsFromResults(businessList,"",m_rowBusinessId,m_rowItems,false,loadMoreData);
           }
        }
    }

    /**
     * Reads the local favourites store first and asks the server only when nothing local was found
     * and the device is online.
     */
    private void findUserFavourites(boolean loadMoreData){
        try {
            VehicloUtils utils=new VehicloUtils();
            // Set so addOrReadFavourite reads rather than writes on this pass.
            mContextAction = "Fetch";
            RealmResults<VehicloRealmModel> model = null;
            // Without read permission the model stays null and the rows come from the server path.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Read value from the DB.
                model = addOrReadFavourite(null);
            }
            List<Business> businesses = utils.parseResponseToDynamoObject(model); //Populate object from the result.
            if (businesses != null && businesses.size() > 0) {
                utils.createBusinessRowItemsFromResults(businesses,"",m_rowBusinessId,m_rowItems,false,loadMoreData);
            } else if (VehicloUtils.isNetworkConnected(getActivity())) {//Make a Call here.
                //need to find all items
                BusinessMgmt businessMgmt = new BusinessMgmt();
                // Server results are used only when getUserValues returns values and the list is
                // non-empty.
                String[] userValues=VehicloUtils.getUserValues();
                if (userValues != null) {
                    businesses = businessMgmt.fetchFavourites(userValues[0], userValues[1], userValues[2], mIdentityManager.getmLoggedInUser());
                }
                if (businesses != null && businesses != null && businesses.size() > 0) {
                    // Switched to Add so addOrReadFavourite caches the fetched list. The cache is
                    // written only with write storage permission.
                    mContextAction = "Add";
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Add to DB.
                        addOrReadFavourite(businesses);
                    }
                    utils.createBusinessRowItemsFromResults(businesses,"",m_rowBusinessId,m_rowItems,false,loadMoreData);
                }
            }
        }
        catch (Exception e){
        }
    }

    /**
     * Writes all businesses under the "favourite" key for Add, or reads them for Fetch. It returns
     * null unless reading.
     */
    private RealmResults<VehicloRealmModel> addOrReadFavourite(final List<Business> businesses) {
        RealmResults<VehicloRealmModel> model=null;
        RealmConnector connector=new RealmConnector((VehicloApplication)getActivity().getApplicationContext());
        if(mContextAction.equals("Add") && businesses !=null && businesses.size()>0){
            connector.createAllObjects("favourite",businesses);

        }else if(mContextAction.equals("Fetch")){
            model = connector.fetch("favourite");
        }
        return model;
    }

    /**
     * Fills the city spinner from the cached list. Choosing a city loads its areas from the cache
     * or from the server.
     */
    private void setmCitySpinner(){
        if(VehicloUtils.getCities()!=null && VehicloUtils.getCities().size()>0) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this.getActivity(),
                    android.R.layout.simple_spinner_item, VehicloUtils.getCities());
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The adapter is set only once. Later cache changes reach the spinner only when it has
            // no adapter yet.
            if(mCitySpinner.getAdapter() ==null) {
                mCitySpinner.setAdapter(dataAdapter);
            }
            mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The prompt entry leaves the areas untouched. A real city uses its cached
                    // areas or starts FetchValuesFromDB to fetch them.
                    mCity=mCitySpinner.getSelectedItem().toString();
                    if((mCity!=null && !mCity.contains(getString(R.string.selectCity))) && VehicloUtils.getAreas().containsKey(mCity)){
                        setmAreaSpinner();
                    }else{
                        if(mCity!=null && !mCity.contains(getString(R.string.selectCity))) {
                            new FetchValuesFromDB().execute("findAreas");
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Restores the earlier city. The selection is posted, so it is applied after the
            // current work on the UI thread, and its listener then loads that city's areas.
            if (mCity != null && !mCity.isEmpty()) {
                SpinnerAdapter adapter = mCitySpinner.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (mCity.equals(adapter.getItem(i))) {
                        final int position = i;
                        mCitySpinner.post(new Runnable() {
                            @Override
                            public void run() {
                                mCitySpinner.setSelection(position, true);
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Areas come only from the cache for mCity, so nothing changes until FetchValuesFromDB has
     * stored a list for that city.
     */
    private void setmAreaSpinner(){

        if(VehicloUtils.getAreas().containsKey(mCity) && VehicloUtils.getAreas().get(mCity).size()>0) {

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this.getActivity(),
                    android.R.layout.simple_spinner_item, VehicloUtils.getAreas().get(mCity));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The adapter is replaced on each call, so switching cities swaps the whole area list.
            mAreaSpinner.setAdapter(dataAdapter);
            // Reselects the earlier area if the new list holds it, posted in the same way as the
            // city selection.
            if (mArea != null && !mArea.isEmpty()) {
                SpinnerAdapter adapter = mAreaSpinner.getAdapter();
                for (int x = 0; x < adapter.getCount(); x++) {
                    if (mArea.equals(adapter.getItem(x))) {
                        final int position = x;
                        mAreaSpinner.post(new Runnable() {
                            @Override
                            public void run() {
                                mAreaSpinner.setSelection(position, true);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Pushes m_rowItems into the adapter, attaches it once, and installs the scroll listener that
     * pages in more rows.
     */
    private void setAdapterNList(){

        m_adapter.setBusinessList(m_rowItems, true);
        if(mListView.getAdapter() == null){
            mListView.setAdapter(m_adapter);//Finally set up the adapter
        }

        registerForContextMenu(mListView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more when the list is idle with its last row visible and not scrolled to
                // the top. With 20 rows, a last visible position of 19 meets 19 >= 20 - 1.
                int threshold = 1;
                int count = mListView.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mListView.getLastVisiblePosition() >= count
                            - threshold && mListView.getFirstVisiblePosition() != 0) {
                        // Paging runs only while a continuation key exists.
                        if(mLastEvaluatedKey !=null){
                            new LoadMoreDataTask().execute();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                Log.d("TAG", "" + firstVisibleItem);

            }
        });

        m_adapter.notifyDataSetChanged();

    }

    /**
     * Appends the next page in the background, then rebuilds the adapter and keeps the reading
     * position.
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressSpinner.showProgressDialog(this,BusinessListFragment.this.getActivity(),true);

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Passing true lets createBusinessRowItemsFromResults treat these as extra rows for
            // the existing list.
            findSelectedBusiness(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // We need to restore the previously visible index and position
            int currentPosition = mListView.getLastVisiblePosition();
            //Check here if there is business
            if(m_rowItems !=null && m_rowItems.size()!=0 && getContext() != null) {
                //Refresh here the list
                m_adapter.setBusinessList(m_rowItems,false);
                // The adapter is set again after its list is replaced, which resets the list, so
                // the position is restored next.
                mListView.setAdapter(m_adapter);
                // Puts the row that was last visible at the top. For example, if row 19 was last
                // on screen, it becomes the first row shown.
                mListView.setSelectionFromTop(currentPosition, 0);

            }
            ProgressSpinner.dismissProgressDialog();
        }
    }

    /**
     * Replaces the rows with a fresh fetch, shows the list or a no-data message, and makes sure
     * the city list exists.
     */
    public class DynamoDataRetriever extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params) {
            //Populate the list here.
            m_rowItems =new ArrayList<>();
            // Both lists start empty before each fetch, so every run shows only its own results.
            m_rowBusinessId =new ArrayList<>();
            findSelectedBusiness(false);
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressSpinner.showProgressDialog(this,BusinessListFragment.this.getActivity(),true);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // && binds tighter than ||, so this runs when m_rowItems is null, or when it is empty
            // and a context exists.
            if(m_rowItems ==null||m_rowItems.size()==0 && getContext() != null){
                m_adapter.setBusinessList(new ArrayList<Business>(),true);
                mListView.setAdapter(m_adapter);//Finally set up the adapter
                // The no-data message cannot be tapped, unlike the settings and refresh messages
                // elsewhere.
                if(messageTextView.getVisibility() == View.GONE) {
                    messageTextView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                messageTextView.setText(getString(R.string.message_no_data_available));
                messageTextView.setClickable(false);
                messageTextView.setOnClickListener(null);
            }
            // Rows were found, so any message is hidden and setAdapterNList shows the rows.
            if(m_rowItems !=null && m_rowItems.size() !=0 && getContext() != null) {
                if (messageTextView.getVisibility() != View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                    messageTextView.setVisibility(View.GONE);
                    messageTextView.setClickable(false);
                    messageTextView.setOnClickListener(null);
                }
                setAdapterNList();
            }
            ProgressSpinner.dismissProgressDialog();
            // Cached cities fill an empty spinner directly. With no cache and a network
            // connection, they are fetched from the server.
            if (VehicloUtils.getCities().size() > 0 && ( mCitySpinner.getAdapter() ==null||mCitySpinner.getAdapter().getCount() ==0)) {
                setmCitySpinner();
            }else if(VehicloUtils.isNetworkConnected(getActivity()) && ( mCitySpinner.getAdapter() ==null||mCitySpinner.getAdapter().getCount() ==0)){
                new FetchValuesFromDB().execute("findCities");
            }
        }
    }

    /**
     * Fetches cities or areas for the fixed country and state in the background and caches them
     * through VehicloUtils. Its single parameter selects "findCities" or "findAreas".
     */
    class FetchValuesFromDB extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                String[] userValues = VehicloUtils.getUserValues();
                if (userValues != null) {
                    AdminMgmt adminMgmt=new AdminMgmt();
                    // The cached city list is cleared and refilled only when the server returns a
                    // list, so a failed fetch leaves the old list in place.
                    if(params[0].equalsIgnoreCase("findCities")) {
                        if ((mCountryName != null && mCountryName.length() > 0) && (mStateName != null && mStateName.length() > 0)) {
                            List<String> cities = adminMgmt.fetchCities(userValues[0], userValues[1], userValues[2], mCountryName, mStateName);
                            if (cities != null) {
                                VehicloUtils.getCities().clear();
                                Collections.sort(cities);//Sort the Array
                                // After sorting, the prompt goes first. For example, fetched
                                // cities B and A become the prompt, A, B.
                                cities.add(0, getString(R.string.selectCity));
                                VehicloUtils.getCities().addAll(cities);
                            }
                        }
                    }else if(params[0].equalsIgnoreCase("findAreas")){
                        if ((mCountryName != null && mCountryName.length() > 0) && (mStateName != null && mStateName.length() > 0)&&
                                (mCity != null && mCity.length() > 0)) {
                            // Areas are fetched for the city held in mCity when the task runs.
                            List<String> areas=adminMgmt.fetchAreas(userValues[0], userValues[1], userValues[2], mCountryName, mStateName, mCity);
                            if(areas !=null) {
                                Collections.sort(areas);//Sort areas only.
                                areas.add(0, getString(R.string.selectArea));
                                // An existing cached list for the city is appended to. Otherwise
                                // the fetched list is stored for it.
                                if(VehicloUtils.getAreas().containsKey(mCity)){
                                    VehicloUtils.getAreas().get(mCity).addAll(areas);
                                }else{
                                    VehicloUtils.getAreas().put(mCity,areas);
                                }
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            ProgressSpinner.showProgressDialog(this,BusinessListFragment.this.getActivity(),true);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the UI thread, an empty city spinner is filled. The area spinner is
            // refreshed from the cache on every run.
            if( mCitySpinner.getAdapter() ==null||mCitySpinner.getAdapter().getCount() ==0){
                setmCitySpinner();
            }
            setmAreaSpinner();
            ProgressSpinner.dismissProgressDialog();
        }
    }
}
