/*
 * Shows a business's job cards for the "My Jobs" feature in a list that can be narrowed by a
 * today/future/past toggle, by free text, or by a search on vehicle registration and owner
 * contact. onViewCreated wires the views, then either reuses rows the fragment already holds or
 * starts JobCardDataRetriever, whose background step fills m_rowItems through findJobCards and
 * whose UI step hands them to the adapter through setAdapterNList. setAdapterNList installs a
 * scroll listener that starts LoadMoreDataTask at the list's end, and replays the stored date
 * filter by posting a click on the matching toggle. Long-press items open vehicle history, a
 * delivery signature, or a phone call gated by a runtime permission check, and adding a job goes
 * through a vehicle search dialog to a new job card screen.
 */
package com.tallevel.vehiclo.fragments.business;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.brivofen.vehiclo.client.JobCardMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.adapters.common.jobcard.JobCardListViewAdapter;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.fragments.client.BusinessListFragment;
import com.tallevel.vehiclo.fragments.common.VehicleSearchDialog;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.SignatureFragment;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloAnimation;
import com.tallevel.vehiclo.util.VehicloAppConstants;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for all toggles and buttons it wires, and as the VehicleSearchDialog
 * listener, so the dialog's chosen vehicle arrives in onDialogPositiveClick.
 */
public class BusinessJobListFragment extends VehicloFragmentBase implements View.OnClickListener, VehicleSearchDialog.VehicleSearchDialogListener{
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";

    private TextView messageTextView = null;
    /**
     * Rows shown in the list. JobCardDataRetriever replaces this list in the background,
     * LoadMoreDataTask adds to it, and updateList appends single cards. Because it is an instance
     * field, it outlives the view when the fragment sits on the back stack, which lets
     * onViewCreated skip a fetch.
     */
    private List<JobCard> m_rowItems = null;
    /**
     * Ids kept alongside m_rowItems and passed with it to
     * VehicloUtils.createJobCardRowItemsFromResults. It is reset together with m_rowItems before
     * each full fetch.
     */
    private List<String> m_rowJobCardIds = null;
    /**
     * Paging key passed to both fetch calls. A search resets it to null so results start from the
     * first page, and the scroll listener starts a load-more only while it is non-null.
     */
    private Map<String, AttributeValue> mLastEvaluatedKey = null;
    private IdentityManager mIdentityManager;
    /**
     * Static, so the last chosen date filter is shared by every instance in the process and
     * becomes the default for the next one. A filter saved in the instance state takes priority
     * when the view is rebuilt.
     */
    private static String mSelectedFilter = "TODAY";
    /**
     * Static and overwritten from the arguments in each onViewCreated, so it always holds the
     * feature of the instance whose view was created most recently. findJobCards fetches only when
     * it equals "My Jobs".
     */
    private static String vehicloFeatureName = "";
    private Button mSearchTV;
    private ToggleButton mPastSwitch;
    private ToggleButton mFutureSwitch;
    private ToggleButton mTodaySwitch;
    private Button mAddNewJob;
    private TextView mHeaderView;

    private JobCardListViewAdapter m_adapter = null;
    private ListView mListView = null;
    private  RelativeLayout mSearchFrame;
    private EditText mVehRegTV;
    private EditText mOwnerContact;
    private TextInputLayout mVehRegTVTIL;
    private TextInputLayout mOwnerContactTIL;
    /**
     * Set by a successful apply-search and never cleared in this class. Once set, every later
     * fetch, including load-more, uses the registration and contact search instead of the business
     * appointments.
     */
    private boolean mApplySearch;
    private String mVehRegNumberValue;
    private String mOwnerContactValue;
    private LinearLayout mSearchLayout;
    private EditText mSearchFilter;
    private JobCard mSelectedJobCard;
    /**
     * Records which context action started the permission flow in checkPermissions.
     */
    private String mContextAction = null;
    /**
     * Bundle key under which onSaveInstanceState stores the adapter's date filter and
     * onViewCreated reads it back.
     */
    private String VEHICLO_FILTER_BY = "VEHICLO_FILTER_BY";

    public BusinessJobListFragment() {
        // Required empty public constructor
    }

    /**
     * The feature name travels in the arguments so it survives the fragment being recreated.
     * onViewCreated reads it back for the title and to decide whether to load job cards.
     */
    public static BusinessJobListFragment newInstance(String vehicloFeatureName) {
        BusinessJobListFragment fragment = new BusinessJobListFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_VEHICLO_FEATURE_NAME, vehicloFeatureName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_business_job_list, container, false);
        // The identity manager supplies the signed-in business for new job cards and searches, and
        // tells whether the signed-in identity is a plain user, which hides the context menu and
        // its actions.
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VehicloUtils vehicloUtils = new VehicloUtils();
        // getArguments() is read without a null check, so the fragment must be created through
        // newInstance.
        vehicloFeatureName = getArguments().getString(ARGUMENT_VEHICLO_FEATURE_NAME);
        // The header is looked up in the activity, not in this fragment's layout, and the adapter,
        // snackbars and header text all use that shared view.
        mHeaderView = (TextView)getActivity().findViewById(R.id.fragment_highlight);
        mListView = (ListView) view.findViewById(R.id.service_booking_list);
        messageTextView = (TextView)view.findViewById(R.id.text_message_view);
        mSearchLayout = (LinearLayout)view.findViewById(R.id.search_service_layout);
        mSearchFilter = (EditText)view.findViewById(R.id.searchFilter);
        mAddNewJob = (Button)view.findViewById(R.id.addNewJob);
        mSearchTV = (Button)view.findViewById(R.id.searchTV);
        // The adapter starts empty. Rows reach it only through setJobCardList, from
        // setAdapterNList or the two tasks.
        m_adapter = new JobCardListViewAdapter(this.getContext(), new ArrayList<JobCard>(), (AppCompatActivity)getActivity(), vehicloFeatureName, mHeaderView);

        mSearchFrame = (RelativeLayout)view.findViewById(R.id.searchFrame);
        Button applySearch = (Button)view.findViewById(R.id.applySearch);
        mVehRegTV = (EditText)mSearchFrame.findViewById(R.id.vehRegNumber);
        mOwnerContact = (EditText)mSearchFrame.findViewById(R.id.vehOwnerContact);
        mVehRegTVTIL = (TextInputLayout)mSearchFrame.findViewById(R.id.vehRegTIL);
        mOwnerContactTIL = (TextInputLayout)mSearchFrame.findViewById(R.id.contactTIL);

        mTodaySwitch = (ToggleButton)view.findViewById(R.id.toggle_today);
        mFutureSwitch = (ToggleButton)view.findViewById(R.id.toggle_future);
        mPastSwitch = (ToggleButton)view.findViewById(R.id.toggle_past);
        // Today is checked by default here. setAdapterNList later posts a click on the toggle that
        // matches the adapter's filter, which corrects the checked states once rows are shown.
        mTodaySwitch.setChecked(true);
        m_adapter.setFilterByDate(mSelectedFilter);
        // A filter saved before the view was rebuilt, for example after rotation, overrides the
        // static default set on the previous line.
        if(savedInstanceState != null && savedInstanceState.getString(VEHICLO_FILTER_BY) != null) {
            m_adapter.setFilterByDate(savedInstanceState.getString(VEHICLO_FILTER_BY));
        }
        mFutureSwitch.setChecked(false);
        mPastSwitch.setChecked(false);
        mTodaySwitch.setOnClickListener(this);
        mFutureSwitch.setOnClickListener(this);
        mPastSwitch.setOnClickListener(this);
        mAddNewJob.setOnClickListener(this);
        mHeaderView.setText(getString(R.string.optionTextOL));
        mSearchTV.setOnClickListener(this);
        applySearch.setOnClickListener(this);
        // Attach the text watcher only after m_adapter exists, because every text change calls
        // m_adapter.filter.
        setSearchTxtListener();

        VehicloConfiguration.VehicloFeature vehicloFeature = VehicloConfiguration.getFeatureByName(vehicloFeatureName,getContext());
        // Each new view starts outside search mode with empty search values, even when the
        // fragment instance is reused.
        mApplySearch = false;
        mVehRegNumberValue = null;
        mOwnerContactValue = null;
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(vehicloFeature.titleResId);
        }
        // When offline, the list is swapped for the message view, and a tap on it opens the system
        // settings screen. This happens only if the message is currently hidden, so a message that
        // is already showing keeps its text and listener.
        if(!vehicloUtils.isNetworkConnected(getActivity())
                ){
            if (messageTextView != null && messageTextView.getVisibility() == View.GONE) {
                messageTextView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                messageTextView.setClickable(true);
                messageTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        getActivity().startActivity(intent);
                    }
                });
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
            messageTextView.setOnClickListener(null);
        }
        // Data loads only for the "My Jobs" feature. Rows kept from an earlier view are shown
        // directly, otherwise a background fetch starts. The fetch runs even when offline, and
        // then findBusinessAppointment or findUserVehJobs returns null and the empty-list message
        // replaces the offline one.
        if(vehicloFeatureName.equals("My Jobs")) {
            if( m_rowItems != null && m_rowItems.size() != 0 ) {
                setAdapterNList();
            } else {
                new JobCardDataRetriever().execute();
            }
        }
        mListView.setBackgroundColor(Color.WHITE);
        setHasOptionsMenu(true);
    }

    /**
     * Every edit, including the setText("") calls made by the toggles and menu actions, reaches
     * afterTextChanged. The text is lowercased with the default locale before it goes to the
     * adapter, so "AB12" and "ab12" filter the same way.
     */
    private void setSearchTxtListener() {
        mSearchFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = mSearchFilter.getText().toString()
                        .toLowerCase(Locale.getDefault());
                m_adapter.filter(text);
            }
        });
    }

    /**
     * The target visibility picks the animation: GONE slides the search layout up, anything else
     * slides it down. The value is passed on for the animation helper to apply.
     */
    private void showhideFilterLayout(int setVisibility) {
        if(setVisibility == View.GONE) {
            VehicloAnimation.slide_up(getContext(),mSearchLayout, setVisibility);
        } else {
            VehicloAnimation.slide_down(getContext(),mSearchLayout, setVisibility);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchTV :
                // Toggles the search panel. isShown is true only when the layout and all its
                // ancestors are visible.
                showhideFilterLayout(( mSearchLayout.isShown() ? View.GONE : View.VISIBLE));
                break;

            // Apply-search needs both fields filled. Spaces are stripped, and the registration is
            // also uppercased, so " ab 12 cd " becomes "AB12CD" and a contact "98 765 43210"
            // becomes "9876543210". The first empty field gets an error and the method returns
            // without fetching. Otherwise the panel is toggled closed and JobCardDataRetriever
            // fetches through findUserVehJobs, because mApplySearch is now true.
            case R.id.applySearch : {
                mApplySearch = true;
                // Clearing the paging key makes the search fetch start from the first page instead
                // of continuing an earlier result.
                mLastEvaluatedKey = null;
                if(mVehRegTV.getText() != null) {
                    mVehRegNumberValue = mVehRegTV.getText().toString();
                    if(mVehRegNumberValue != null){
                        mVehRegNumberValue = mVehRegNumberValue.trim().replace(" ","").toUpperCase();
                    }
                }
                if(mOwnerContact.getText() != null) {
                    mOwnerContactValue = mOwnerContact.getText().toString();
                    if(mOwnerContactValue != null) {
                        mOwnerContactValue = mOwnerContactValue.trim().replace(" ","");
                    }
                }
                if(mVehRegNumberValue == null || mVehRegNumberValue.length() == 0)  {
                    mVehRegTVTIL.setErrorEnabled(true);
                    mVehRegTVTIL.setError(getString(R.string.field_mandatory));
                    return;
                } else {
                    mVehRegTVTIL.setError(null);
                }
                if(mOwnerContactValue == null || mOwnerContactValue.length() == 0)  {
                    mOwnerContactTIL.setErrorEnabled(true);
                    mOwnerContactTIL.setError(getString(R.string.field_mandatory));
                    return;
                } else {
                    mOwnerContactTIL.setError(null);
                }
                showhideFilterLayout(( mSearchLayout.isShown() ? View.GONE : View.VISIBLE));
                new JobCardDataRetriever().execute();
                break;
            }

            // The text filter is cleared before the vehicle search dialog opens. The dialog gets
            // this fragment as target, and its positive choice arrives in onDialogPositiveClick.
            case R.id.addNewJob : {
                //resetting the filter text:
                mSearchFilter.setText("");
                m_adapter.filter("");
                DialogFragment newJobFragment = new VehicleSearchDialog();
                newJobFragment.setTargetFragment(this, 0);
                newJobFragment.show(getFragmentManager(), "Vehicle Search");
            }
            break;

            // Each date toggle works like a radio button: it checks itself, unchecks the other two
            // and clears the text filter, which also resets the adapter's text filter through the
            // watcher. It then stores the choice both in the static default and in the adapter,
            // and applies it. setAdapterNList triggers these same branches with callOnClick.
            case R.id.toggle_today:
                mTodaySwitch.setChecked(true);
                mFutureSwitch.setChecked(false);
                mPastSwitch.setChecked(false);
                //resetting the filter text:
                mSearchFilter.setText("");
                mSelectedFilter = "TODAY";
                m_adapter.setFilterByDate(mSelectedFilter);
                m_adapter.filterByDate(mSelectedFilter);
                break;
            case R.id.toggle_future:
                mTodaySwitch.setChecked(false);
                mFutureSwitch.setChecked(true);
                mPastSwitch.setChecked(false);
                //resetting the filter text:
                mSearchFilter.setText("");
                mSelectedFilter = "FUTURE";
                m_adapter.setFilterByDate(mSelectedFilter);
                m_adapter.filterByDate(mSelectedFilter);
                break;
            case R.id.toggle_past:
                mTodaySwitch.setChecked(false);
                mFutureSwitch.setChecked(false);
                mPastSwitch.setChecked(true);
                //resetting the filter text:
                mSearchFilter.setText("");
                mSelectedFilter = "PAST";
                m_adapter.setFilterByDate(mSelectedFilter);
                m_adapter.filterByDate(mSelectedFilter);
                break;
            default:
                break;
        }
    }

    /**
     * This method is called when the positive button of the dialog is clicked.
     *
     * @param vehicle the vehicle selected in the search dialog
     */
    @Override
    public void onDialogPositiveClick(Vehicle vehicle) {
        // A vehicle with a non-empty type is rejected with an alert when the business's type list
        // does not contain that type. A vehicle with no type skips the check.
        Business business = mIdentityManager.getmBusiness();
        if (vehicle.getVehicleType() != null && vehicle.getVehicleType().length() != 0
                && business.getVehicleTypeList().contains(vehicle.getVehicleType()) == false) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getString(R.string.app_name))
                    .setMessage(R.string.vehicle_type_mismatch)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok_string, null)
                    .show();
            return;
        }
        // The new card starts in "Requested" status, takes the business's id, name and contact,
        // the vehicle's details, and the current time as its appointment date. Its booking id and
        // customer details are not filled here.
        JobCard jobCard = new JobCard();
        jobCard.setStatus("Requested");
        jobCard.setBusinessId(business.getObjectID());
        jobCard.setBusinessName(business.getBusinessName());
        jobCard.setBusinessContact(business.getContact());
        jobCard.setAppointmentDate(Calendar.getInstance().getTimeInMillis());
        jobCard.setVehicleName(vehicle.getVehicleName());
        jobCard.setVehicleType(vehicle.getVehicleType());
        jobCard.setVehicleMake(vehicle.getVehicleMake());
        jobCard.setVehicleRegistration(vehicle.getVehicleRegNumber());
        // JobCardFragment replaces this one in the main container. Because the transaction is
        // added to the back stack, this fragment instance and its m_rowItems survive, and back
        // navigation rebuilds the view through onViewCreated without a new fetch.
        Fragment jobCardFragment = JobCardFragment.newInstance(
                VehicloConfiguration.getFeatureByName(vehicloFeatureName,getContext()).name,jobCard, business,true);
        jobCardFragment.setTargetFragment(this, 0);
        ((AppCompatActivity) getActivity()).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment_container, jobCardFragment, "Booking Activity")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(BusinessJobListFragment.class.getName())
                .commit();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        // Only non-user identities get the context menu. The per-item isUser checks in
        // onContextItemSelected repeat this guard.
        if(!mIdentityManager.isUser()) {
            inflater.inflate(R.menu.business_servicebookings_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        VehicloUtils vehicloUtils = new VehicloUtils();
        // The card is the one at the long-pressed position in menuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The card is read from the adapter, so the position refers to the adapter's current,
        // possibly filtered, contents.
        mSelectedJobCard = m_adapter.getItem(info.position);
        switch (item.getItemId()) {
            case R.id.openCall : {
                if(!mIdentityManager.isUser()){
                    // The text filter is cleared before the call flow starts. The selected card
                    // was already captured in mSelectedJobCard, which callIntent reads later,
                    // possibly after the permission dialog.
                    mSearchFilter.setText("");
                    m_adapter.filter("");
                    // The request code must match the case in onRequestPermissionsResult, which
                    // continues the call once permission is granted.
                    checkPermissions(Manifest.permission.CALL_PHONE, "call this customer now", VehicloAppConstants.CALL_PERMISSION_REQUEST_RESULT, "CALL_USER");
                }
                return false;
            }

            case R.id.viewHistory :
                if(!mIdentityManager.isUser()){
                    //resetting the filter text:
                    mSearchFilter.setText("");
                    m_adapter.filter("");
                    // History needs both a non-blank registration and a non-blank customer
                    // contact. Otherwise a snackbar reports the card as incomplete and nothing
                    // else changes.
                    if(mSelectedJobCard.getVehicleRegistration() != null && mSelectedJobCard.getCustomerContact() != null
                            && mSelectedJobCard.getVehicleRegistration().trim().length() > 0
                            && mSelectedJobCard.getCustomerContact().trim().length() > 0) {
                        // Passing an empty filter to the adapter's filterByDate, which matches
                        // none of the toggle cases in setAdapterNList, happens before the list is
                        // left for the history screen.
                        m_adapter.filterByDate("");
                        Fragment vehicleHistoryFragment = VehicleHistoryListFragment.newInstance(mSelectedJobCard.getVehicleRegistration(),mSelectedJobCard.getBusinessId());
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_fragment_container, vehicleHistoryFragment, "Vehicle History").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .addToBackStack(BusinessListFragment.class.getName())
                                .commit();
                    } else {
                        Snackbar.make(mHeaderView, getString(R.string.incomplete_jobcard_form), Snackbar.LENGTH_LONG).show();
                    }
                }
                return false;

            case R.id.viewSignature :
                // A signature exists only for cards with status "Delivered" or "Delivered-Garage".
                // getStatus() is dereferenced directly, so a card with no status cannot reach the
                // else branch.
                if (mSelectedJobCard.getStatus().equals("Delivered") || mSelectedJobCard.getStatus().equals("Delivered-Garage")) {
                    SignatureFragment signaturePadFragment = new SignatureFragment();
                    signaturePadFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putBoolean("enableEdit",false);
                    // The id is built as a path, "jobcard/" + business id + "/" + year of the
                    // appointment + "/" + booking id. A card with business id B1 and booking id K9
                    // gives "jobcard/B1/<year>/K9". The pad opens read-only because enableEdit is
                    // false.
                    fragmentArgs.putString("jobcardId",
                            "jobcard/" + mSelectedJobCard.getBusinessId() + "/"
                                    + vehicloUtils.getYear(mSelectedJobCard.getAppointmentDate()) + "/"
                                    + mSelectedJobCard.getBookingId());
                    signaturePadFragment.setArguments(fragmentArgs);
                    signaturePadFragment.setTargetFragment(this, 0);
                    signaturePadFragment.show(getActivity().getSupportFragmentManager(), SignatureFragment.class.getName());
                } else {
                    Snackbar.make(mHeaderView, getString(R.string.no_delivery_note), Snackbar.LENGTH_LONG).show();
                }
                return false;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The customer's contact becomes a tel: URI, with a plus added when it has none.
     * "919876543210" becomes "tel:+919876543210", and "+441234567890" becomes "tel:+441234567890".
     * A null or empty contact shows a toast instead.
     */
    private void callIntent() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        String ownerContact = mSelectedJobCard.getCustomerContact();
        if (ownerContact != null && !ownerContact.trim().isEmpty()) {
            if (!ownerContact.startsWith("+")) {
                ownerContact = "tel:+" + ownerContact;
            } else {
                ownerContact = "tel:" + ownerContact;
            }
        }
        if (ownerContact != null && !ownerContact.isEmpty()) {
            intent.setData(Uri.parse(ownerContact));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without the CALL_PHONE permission the method returns silently. This is why
            // onRequestPermissionsResult may call it even after an empty result.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The call starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
            // set above.
            getActivity().getApplicationContext().startActivity(intent);
        } else {
            Toast.makeText(this.getContext().getApplicationContext(),
                    getResources().getString(R.string.no_call_details),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * addPermission fills permissionsList and returns a flag. A false result adds append_message
     * to the rationale. With a non-empty list, permission is requested, after an OK/Cancel
     * rationale dialog when a rationale was added. With an empty list the call starts at once.
     */
    private void checkPermissions(String permission, String append_message, int requestCode, String contextAction) {
        List<String> permissionsNeeded = new ArrayList<String>();
        VehicloUtils vehicloUtils = new VehicloUtils();
        List<String> permissionsList = new ArrayList<String>();
        mContextAction = contextAction;
        if (!vehicloUtils.addPermission(getActivity(), permissionsList, permission))
            permissionsNeeded.add(append_message);

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = getString(R.string.rationale_prefix) + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                vehicloUtils.showMessageOKCancel(getActivity(), message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Permission is requested only when the user presses OK. Cancel
                                // leaves the flow without a result callback.
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        requestCode);
                            }
                        });
                return;
            }
            // requestPermissions is the fragment's own method, so the result comes back to this
            // fragment's onRequestPermissionsResult with the same request code.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    requestCode);
            return;
        }

        // The null check covers a fragment that is no longer attached, since callIntent needs the
        // activity and resources.
        if( getContext() != null ) {
            callIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case VehicloAppConstants.CALL_PERMISSION_REQUEST_RESULT: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // The seed is PERMISSION_GRANTED, so an empty result (a cancelled request)
                // still reaches callIntent. callIntent then checks the permission itself and
                // stops.
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                // Actual results overwrite the seeded value. A denied CALL_PHONE therefore shows
                // the denial toast instead of calling.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    callIntent();
                } else {
                    Toast.makeText(getActivity(), R.string.call_permission_denied, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Loads the first page of results. Its background step swaps in fresh lists before fetching,
     * so earlier rows are dropped, and its UI step either shows the empty-data message or shows
     * the rows through setAdapterNList.
     */
    public class JobCardDataRetriever extends AsyncTask<Void,Void,Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // New lists are created here instead of being cleared in place, and findJobCards fills
            // these new instances.
            m_rowItems = new ArrayList<JobCard>();
            m_rowJobCardIds = new ArrayList<>();
            findJobCards(false);
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is tied to this task and dismissed in onPostExecute on both the empty
            // and the non-empty path.
            ProgressSpinner.showProgressDialog(this, getActivity(), true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // No rows, or a null list, clears the adapter, attaches it if needed, and replaces the
            // list with a non-clickable "no job data" message. When the fragment is detached and
            // the list is merely empty, this branch is skipped.
            if(m_rowItems == null || (m_rowItems.size() == 0 && getContext() != null) ) {
                m_adapter.setJobCardList(new ArrayList<JobCard>(), true);
                if( m_adapter != null && mListView.getAdapter() == null) {
                    mListView.setAdapter(m_adapter);
                }
                if (messageTextView.getVisibility() == View.GONE) {
                    messageTextView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                messageTextView.setText(getString(R.string.message_no_job_data_available));
                messageTextView.setClickable(false);
                messageTextView.setOnClickListener(null);
            }
            // The message view is hidden only if it was showing, then the rows go to the adapter.
            // setAdapterNList also re-applies the date toggle and the scroll listener.
            if (m_rowItems != null && m_rowItems.size() != 0 && getContext() != null) {
                if (messageTextView.getVisibility() != View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                    messageTextView.setVisibility(View.GONE);
                    messageTextView.setClickable(false);
                    messageTextView.setOnClickListener(null);
                }
                setAdapterNList();
            }
            ProgressSpinner.dismissProgressDialog();
        }
    }
    /**
     * Only the "My Jobs" feature fetches anything. For any other feature the row lists stay as
     * they were.
     */
    public void findJobCards(boolean isLoadMore) {
        if (vehicloFeatureName.equals("My Jobs")) {
            findBusinessJobCards(isLoadMore);
        }
    }

    /**
     * Search mode is used only when apply-search succeeded and both values are set. Otherwise the
     * business's appointments are fetched. Results are sorted by appointment date, ascending, so
     * dates 300, 100, 200 end up as 100, 200, 300. They are then added to the row lists, with
     * isLoadMore passed on. A null or empty result leaves the lists unchanged.
     */
    private void findBusinessJobCards(boolean isLoadMore) {
        VehicloUtils vehicloUtils = new VehicloUtils();
        List<JobCard> jobCardSearchResult = null;
        if(mApplySearch && (mVehRegNumberValue != null) && (mOwnerContactValue != null)){
            jobCardSearchResult = findUserVehJobs();
        } else {
            jobCardSearchResult = findBusinessAppointment();
        }
        if (jobCardSearchResult != null && jobCardSearchResult.size() > 0) {
            Collections.sort(jobCardSearchResult, new Comparator<JobCard>() {
                @Override
                public int compare(JobCard s1, JobCard s2) {
                    return s1.getAppointmentDate().compareTo(s2.getAppointmentDate());
                }
            });
            vehicloUtils.createJobCardRowItemsFromResults(jobCardSearchResult, m_rowJobCardIds,m_rowItems, isLoadMore);
        }
    }

    /**
     * Returns null when offline, when no user values are available, or when the fetch throws.
     * findBusinessJobCards treats null like an empty result. The third user value is passed for
     * two parameters in the call below.
     */
    private List<JobCard> findBusinessAppointment() {
        try {
            VehicloUtils vehicloUtils = new VehicloUtils();
            if (!vehicloUtils.isNetworkConnected(getActivity())) {
                return null;
            }
            JobCardMgmt jobCardMgmt = new JobCardMgmt();
            String[] userValues = VehicloUtils.getUserValues();
            if( userValues != null) {
                return jobCardMgmt.fetchAppointments(userValues[0], userValues[1], userValues[2],
                        userValues[2],mLastEvaluatedKey);
            }
        } catch (Exception exception) {
        }
        return  null;
    }

    /**
     * Same flow as findBusinessAppointment, except that it fetches the vehicle history for the
     * searched registration within the signed-in business. The owner contact must be present for
     * this method to be chosen, but it is not passed to the fetch.
     */
    private List<JobCard> findUserVehJobs() {
        try {
            VehicloUtils vehicloUtils = new VehicloUtils();
            if (!vehicloUtils.isNetworkConnected(getActivity())) {
                return null;
            }
            JobCardMgmt jobCardMgmt = new JobCardMgmt();
            String[] userValues = VehicloUtils.getUserValues();
            if( userValues != null) {
                Business business = mIdentityManager.getmBusiness();
                return jobCardMgmt.fetchVehicleHistory(userValues[0], userValues[1], userValues[2],
                        mVehRegNumberValue, business.getObjectID(),mLastEvaluatedKey);
            }
        } catch (Exception exception) {
        }
        return  null;
    }

    /**
     * Updates the List with the new values.
     * @param jobCard the job card to add
     */
    public void updateList(JobCard jobCard) {
        if(m_rowItems == null) {
            m_rowItems = new ArrayList<>();
        }
        m_rowItems.add(jobCard);
        if(messageTextView.getVisibility() != View.GONE) {
            mListView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
            messageTextView.setClickable(false);
            messageTextView.setOnClickListener(null);
        }
        setAdapterNList();
    }

    /**
     * Called on the UI thread after rows change. It hands the rows to the adapter, attaches the
     * adapter once, registers the context menu, and installs a fresh scroll listener that replaces
     * the previous one.
     */
    private void setAdapterNList() {
        m_adapter.setJobCardList(m_rowItems, true);
        if( m_adapter != null && mListView.getAdapter() == null) {
            mListView.setAdapter(m_adapter);
        }
        registerForContextMenu(mListView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                int count = mListView.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A load-more starts only when scrolling stops with the last item visible, the
                    // list scrolled away from the top, and a paging key present. With 20 rows,
                    // positions 12 to 19 visible and a key set, it loads. With every row visible
                    // from position 0, it does not. The text filter is cleared first.
                    if (mListView.getLastVisiblePosition() >= count - 1
                            && mListView.getFirstVisiblePosition() != 0 && mLastEvaluatedKey != null) {
                        if(m_adapter != null) {
                            m_adapter.filter("");
                        }
                        new LoadMoreDataTask().execute();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                Log.d("TAG",""+i);
            }
        });
        // The matching toggle's click is posted, so it runs after the current work on the view's
        // queue, and it goes through onClick to set the checked states and apply the date filter.
        // A filter value other than TODAY, FUTURE or PAST posts nothing.
        switch (m_adapter.getFilterByDate()) {
            case "TODAY":
                mTodaySwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        mTodaySwitch.callOnClick();
                    }
                });
                break;
            case "FUTURE":
                mFutureSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        mFutureSwitch.callOnClick();
                    }
                });
                break;
            case "PAST":
                mPastSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        mPastSwitch.callOnClick();
                    }
                });
                break;
        }
    }

    /**
     * Fetches the next page, with isLoadMore set to true, into the existing row lists. Afterwards
     * the adapter is refreshed and the stored date filter re-applied, and the list scrolls back to
     * the last visible position noted before the refresh, so the reader stays in place.
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressSpinner.showProgressDialog(this, getActivity(), true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            findJobCards(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The position is read before the adapter is refreshed, because the refresh can change
            // which rows are visible.
            int index = mListView.getLastVisiblePosition();

            if (m_rowItems != null && m_rowItems.size() != 0 && getContext() != null) {
                // The adapter gets false here, unlike the full load, which passes true.
                m_adapter.setJobCardList(m_rowItems, false);
                if( m_adapter != null && mListView.getAdapter() == null) {
                    mListView.setAdapter(m_adapter);
                }
                m_adapter.filterByDate(m_adapter.getFilterByDate());
                mListView.setSelectionFromTop(index,0);
            }
            ProgressSpinner.dismissProgressDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(m_adapter != null) {
            // Only the date filter is saved. Search values, the text filter and the rows are not,
            // so a rebuilt view starts outside search mode and, unless the fragment instance is
            // reused, fetches again.
            outState.putString(VEHICLO_FILTER_BY,m_adapter.getFilterByDate());
        }
    }
}
