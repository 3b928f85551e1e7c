/*
 * Loads offers with status Published from a backend in background tasks, shows them in a
 * filterable list and fetches another page when the user scrolls to the bottom. onViewCreated
 * wires the views and adapter, then either rebinds rows still held in m_rowItems or starts
 * OffersDataRetriever, which resets the row lists and calls findOffers off the main thread.
 * findBusinessOffers queries with three values from VehicloUtils.getUserValues and the stored
 * paging key, sorts by status and hands the results to a helper that fills the shared lists. Each
 * task's onPostExecute then rebinds the adapter and switches between the list and a message view.
 * A long press offers a menu that opens the chosen offer's business.
 */
package com.tallevel.vehiclo.fragments.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.brivofen.vehiclo.client.OffersMgmt;
import com.brivofen.vehiclo.db.model.Offers;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.adapters.common.offers.OffersListViewAdapter;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.tasks.NavigateToBusinessTask;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserOfferListFragment extends VehicloFragmentBase {
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
    /**
     * Static, so one value is shared by every instance of this fragment; it is overwritten from
     * the arguments in each onViewCreated.
     */
    private static String vehicloFeatureName = "";
    /**
     * These lists outlive the view, so a non-empty m_rowItems lets onViewCreated rebind without
     * refetching when the view is recreated.
     */
    private List<Offers> m_rowItems = null;
    private List<String> m_rowOffersIds = null;
    private TextView mHeaderView;
    private EditText mOfferFilter;
    /**
     * Passed to fetchOffersWithStatus as the paging key; the scroll listener starts
     * LoadMoreDataTask only while it is non-null.
     */
    private Map<String, AttributeValue> mLastEvaluatedKey = null;
    private ListView mListView = null;
    private OffersListViewAdapter m_adapter;
    private IdentityManager mIdentityManager;
    private Offers mSelectedOffer;
    private TextView messageTextView = null;

    /*
   * Use this factory method to create a new instance of the fragment provide any required parameters.
   */
    public static UserOfferListFragment newInstance(String vehicloFeatureName) {
        // The name goes into the arguments bundle rather than a field so that onViewCreated can
        // read it back after the system recreates the fragment.
        UserOfferListFragment fragment = new UserOfferListFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_VEHICLO_FEATURE_NAME, vehicloFeatureName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_user_offers_list, container, false);
        // Kept for onCreateContextMenu, which uses it to decide whether to inflate any items.
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        VehicloUtils utils = new VehicloUtils();

        // A fragment not made through newInstance has no arguments, so this line would throw.
        vehicloFeatureName = getArguments().getString(ARGUMENT_VEHICLO_FEATURE_NAME);

        // The header belongs to the activity's layout, not this fragment's; it is hidden below and
        // shown again only when View business is chosen.
        mHeaderView = (TextView) getActivity().findViewById(R.id.fragment_highlight);
        mListView = (ListView) rootView.findViewById(R.id.user_offers_list);
        messageTextView = (TextView) rootView
                .findViewById(R.id.text_message_view);

        m_adapter = new OffersListViewAdapter(getContext(), new ArrayList<Offers>(),
                (AppCompatActivity) getActivity(), vehicloFeatureName, mHeaderView);
        mOfferFilter = (EditText) rootView.findViewById(R.id.searchFilter);
        setTxtListener();
        // vFeature is dereferenced without a null check, so the name must be one the configuration
        // knows.
        VehicloConfiguration.VehicloFeature vFeature =
                VehicloConfiguration.getFeatureByName(vehicloFeatureName, getContext());

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // update title on action bar
            actionBar.setTitle(vFeature.titleResId);
        }

        mHeaderView.setText(vFeature.titleResId);
        mHeaderView.setVisibility(View.GONE);

        // Offline, the message view is shown in place of the list and a tap on it opens system
        // Settings; this happens only if the message is currently hidden. Online, the list is
        // shown and the tap is removed.
        if (!VehicloUtils.isNetworkConnected(getActivity())) {
            if (messageTextView != null && messageTextView.getVisibility() == View.GONE) {
                messageTextView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                messageTextView.setClickable(true);
                messageTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent viewIntent = new Intent(Settings.ACTION_SETTINGS);
                        getActivity().startActivity(viewIntent);
                    }
                });
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
            messageTextView.setOnClickListener(null);
        }
        // Only the feature name Offers loads anything; for any other name the list stays empty.
        if (vehicloFeatureName.equals("Offers")) {
            if (m_rowItems != null
                    && m_rowItems.size() != 0) {
                setAdapterNList();
            } else {
                new OffersDataRetriever().execute();
            }
        }
        mListView.setBackgroundColor(Color.WHITE);
        setHasOptionsMenu(true);

    }

    private void setTxtListener() {
        mOfferFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit sends the whole box text, lowercased in the default locale, to the
                // adapter's filter.
                String text = mOfferFilter.getText().toString().toLowerCase(Locale.getDefault());
                m_adapter.filter(text);
            }
        });
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        // For anyone the identity manager does not report as a user, the menu stays empty, so the
        // context menu shows no items.
        if (mIdentityManager.isUser()) {
            inflater.inflate(R.menu.user_offers_context_menu, menu);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The offer is the one at the long-pressed position in the menu info.
        mSelectedOffer = m_adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        switch (item.getItemId()) {
            case R.id.view_business:
                // The header is made visible before the task starts so the task gets a shown view
                // to work with.
                mHeaderView.setVisibility(View.VISIBLE);
                new NavigateToBusinessTask((AppCompatActivity) getActivity(),
                        mSelectedOffer.getBusinessId(),
                        mHeaderView, vehicloFeatureName).execute();
                return false;
        }
        return super.onContextItemSelected(item);
    }

    private void setAdapterNList() {
        // Passes true here, where LoadMoreDataTask passes false after a page load.
        m_adapter.setOfferList(m_rowItems, true);
        mListView.setAdapter(m_adapter);
        // Registration is what makes a long press on a row open the context menu handled above.
        registerForContextMenu(mListView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Example: with 20 rows and threshold 1, a load starts when the scroll stops with
                // the last visible position at 19 or more, the first visible row is not row 0 and
                // a paging key exists.
                int threshold = 1;
                int count = mListView.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mListView.getLastVisiblePosition() >= count
                            - threshold && mListView.getFirstVisiblePosition() != 0
                            && mLastEvaluatedKey != null) {
                        if (m_adapter != null) {
                            // The filter is reset to empty before the next page is fetched.
                            m_adapter.filter("");
                        }
                        new LoadMoreDataTask().execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                Log.d("TAG", "" + firstVisibleItem);
            }
        });
    }

    /**
     * Called from the background thread of both tasks; the flag tells the helper whether this is a
     * scroll-triggered page.
     */
    public void findOffers(boolean onScrollDataRetrieval) {
        if (vehicloFeatureName.equals("Offers")) {
            findBusinessOffers(onScrollDataRetrieval);
        }
    }

    private void findBusinessOffers(boolean onScrollDataRetrieval) {
        // Any exception during the fetch or sort is logged and ends the call with no rows added.
        try {
            VehicloUtils utils = new VehicloUtils();
            List<Offers> results = null;
            if (VehicloUtils.isNetworkConnected(getActivity())) {
                OffersMgmt offersMgmt = new OffersMgmt();
                // If no user values come back, no fetch happens and results stay null, so nothing
                // is added.
                String[] userValues = VehicloUtils.getUserValues();
                if (userValues != null) {
                    results = offersMgmt.fetchOffersWithStatus(userValues[0],
                            userValues[1], userValues[2], "Published",
                            mLastEvaluatedKey);
                }
            }
            if (results != null && results.size() > 0) {
                // The comparator reverses String order on status: for statuses A and B, lhs A
                // returns 1, so B sorts first. Collections.sort is stable, so equal statuses keep
                // their fetched order. A null status throws and is caught below.
                Collections.sort(results, new Comparator<Offers>() {
                    @Override
                    public int compare(Offers lhs, Offers rhs) {
                        if (lhs.getStatus().compareTo(rhs.getStatus()) < 0) {
                            return 1;
                        } else if (lhs.getStatus().compareTo(rhs.getStatus()) > 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                // This helper is the only place in this class where rows can enter m_rowItems and
                // m_rowOffersIds, which the tasks read in onPostExecute.
                utils.createOfferRowItemsFromResults(results, m_rowOffersIds, m_rowItems,
                        onScrollDataRetrieval, 0);
            }
        } catch (Exception ex) {
            Log.e("UserOffers", ex.getLocalizedMessage(), ex);
        }
    }

    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is tied to this task and dismissed at the end of onPostExecute.
            ProgressSpinner.showProgressDialog(this, getActivity(), true);
        }

        @Override
        protected Void doInBackground(Void... inputs) {
            findOffers(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // setAdapter returns the list to the top, so the last visible position is saved here
            // and restored after rebinding.
            int currentPosition = mListView.getLastVisiblePosition();
            if (m_rowItems != null && m_rowItems.size() != 0) {
                // Skips the UI update if the fragment was detached while the page loaded.
                if (getContext() != null) {
                    m_adapter.setOfferList(m_rowItems, false);
                    mListView.setAdapter(m_adapter);
                    mListView.setSelectionFromTop(currentPosition, 0);
                }
            }
            ProgressSpinner.dismissProgressDialog();
        }
    }

    private class OffersDataRetriever extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Fresh lists on each full load drop any rows from earlier loads before findOffers
            // refills them.
            m_rowItems = new ArrayList<>();
            m_rowOffersIds = new ArrayList<>();
            findOffers(false);
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressSpinner.showProgressDialog(this, getActivity(), true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // If there are no rows while online, an empty adapter replaces any old rows and the
            // message view shows the no-offers text. The message can no longer be tapped. Offline,
            // the message keeps its tap that opens Settings.
            if (m_rowItems == null || (m_rowItems.size() == 0
                    && getContext() != null && VehicloUtils.isNetworkConnected(getActivity()))) {
                m_adapter.setOfferList(new ArrayList<Offers>(), true);
                mListView.setAdapter(m_adapter);
                if (messageTextView.getVisibility() == View.GONE) {
                    messageTextView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                messageTextView.setText(getString(R.string.message_no_offers_available));
                messageTextView.setClickable(false);
                messageTextView.setOnClickListener(null);
            }

            // With rows present, a shown message is hidden in favour of the list, and
            // setAdapterNList binds the rows and attaches the scroll listener.
            if ((m_rowItems != null && m_rowItems.size() != 0) && getContext() != null) {
                if (messageTextView.getVisibility() != View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                    messageTextView.setVisibility(View.GONE);
                    messageTextView.setClickable(false);
                    messageTextView.setOnClickListener(null);
                }
                setAdapterNList();
            }
            // The spinner is dismissed whichever branch ran, including when offline with no rows.
            ProgressSpinner.dismissProgressDialog();

        }
    }
}
