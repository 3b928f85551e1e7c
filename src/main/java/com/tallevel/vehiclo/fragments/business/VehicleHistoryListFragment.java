/*
 * Shows the job-card history of one vehicle for one business as a list, fetched from the server
 * and extended page by page as the user scrolls. newInstance packs the registration number and
 * business ID into arguments. onViewCreated reads them, attaches an empty adapter and, when no
 * rows are held yet, starts JobCardDataRetriever. Both background tasks call findJobCards, which
 * fetches through findVehHistory and fills the shared lists m_rowItems and m_rowJobCardIds off the
 * UI thread; each task's onPostExecute then hands those lists to the adapter. JobCardDataRetriever
 * has to run first, since it creates the lists that findJobCards(true) later receives.
 */
package com.tallevel.vehiclo.fragments.business;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.brivofen.vehiclo.client.JobCardMgmt;
import com.brivofen.vehiclo.db.model.JobCard;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.adapters.common.jobcard.JobCardListViewAdapter;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class VehicleHistoryListFragment extends VehicloFragmentBase {


    private static final String ARGUMENT_VEHICLE_REG_NUMBER = "vehicle_registration_number";
    private static final String ARGUMENT_VEHICLE_BUSINESS_ID = "vehicle_businessid";

    /**
     * Static, so the value is shared by every instance; onViewCreated overwrites it from each
     * fragment's own arguments.
     */
    private static String vehicloFeatureName = "";
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";

    private TextView messageTextView = null;

    // Holds the JobCard table data

    private JobCardListViewAdapter m_adapter;
    /**
     * Rows shown by the adapter; null until JobCardDataRetriever runs, and kept when only the view
     * is rebuilt, so a returning view can rebind them without a new fetch.
     */
    private List<JobCard> m_rowItems = null;
    /**
     * Companion list of job card IDs, handed together with m_rowItems to
     * VehicloUtils.createJobCardRowItemsFromResults.
     */
    private List<String> m_rowJobCardIds = null;
    /**
     * Paging key passed to fetchVehicleHistory. Load-more only starts while this is non-null.
     */
    private Map<String, AttributeValue> mLastEvaluatedKey = null;

    private TextView mHeaderView;
    private String mBusinessId;

    private String mVehRegNumberValue;
    private ListView mListView;


    /**
     * Fixes the feature name to "Vehicle History", the only value onViewCreated acts on, so
     * instances built here always reach the fetch-or-reuse branch.
     */
    public static VehicleHistoryListFragment newInstance(String vehRegNumber, String businessId) {
        VehicleHistoryListFragment vehicleHistoryListFragment = new VehicleHistoryListFragment();
        Bundle b = new Bundle();
        b.putString(VehicleHistoryListFragment.ARGUMENT_VEHICLO_FEATURE_NAME, "Vehicle History");
        b.putString(ARGUMENT_VEHICLE_REG_NUMBER, vehRegNumber);
        b.putString(ARGUMENT_VEHICLE_BUSINESS_ID, businessId);
        vehicleHistoryListFragment.setArguments(b);
        return vehicleHistoryListFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_history_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VehicloUtils vehicloUtils = new VehicloUtils();
        Bundle argumentBundle = getArguments();
        vehicloFeatureName = argumentBundle.getString(ARGUMENT_VEHICLO_FEATURE_NAME);
        mVehRegNumberValue = argumentBundle.getString(ARGUMENT_VEHICLE_REG_NUMBER);
        mBusinessId = argumentBundle.getString(ARGUMENT_VEHICLE_BUSINESS_ID);
        // The header TextView belongs to the hosting activity's layout, not this fragment's, and
        // is also handed to the adapter.
        mHeaderView = (TextView) this.getActivity().findViewById(R.id.fragment_highlight);
        mListView = (ListView) view.findViewById(R.id.vehicl_history_list);

        messageTextView = ((TextView) view.findViewById(R.id.text_message_view));

        // Set up adapter
        m_adapter = new JobCardListViewAdapter(getContext(), new ArrayList<JobCard>(), (AppCompatActivity) getActivity(), vehicloFeatureName, mHeaderView);

        mHeaderView.setText(getString(R.string.optionTextOL));
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Vehicle History");
        }

        // Offline: the message view replaces the list, and tapping it opens the system settings
        // screen; the swap is done only while the message is hidden.
        if (!VehicloUtils.isNetworkConnected(getActivity())) {
            if (messageTextView != null) {
                if (messageTextView.getVisibility() == View.GONE) {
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
            }
        } else {
            // Online: show the list, hide the message and drop any settings click handler left
            // from an offline pass.
            mListView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
            messageTextView.setOnClickListener(null);
        }

        if (vehicloFeatureName.equals("Vehicle History")) {
            // A non-empty row list survives view re-creation, so it is rebound directly instead of
            // fetched again.
            if (m_rowItems == null || m_rowItems.size() == 0) {
                // Call the server to get the results
                new JobCardDataRetriever().execute();
            } else {
                // Setup adapter
                setAdapterNList();
            }
        }

        if (mListView != null) {
            // The context menu is registered here only when the list is showing; setAdapterNList
            // registers it again once rows arrive.
            if (mListView.getVisibility() != View.GONE) {
                // Set up the long press handler
                this.registerForContextMenu(mListView);
            }
        }

        // Binds the adapter built above with an empty list; the first-page load refills it later.
        mListView.setAdapter(m_adapter);
        mListView.setBackgroundColor(Color.WHITE);
        return;
    }

    /**
     * Loads the first page, with the progress spinner shown before the background work and
     * dismissed in onPostExecute, which picks between the empty-state message and the filled list.
     */
    public class JobCardDataRetriever extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... values) {


            // New lists on each run, so a full reload discards earlier rows before
            // findJobCards(false) fills them.
            m_rowItems = new ArrayList<JobCard>();
            m_rowJobCardIds = new ArrayList<>();

            // Fetch required data.
            findJobCards(false);

            // Return value is irrelevant.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressSpinner.showProgressDialog(this, getActivity(), true);
        }

        @Override
        protected void onPostExecute(Boolean returnValue) {
            super.onPostExecute(returnValue);
            // Empty state: the adapter is cleared and the message view replaces the list with a
            // no-data text that no longer opens settings.
            if ((m_rowItems == null) || ((m_rowItems.size() == 0) && (getContext() != null))) {
                // Set adapter values, render.
                m_adapter.setJobCardList(new ArrayList<JobCard>(), true);
                mListView.setAdapter(m_adapter);
                if(messageTextView.getVisibility() == View.GONE)
                {
                    messageTextView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                messageTextView.setText(getString(R.string.message_no_job_data_available));
                messageTextView.setClickable(false);
                messageTextView.setOnClickListener(null);
            }
            // Rows found and the fragment still attached (getContext non-null): bring the list
            // back if the message was showing, then bind rows and the paging scroll listener.
            if ((m_rowItems != null) && (m_rowItems.size() != 0)) {
                if(getContext() != null) {
                    if(messageTextView.getVisibility() != View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                        messageTextView.setVisibility(View.GONE);
                        messageTextView.setClickable(false);
                        messageTextView.setOnClickListener(null);
                    }
                    setAdapterNList();
                }
            }
            ProgressSpinner.dismissProgressDialog();
        }

    }


    /**
     * Fetches one page of history, sorts it by appointment date with the earliest first, and
     * passes it with the shared row lists and the loadMoreData flag to
     * VehicloUtils.createJobCardRowItemsFromResults. A null or empty response leaves the lists
     * untouched; that happens with no registration number, offline, no user values or a failed
     * call. Runs on a background thread and expects the lists created by JobCardDataRetriever.
     */
    public void findJobCards(boolean loadMoreData) {
        List<JobCard> response = null;
        VehicloUtils vehicloUtils = new VehicloUtils();

        if (mVehRegNumberValue != null) {
            response = findVehHistory();
        }

        if (response != null) {
            if (response.size() > 0) {
                // Sort list - by date in ascending order.
                Collections.sort(response, new Comparator<JobCard>() {
                    @Override
                    public int compare(JobCard o1, JobCard o2) {
                        return o1.getAppointmentDate().compareTo(o2.getAppointmentDate());
                    }
                });

                // Create m_rowItems
                vehicloUtils.createJobCardRowItemsFromResults(response, m_rowJobCardIds, m_rowItems, loadMoreData);
            }
        }

        return;
    }

    /**
     * Returns the server's job cards for this vehicle and business, sending the first three user
     * values, the registration number, the business ID and mLastEvaluatedKey as paging key. It
     * returns null when offline, when VehicloUtils.getUserValues gives null, or when the call
     * throws, since every exception is caught here.
     */
    private List<JobCard> findVehHistory() {
        List<JobCard> vehRegnList = null;
        JobCardMgmt jobCardMgmt = null;

        try {
            VehicloUtils vehicloUtils = new VehicloUtils();
            if (vehicloUtils.isNetworkConnected(getActivity())) {
                jobCardMgmt = new JobCardMgmt();
                String[] userValues = VehicloUtils.getUserValues();
                if (userValues != null) {
                    vehRegnList = jobCardMgmt.fetchVehicleHistory(userValues[0], userValues[1], userValues[2], mVehRegNumberValue, mBusinessId, mLastEvaluatedKey);
                }
            }

        } catch (Exception ex) {
        }

        return vehRegnList;
    }

    /**
     * Binds m_rowItems to the adapter, registers the context menu and installs the scroll listener
     * that drives paging, replacing any listener set by an earlier call.
     */
    private void setAdapterNList() {
        m_adapter.setJobCardList(m_rowItems, true);
        //Add events to listview
        mListView.setAdapter(m_adapter);
        this.registerForContextMenu(mListView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int last = mListView.getCount();

                // Load more when scrolling stops with the last row visible and the list not at its
                // top. Example: with 20 rows, last drops to 19; stopping with rows 12 to 19
                // visible triggers a load, but if all 20 rows fit on screen the first visible
                // position is 0 and nothing loads.
                if (scrollState == SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() >= --last && mListView.getFirstVisiblePosition() != 0) {
                    if(mLastEvaluatedKey != null) {
                        new LoadMoreDataTask().execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Logs the first visible position on every scroll callback.
                Log.d("TAG", "" + firstVisibleItem);
            }
        });
    }

    /**
     * Loads the next page once the list has been scrolled to its end, then rebinds the rows while
     * keeping the reader's place.
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

        int prevPos;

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
            //get current pos in listView
            prevPos = mListView.getLastVisiblePosition();

            if ((m_rowItems != null) && (m_rowItems.size() != 0) && getContext()!=null) {
                m_adapter.setJobCardList(m_rowItems, false);
                mListView.setAdapter(m_adapter);
                mListView.setSelectionFromTop(prevPos, 0);

            }
            ProgressSpinner.dismissProgressDialog();
        }
    }
}
