/*
 * Lists the signed-in user's service bookings (job cards) for the "My Bookings" feature and lets
 * the user act on one through a long-press context menu. Fetching runs in AsyncTasks that fill the
 * shared m_rowItems and m_rowJobCardIds lists off the UI thread and then hand them to
 * JobCardListViewAdapter on the UI thread. A slide-down search panel narrows the query by
 * registration and owner contact, and a text filter narrows the rows already loaded. Scrolling to
 * the end asks for another page keyed by mLastEvaluatedKey. Calling, rebooking, following, viewing
 * the business and viewing the signature all act on the card picked in the context menu.
 */
package com.tallevel.vehiclo.fragments.client;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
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

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.client.JobCardMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.User;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.adapters.common.jobcard.JobCardListViewAdapter;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.SignatureFragment;
import com.tallevel.vehiclo.tasks.FollowBookingTask;
import com.tallevel.vehiclo.tasks.NavigateToBusinessTask;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloAnimation;
import com.tallevel.vehiclo.util.VehicloAppConstants;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment for the bookings screen; it handles both search-panel buttons itself through onClick,
 * and its inner tasks read and write its fields directly.
 */
public class ServiceBookingListFragment extends VehicloFragmentBase implements View.OnClickListener {
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
    /**
     * Static, so every instance shares one value and the last onViewCreated to run decides what
     * findJobCards and the tasks see.
     */
    private static String vehicloFeatureName = "";
    private IdentityManager mIdentityManager;
    private JobCardListViewAdapter m_adapter;
    private ListView mListView;
    private TextView mHeaderView;
    private TextView messageTextView = null;
    /**
     * Rows shown by the adapter; JobCardDataRetriever replaces this list and LoadMoreDataTask adds
     * to it in the background, and a non-empty list lets onViewCreated reuse it instead of
     * fetching again.
     */
    private List<JobCard> m_rowItems = null;
    private List<String> m_rowJobCardIds = null;
    /**
     * Paging key passed to both queries; a new search resets it to null, and the scroll listener
     * starts LoadMoreDataTask only while it is non-null.
     */
    private Map<String, AttributeValue> mLastEvaluatedKey = null;
    private Button mSearchTV;
    private LinearLayout mSearchLayout;
    private EditText mSearchFilter;
    private EditText mVehRegTV;
    private EditText mOwnerContact;
    private String mVehRegNumberValue;
    private String mOwnerContactValue;
    private TextInputLayout mVehRegTVTIL;
    private TextInputLayout mOwnerContactTIL;
    /**
     * Set only by the Apply button; once true, findUserBookings takes the search query whenever
     * both normalized values are non-null.
     */
    private boolean mApplySearch;
    private RelativeLayout mSearchFrame;
    /**
     * Card chosen in the context menu, read later by callIntent and by both FetchBusiness
     * callbacks, so those need a menu selection to have happened first.
     */
    private JobCard mSelectedJobCard;
    private String mContextAction = null;

    /**
     * Factory that passes the feature name through the arguments bundle, where onViewCreated reads
     * it back; a fragment built another way has no arguments, and the getString call there would
     * throw.
     */
    public static ServiceBookingListFragment newInstance(String featureName) {
        ServiceBookingListFragment fragment = new ServiceBookingListFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_VEHICLO_FEATURE_NAME, featureName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_booking_list, container, false);
        // Kept for the context menu, which needs isUser and the logged-in user, and for rebooking,
        // which copies that user's email onto the new card.
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        return view;
    }

    /**
     * Wires the views, resets the search state, sets the action bar title, and shows the list, a
     * cached list, or a prompt to check the network. Only "My Bookings" triggers a load; for any
     * other feature name the adapter stays empty.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VehicloUtils vehicloUtils = new VehicloUtils();
        vehicloFeatureName = getArguments().getString(ARGUMENT_VEHICLO_FEATURE_NAME);
        // The header text view belongs to the hosting activity, not this fragment's layout, so it
        // outlives this view and is shared with the adapter and the tasks that retitle it.
        mHeaderView = (TextView) getActivity().findViewById(R.id.fragment_highlight);

        mListView = (ListView) view.findViewById(R.id.service_booking_list);
        messageTextView = (TextView) view.findViewById(R.id.text_message_view);
        mSearchLayout = (LinearLayout)view.findViewById(R.id.search_service_layout);

        mSearchFilter = (EditText)view.findViewById(R.id.searchFilter);
        mSearchTV = (Button)view.findViewById(R.id.searchTV);
        m_adapter = new JobCardListViewAdapter(getContext(),new ArrayList<JobCard>(), (AppCompatActivity) getActivity(),vehicloFeatureName,mHeaderView);
        mSearchFrame = (RelativeLayout)view.findViewById(R.id.searchFrame);
        Button applySearch = (Button)view.findViewById(R.id.applySearch);
        mVehRegTV = (EditText)mSearchFrame.findViewById(R.id.vehRegNumber);
        mOwnerContact = (EditText)mSearchFrame.findViewById(R.id.vehOwnerContact);
        mVehRegTVTIL = (TextInputLayout) mSearchFrame.findViewById(R.id.vehRegTIL);
        mOwnerContactTIL = (TextInputLayout) mSearchFrame.findViewById(R.id.contactTIL);
        mHeaderView.setText(getString(R.string.optionTextOL));

        // add button action listeners
        mSearchTV.setOnClickListener(this);
        applySearch.setOnClickListener(this);

        // add search text filter listener
        setSearchTxtListener();

        // Configure the title of the action bar for this feature.
        VehicloConfiguration.VehicloFeature vehicloFeature;
        vehicloFeature = VehicloConfiguration.getFeatureByName(vehicloFeatureName, getContext());
        // Reset each time the view is created, so a new view always starts with the unfiltered
        // query until Apply is pressed.
        mApplySearch = false;
        mVehRegNumberValue = null;
        mOwnerContactValue = null;
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setTitle(vehicloFeature.titleResId);
        }

        // check for connectivity. If not available, show no connectivity message.
        if (VehicloUtils.isNetworkConnected(getActivity())) {
            // When online, the list is shown and the message view loses any Settings handler left
            // over from an offline start.
            mListView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
            messageTextView.setOnClickListener(null);
        } else {
            // The offline branch changes things only while the message is hidden; when it is
            // already visible, the views and any click handler are left alone.
            if (messageTextView != null && messageTextView.getVisibility() == View.GONE) {
                messageTextView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                messageTextView.setClickable(true);
                // While offline, tapping the message opens the device Settings screen so the user
                // can turn on a connection.
                messageTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //move to settings
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        getActivity().startActivity(intent);
                    }
                });

            }
        }
        if (vehicloFeatureName.equals("My Bookings")) {
            // A non-empty cached list, for example after coming back from the back stack with this
            // instance, is shown again without a new network query.
            if (m_rowItems != null && m_rowItems.size() != 0) {
                setAdapterNList();
            } else {
                new JobCardDataRetriever().execute();
            }
        }

        // register for context menu
        if (mListView != null && mListView.getVisibility() != View.GONE) {
            // The context menu is registered only while the list is visible, so offline no
            // long-press menu appears until setAdapterNList registers it after a successful load.
            registerForContextMenu(mListView);
        }
        // Attached here so the list has an adapter even before any load finishes; the tasks set it
        // again once rows arrive.
        mListView.setAdapter(m_adapter);
        mListView.setBackgroundColor(Color.WHITE);

        setHasOptionsMenu(true);
    }

    /**
     * Filters the loaded rows live on every edit, lower-casing with the default locale so the
     * adapter gets text in one case; an empty box passes "" to the adapter.
     */
    private void setSearchTxtListener() {
        mSearchFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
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
     * GONE slides the search panel up and out of view; any other visibility slides it down into
     * view.
     */
    private void showhideFilterLayout(int visibility) {

        if (visibility ==  View.GONE) {
            VehicloAnimation.slide_up(getContext(), mSearchLayout, visibility);
        } else {
            VehicloAnimation.slide_down(getContext(), mSearchLayout, visibility);
        }

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.searchTV:
                // The search button toggles the panel: hidden becomes visible and shown becomes
                // hidden.
                showhideFilterLayout(mSearchLayout.isShown() ? View.GONE : View.VISIBLE);
                break;

            // Apply builds a fresh search. Setting the key to null makes the query start from the
            // first page. Both inputs are normalized before validation, and an invalid input
            // returns early with the panel left open.
            case R.id.applySearch:
                mApplySearch = true;
                // apply search
                mLastEvaluatedKey = null;
                if (mVehRegTV.getText() != null) {
                    mVehRegNumberValue = mVehRegTV.getText().toString();
                    if (mVehRegNumberValue != null) {
                        // Example: " ka 01 ab 1234 " becomes "KA01AB1234", because trim strips the
                        // ends, replace drops the inner spaces and toUpperCase capitalizes.
                        mVehRegNumberValue = mVehRegNumberValue.trim().replace(" ", "").toUpperCase();
                    }
                }

                if (mOwnerContact.getText() != null) {
                    mOwnerContactValue = mOwnerContact.getText().toString();
                    if (mOwnerContactValue != null) {
                        // Contact is trimmed and stripped of spaces but keeps its case, so " 98
                        // 765 " becomes "98765".
                        mOwnerContactValue = mOwnerContactValue.trim().replace(" ", "");
                    }
                }

                // validate if both fields are valid.
                if (mVehRegNumberValue == null || mVehRegNumberValue.length() == 0) {
                    // set error message
                    mVehRegTVTIL.setErrorEnabled(true);
                    // The registration is checked first, so with both fields empty only the
                    // registration error appears until it is filled.
                    mVehRegTVTIL.setError(getString(R.string.field_mandatory));
                    return;
                } else {
                    mVehRegTVTIL.setError(null);
                }

                // Once both checks pass, the panel is toggled closed and JobCardDataRetriever runs
                // the search; mApplySearch is already true, so later paging keeps using the search
                // query.
                if (mOwnerContactValue == null || mOwnerContactValue.length() == 0) {
                    // set error message
                    mOwnerContactTIL.setErrorEnabled(true);
                    mOwnerContactTIL.setError(getString(R.string.field_mandatory));
                    return;
                } else {
                    mOwnerContactTIL.setError(null);
                }

                // animate up
                showhideFilterLayout(mSearchLayout.isShown() ? View.GONE : View.VISIBLE);

                // do search API operation
                new JobCardDataRetriever().execute();
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        // The menu is inflated only for an identity that isUser reports as a user; for others the
        // long press shows no items.
        if ( mIdentityManager.isUser() ) {
            inflater.inflate(R.menu.user_servicebookings_context_menu,
                    menu);
        }
    }

    /**
     * Resolves the long-pressed card first, then runs the chosen action. Handled actions return
     * false and unknown ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        VehicloUtils vUtils = new VehicloUtils();
        // The card is the one at the long-pressed position in menuInfo.
        mSelectedJobCard = m_adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);

        // mSelectedJobCard is already fixed from the pressed position, so clearing the text filter
        // in the cases below does not change which card the action uses.
        switch (item.getItemId()) {
            case R.id.openCall:
                //call business owner
                mSearchFilter.setText("");
                m_adapter.filter("");
                // Goes through checkPermissions, which either calls at once when CALL_PHONE is
                // already held or asks first and calls from onRequestPermissionsResult.
                checkPermissions(Manifest.permission.CALL_PHONE, "call this business now", VehicloAppConstants.CALL_PERMISSION_REQUEST_RESULT, "CALL_BUSINESS");
                break;
            case R.id.rebookNow:
                // Rebooking needs both an identity provider and a logged-in user; if either is
                // missing, nothing happens and no message is shown.
                if(mIdentityManager.getCurrentIdentityProvider() != null) {
                    if (mIdentityManager.getmLoggedInUser() != null) {
                        mSearchFilter.setText("");
                        m_adapter.filter("");

                        User loggedUser = mIdentityManager.getmLoggedInUser();
                        mHeaderView.setText(getString(R.string.job_card_info));
                        // rebook the service.
                        new FetchBusiness(loggedUser).execute();
                    }
                }
                break;
            case R.id.followBooking:
                // Following needs a connection; offline, a short Snackbar is shown instead of
                // starting the task.
                if (VehicloUtils.isNetworkConnected(getActivity())) {
                    new FollowBookingTask(getActivity(), mSelectedJobCard).execute();
                } else {
                    Snackbar.make(mListView, getString(R.string.message_unable_to_update_account), Snackbar.LENGTH_SHORT)
                            .setAction("", null).show();
                }
                break;
            case R.id.viewBusiness:
                mSearchFilter.setText("");
                m_adapter.filter("");
                // Opens the business screen for the selected card's business id, with the shared
                // header and feature name passed along.
                new NavigateToBusinessTask((AppCompatActivity) ServiceBookingListFragment.this.getActivity(),
                        mSelectedJobCard.getBusinessId(),
                        mHeaderView, vehicloFeatureName).execute();
                break;
            case R.id.viewSignature:
                // A signature is shown only for the two delivered statuses; any other status gets
                // a long Snackbar.
                if(mSelectedJobCard.getStatus().equals("Delivered") ||
                        mSelectedJobCard.getStatus().equals("Delivered-Garage")) {
                    SignatureFragment signatureFragment  = new SignatureFragment();
                    signatureFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
                    Bundle args = new Bundle();
                    args.putBoolean("enableEdit", false);
                    // Builds a slash-separated key from the business id, the year taken from the
                    // appointment date, and the booking id, for example "jobcard/B7/<year>/K42".
                    args.putString("jobcardId",
                            "jobcard" + "/" + mSelectedJobCard.getBusinessId() + "/" +
                                    vUtils.getYear(mSelectedJobCard.getAppointmentDate()) + "/" +
                                    mSelectedJobCard.getBookingId());
                    signatureFragment.setArguments(args);
                    signatureFragment.setTargetFragment(this, 0);
                    signatureFragment.show(getActivity().getSupportFragmentManager(), SignatureFragment.class.getName());
                } else {
                    Snackbar.make(mHeaderView, getString(R.string.no_delivery_note), Snackbar.LENGTH_LONG).show();
                }
                break;
            default :
                return super.onContextItemSelected(item);

        }
        return false;
    }

    /**
     * Places a phone call to the selected card's business contact by adding the "tel:" prefix. A
     * null or empty contact shows a toast instead. The intent is started from the application
     * context, which is why FLAG_ACTIVITY_NEW_TASK is set.
     */
    private void callIntent() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        String phone = mSelectedJobCard.getBusinessContact();
        if (phone != null && !phone.trim().isEmpty()) {
            phone = "tel:" + phone;
        }
        if (phone == null || phone.isEmpty()) {
            Toast.makeText(
                    getContext().getApplicationContext(),
                    getResources().getString(R.string.no_call_details), Toast.LENGTH_SHORT).show();
        } else {
            callIntent.setData(Uri.parse(phone));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().getApplicationContext().startActivity(callIntent);
        }
    }

    /**
     * Records the action, then asks VehicloUtils.addPermission whether the permission must be
     * requested. permissionsList collects what to request and permissionsNeeded collects rationale
     * phrases. With nothing to request, the call goes through straight away as long as the
     * fragment is still attached.
     */
    private void checkPermissions(String permission, String message, int requestCode, String contextAction) {
        final List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();
        VehicloUtils vUtils = new VehicloUtils();
        mContextAction = contextAction;

        // When addPermission returns false, the caller's phrase, such as "call this business now",
        // is queued for the rationale dialog.
        if (!vUtils.addPermission(getActivity(), permissionsList, permission))
            permissionsNeeded.add(message);

        // A rationale dialog comes first whenever a phrase was queued; the request is made only
        // when the user taps OK in it.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String msg = getString(R.string.rationale_prefix) + permissionsNeeded.get(0);

                // Joins any further phrases with ", " after the prefix; with the single phrase
                // passed here the loop does not run.
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    msg = msg + ", " + permissionsNeeded.get(i);

                vUtils.showMessageOKCancel(getActivity(), msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissionsList.toArray(new String[permissionsList
                                        .size()]),
                                requestCode);
                    }
                });

            } else {
                // Without a rationale the request is made straight away, and the result returns
                // through onRequestPermissionsResult with the same request code.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        requestCode);

            }
        } else if (getContext() != null) {
            callIntent();
        }
    }

    /**
     * Handles the call permission result and places the call when CALL_PHONE ends up granted;
     * other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {

            case VehicloAppConstants.CALL_PERMISSION_REQUEST_RESULT: {

                // CALL_PHONE is preset to granted and then overwritten by each returned pair, so
                // only a returned denial for it leads to the denial toast; an empty result array
                // leaves the preset and the call goes ahead.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                // Initial.

                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check for CALL_PHONE

                if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    callIntent();

                } else {
                    Toast.makeText(getActivity(), R.string.call_permission_denied, Toast.LENGTH_SHORT).show();
                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
    /**
     * Single entry point for both loading tasks; appendData is false for a fresh load and true for
     * paging. Only "My Bookings" is handled, so any other feature name loads nothing.
     */
    public void findJobCards(boolean appendData) {
        if (vehicloFeatureName.equals("My Bookings")) {
            findUserBookings(appendData);
        }
    }

    /**
     * Runs on the task's background thread. It picks the search or the plain query, sorts a
     * non-empty result by vehicle registration, and passes it with both shared lists and the
     * append flag to createJobCardRowItemsFromResults.
     */
    private void findUserBookings(boolean appendData) {
        VehicloUtils vUtils = new VehicloUtils();
        List<JobCard> results = null;

        // The search query needs the Apply flag and both normalized values; otherwise every
        // booking for the user is queried.
        if (mApplySearch && mVehRegNumberValue != null && mOwnerContactValue != null) {
            results = findUserVehJobs();
        } else {
            results = findUserJobs();
        }

        // A null or empty result leaves the shared lists untouched. The comparator expects every
        // card to have a registration to compare.
        if (results != null && results.size() > 0) {
            // sort the list based on vehicle registration
            Collections.sort(results, new Comparator<JobCard>() {
                public int compare(JobCard p1, JobCard p2) {
                    return p1.getVehicleRegistration().compareTo(p2.getVehicleRegistration());
                }
            });
            vUtils.createJobCardRowItemsFromResults(results, m_rowJobCardIds, m_rowItems, appendData);
        }
    }

    /**
     * Plain query for all of the user's vehicle job cards from the current paging key. It returns
     * null when offline, when getUserValues gives null, or when the call throws, in which case the
     * stack trace is printed.
     */
    private List<JobCard> findUserJobs() {
        List<JobCard> results = null;
        try {
            VehicloUtils vUtils = new VehicloUtils();
            if (VehicloUtils.isNetworkConnected(getActivity())) {
                JobCardMgmt jobCardMgmt = new JobCardMgmt();
                // All three entries of the user values array are passed to the query in order, so
                // the array must hold at least three elements.
                String values[] = VehicloUtils.getUserValues();
                if (values != null) {
                    results = jobCardMgmt.queryAllUserVehJobs(values[0], values[1], values[2], mLastEvaluatedKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Search query that passes the normalized registration and contact along with the user values
     * and paging key. It returns null when offline, when there are no user values, or when the
     * call throws, and such exceptions are dropped without logging.
     */
    private List<JobCard> findUserVehJobs() {
        List<JobCard> results = null;
        try {
            VehicloUtils vUtils = new VehicloUtils();
            if (VehicloUtils.isNetworkConnected(getActivity())) {
                JobCardMgmt jobCardMgmt = new JobCardMgmt();
                String values[] = VehicloUtils.getUserValues();
                if (values != null)
                    results = jobCardMgmt.searchUserVehJobCards(values[0], values[1], values[2],
                            mVehRegNumberValue, mOwnerContactValue, mLastEvaluatedKey);
            }
        } catch (Exception e) {
        }
        return results;
    }

    /**
     * Puts the full row list into the adapter, attaches it, registers the context menu and
     * installs the paging scroll listener; it is called from onViewCreated for a cached list and
     * after a successful fresh load.
     */
    private void setAdapterNList() {
        m_adapter.setJobCardList(m_rowItems, true);
        // add listview adapter to listview
        mListView.setAdapter(m_adapter);

        // register for context menu
        registerForContextMenu(mListView);
        // Starts LoadMoreDataTask when scrolling stops at the bottom of a list that has moved from
        // the top.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isScrolledDown = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = mListView.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    // Example: with 20 rows, last visible 19 and first visible 12, a page is
                    // loaded. A short list that fits on screen keeps first visible at 0 and never
                    // pages.
                    if (mListView.getLastVisiblePosition() >=  count - 1 &&
                            mListView.getFirstVisiblePosition() != 0) {
                        // A null key means there is no further page to ask for, so nothing is
                        // loaded.
                        if (mLastEvaluatedKey != null) {
                            new LoadMoreDataTask().execute();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("TAG", ""+firstVisibleItem);
            }
        });
    }

    /**
     * Fresh load used on first display and after Apply. It shows a spinner, replaces the shared
     * lists in the background, and on the UI thread shows either the rows or the no-data message.
     */
    public class JobCardDataRetriever extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // New lists are made before the query so that createJobCardRowItemsFromResults fills
            // empty ones, and findJobCards(false) marks the load as not appending.
            m_rowItems = new ArrayList<JobCard>();
            m_rowJobCardIds = new ArrayList<String>();

            findJobCards(false);
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            ProgressSpinner.showProgressDialog(this, getActivity(), true);
        }

        @Override
        protected void onPostExecute(Boolean fetchBookings) {
            super.onPostExecute(fetchBookings);


            // Empty results clear the adapter and swap the list for a non-clickable no-data
            // message; the getContext check skips this once the fragment has been detached.
            if (m_rowItems == null || (m_rowItems.size() == 0 && getContext() != null)) {
                m_adapter.setJobCardList(new ArrayList<JobCard>(),true);
                mListView.setAdapter(m_adapter);
                if (messageTextView.getVisibility() == View.GONE) {
                    messageTextView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                messageTextView.setText(getString(R.string.message_no_job_data_available));
                messageTextView.setClickable(false);
                messageTextView.setOnClickListener(null);
            }

            // With rows, the list replaces the message if the message was showing, and
            // setAdapterNList binds the rows and scroll paging.
            if (m_rowItems != null && m_rowItems.size() != 0) {
                if (getContext() != null) {
                    // show listview view
                    if (messageTextView.getVisibility() != View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                        messageTextView.setVisibility(View.GONE);
                        messageTextView.setClickable(false);
                        messageTextView.setOnClickListener(null);
                    }
                    setAdapterNList();
                }
            }

            // dismiss progress dialog
            ProgressSpinner.dismissProgressDialog();

        }


    }

    /**
     * Loads the selected card's business in the background, then opens a new booking prefilled
     * from that card and from the user passed in.
     */
    private class FetchBusiness extends AsyncTask<Void, Void, Business> {
        private User mUser = null;

        public FetchBusiness(User selectedUser) {
            mUser = selectedUser;
        }

        @Override
        protected Business doInBackground(Void... voids) {
            // Stays null when getUserValues gives null or the fetch throws, because the exception
            // is dropped; that null is still passed on to JobCardFragment.
            Business business = null;

            try {
                // fetch business detail
                String[] values = VehicloUtils.getUserValues();

                if (values != null) {
                    BusinessMgmt businessMgmt = new BusinessMgmt();
                    business = businessMgmt.fetchBusiness(values[0], values[1],
                            values[2], mSelectedJobCard.getBusinessId());
                }
            } catch(Exception e) {

            }
            return business;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            ProgressSpinner.showProgressDialog(this, getActivity(), true);
        }

        @Override
        protected void onPostExecute(Business business) {
            // dismiss progress dialog
            ProgressSpinner.dismissProgressDialog();

            // create a new job card from selected client
            JobCard jobCard = new JobCard();
            // The new card starts as "Open" and copies the business, vehicle and any job entries
            // from the selected card, so the earlier booking is reused as a template.
            jobCard.setStatus("Open");
            jobCard.setBusinessId(mSelectedJobCard.getBusinessId());
            jobCard.setBusinessName(mSelectedJobCard.getBusinessName());

            // Jobs are added to the new card's own job list only when the old card has some, so a
            // null or empty list on the old card is skipped.
            if (mSelectedJobCard.getJobList() != null && mSelectedJobCard.getJobList().size() > 0)
                jobCard.getJobList().addAll(mSelectedJobCard.getJobList());

            jobCard.setVehicleMake(mSelectedJobCard.getVehicleMake());
            jobCard.setVehicleName(mSelectedJobCard.getVehicleName());
            jobCard.setBusinessContact(mSelectedJobCard.getBusinessContact());
            jobCard.setVehicleType(mSelectedJobCard.getVehicleType());
            jobCard.setVehicleRegistration(mSelectedJobCard.getVehicleRegistration());
            // The user id comes from the identity manager's logged-in user at this moment, while
            // the customer name and contact come from the user captured when the task was created,
            // and each is set only if non-null.
            jobCard.setUserId(mIdentityManager.getmLoggedInUser().getEmailId());

            if (mUser.getDisplayName() != null) {
                jobCard.setCustomerName(mUser.getDisplayName());
            }

            if (mUser.getDefaultUserContact() != null) {
                jobCard.setCustomerContact(mUser.getDefaultUserContact());
            }

            JobCardFragment jobCardFragment = null;
            VehicloConfiguration.VehicloFeature vehicloFeature = VehicloConfiguration.getFeatureByName(vehicloFeatureName,
                    getContext());
            // The new JobCardFragment replaces this fragment in the main container and is added to
            // the back stack, so Back returns to this list, where the cached rows are shown again.
            jobCardFragment =
                    JobCardFragment.newInstance(vehicloFeature.name, jobCard, business, true);
            ((AppCompatActivity) getActivity()).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_fragment_container, jobCardFragment, "Booking Activity")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(ServiceBookingListFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Loads the next page on demand. It appends to the shared lists in the background, then
     * rebinds the adapter and scrolls back to where the user was.
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            ProgressSpinner.showProgressDialog(this, getActivity(), true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // lazy load job cards
            findJobCards(true);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // update adapter
            int currentPosition = mListView.getLastVisiblePosition();
            // Nothing is rebound when the list is empty or the fragment is detached, but the
            // spinner is still dismissed.
            if (m_rowItems != null && m_rowItems.size() != 0) {
                if (getContext() != null) {
                    // The false flag is passed here where fresh loads pass true; resetting the
                    // adapter moves the list to the top, which is why the saved position is
                    // needed.
                    m_adapter.setJobCardList(m_rowItems, false);
                    mListView.setAdapter(m_adapter);
                    // Puts the row that was last visible before loading at the top of the list, so
                    // the new rows appear below it.
                    mListView.setSelectionFromTop(currentPosition , 0);
                }
            }
            // dismiss progress dialog
            ProgressSpinner.dismissProgressDialog();

        }
    }
}
