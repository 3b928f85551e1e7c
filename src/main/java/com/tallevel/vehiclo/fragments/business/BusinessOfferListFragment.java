/*
 * Lets a business list its offers and create, edit, delete or test-publish them. onViewCreated
 * wires the views and, for the "My Offers" feature with no rows in memory, starts
 * OffersDataRetriever; scrolling to the end loads further pages through LoadMoreDataTask. Each
 * background task calls OffersMgmt with the values from VehicloUtils.getUserValues, then updates
 * m_rowItems, the adapter and the header on the UI thread. mSelectedOffer is the shared target of
 * every task: the context menu or the confirm dialog sets it first, and the task reads it. mIsEdit
 * switches the form between create and modify mode, and the consumed/allowed counters decide
 * whether the add button is enabled.
 */
package com.tallevel.vehiclo.fragments.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.brivofen.vehiclo.client.OffersMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.Offers;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.adapters.common.offers.OffersListViewAdapter;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BusinessOfferListFragment extends VehicloFragmentBase implements View.OnClickListener {
  private ListView mListView = null;
  private TextView messageTextView = null;

  /**
   * Rows shown in the list; null until the first retrieval, which replaces both lists on its
   * background thread, after which the create and delete tasks add and remove entries directly.
   */
  private List<Offers> m_rowItems = null;
  private List<String> m_rowOffersIds = null;
  private OffersListViewAdapter m_adapter;

  /**
   * Static, so one value is shared by every instance; onViewCreated overwrites it from the
   * arguments, and only "My Offers" triggers loading.
   */
  private static String vehicloFeatureName = "";
  private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
  /**
   * Paging start passed to fetchGarageOffers; a scroll to the end starts LoadMoreDataTask only
   * while this is non-null.
   */
  private Map<String, AttributeValue> mLastEvaluatedKey = null;
  /**
   * Offer the next task acts on: set by a context-menu choice, by the confirm dialog for a new
   * offer, and replaced by the server's result after a create or update.
   */
  private Offers mSelectedOffer;

  private TextView mHeaderView;
  private Button mAddNewOffer;
  private EditText mOfferTitle;
  private EditText mOfferDescription;
  private TextInputLayout mOfferTitleTIL;
  private TextInputLayout mOfferDescTIL;
  private Spinner mValiditySpinner;
  /**
   * Mirrors of the two edit texts kept by setTxtListener; they stay null until the user first
   * types, which onClick treats as an empty field.
   */
  private String mOfferTitleString;
  private String mOfferDescString;
  /**
   * True once "edit" is chosen from the context menu; makes onClick update mSelectedOffer instead
   * of building a new offer, and is cleared after a successful save.
   */
  private boolean mIsEdit = false;

  /**
   * The header shows consumed/allowed, e.g. 3/5; allowed comes from the business's free-offer
   * limit, consumed from the retrieved rows plus one per successful publish.
   */
  private int mMaxOfferAllowed = 0;
  private int mMaxOfferConsumed = 0;
  private IdentityManager mIdentityManager;

  /**
   * The feature name travels in the arguments bundle so a recreated fragment still has it;
   * onViewCreated reads it back.
   */
  public static BusinessOfferListFragment newInstance(String name) {
    BusinessOfferListFragment fragment = new BusinessOfferListFragment();
    Bundle args = new Bundle();
    args.putString(ARGUMENT_VEHICLO_FEATURE_NAME, name);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_business_offers_list, container, false);
    // Fetched here because onCreateView runs before onViewCreated, which needs the identity
    // manager for the business limit.
    mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    VehicloUtils ut = new VehicloUtils();

    // Gather arguments
    vehicloFeatureName = getArguments().getString(ARGUMENT_VEHICLO_FEATURE_NAME);

    // The header view belongs to the activity's layout, not this fragment's, so it is looked up
    // through the activity.
    mHeaderView = (TextView) getActivity().findViewById(R.id.fragment_highlight);
    mListView = (ListView) view.findViewById(R.id.business_offers_list);
    messageTextView = (TextView) view.findViewById(R.id.text_message_view);
    mAddNewOffer = (Button) view.findViewById(R.id.addNewOffer);
    // The adapter starts empty; setAdapterNList gives it the rows later.
    m_adapter = new OffersListViewAdapter(getContext(), new ArrayList<Offers>(), (AppCompatActivity) getActivity(), vehicloFeatureName, mHeaderView);
    mOfferTitle = (EditText) view.findViewById(R.id.offer_title);
    mOfferDescription = (EditText) view.findViewById(R.id.offer_description);
    mOfferTitleTIL = (TextInputLayout) view.findViewById(R.id.offerTitleTIL);
    mOfferDescTIL = (TextInputLayout) view.findViewById(R.id.offerDescTIL);
    mValiditySpinner = (Spinner) view.findViewById(R.id.offersValidity);
    // Position 0 counts as "no validity chosen" in onClick.
    mValiditySpinner.setSelection(0);

    mAddNewOffer.setOnClickListener(this);
    // The watchers must be attached before the add button can be validated, since onClick only
    // reads the cached strings.
    setTxtListener();

    VehicloConfiguration.VehicloFeature feature = VehicloConfiguration.getFeatureByName(vehicloFeatureName, getContext());
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    ActionBar actionBar = activity.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(feature.titleResId);
    }
    // Without a network the message view is shown instead of the list, and tapping it opens the
    // system settings; this only happens when the message is currently hidden.
    if (!VehicloUtils.isNetworkConnected(getActivity())) {
      // show message if no network is available
      if ((messageTextView != null) && (messageTextView.getVisibility() == View.GONE)) {
        messageTextView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        messageTextView.setClickable(true);
        messageTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            getActivity().startActivity(intent);
          }
        });
      }
    }
    else {
      mListView.setVisibility(View.VISIBLE);
      messageTextView.setVisibility(View.GONE);
      messageTextView.setOnClickListener(null);
    }

    // Rows still in memory from an earlier view are reused instead of fetched again.
    if (vehicloFeatureName.equals("My Offers")) {
      if (m_rowItems == null || m_rowItems.size() == 0)
        new OffersDataRetriever().execute();
      else
        setAdapterNList();
    }
    mMaxOfferAllowed = mIdentityManager.getmBusiness().getMaxFreeOffers();
    // At this point consumed is whatever the field holds, 0 on a fresh instance; setHeaderText
    // refreshes it once retrieval finishes.
    mHeaderView.setText(getString(R.string.max_offers_consumed) + mMaxOfferConsumed + "/" + mMaxOfferAllowed);
    mListView.setBackgroundColor(Color.WHITE);
    setHasOptionsMenu(true);
  }

  @Override
  public void onClick(View v) {
    // Description, then title, then (for new offers) validity are checked in that order; the first
    // failure shows its error and returns, and a field that passes has its error cleared.
    switch (v.getId()) {
      case R.id.addNewOffer:
        if (mOfferDescString == null || mOfferDescString.trim().length() == 0) {
          mOfferDescTIL.setErrorEnabled(true);
          mOfferDescTIL.setError(this.getString(R.string.field_mandatory));
          return;
        }
        else
          mOfferDescTIL.setError(null);
        if (mOfferTitleString == null || mOfferTitleString.trim().length() == 0) {
          mOfferTitleTIL.setErrorEnabled(true);
          mOfferTitleTIL.setError(this.getString(R.string.field_mandatory));
          return;
        }
        else
          mOfferTitleTIL.setError(null);

        // Validity is only required for a new offer, because editing disables the spinner and
        // keeps the existing date; an item containing "Selected" counts as no choice.
        if (!mIsEdit && (mValiditySpinner.getSelectedItemPosition() == 0 ||
            ((String)mValiditySpinner.getSelectedItem()).contains("Selected"))) {
          Snackbar.make(mAddNewOffer, this.getString(R.string.field_mandatory),
              Snackbar.LENGTH_LONG).show();
          return;
        }
        new AlertDialog.Builder(getActivity())
            .setTitle(this.getString(R.string.app_name))
            .setMessage(R.string.offer_review_before_submission)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // The business supplies location and ids for a new offer only.
                Business b = mIdentityManager.getmBusiness();
                // An edit changes the selected offer in place and puts its status back to Open.
                if (mIsEdit && mSelectedOffer != null) {
                  mSelectedOffer.setOfferDesc(mOfferDescString);
                  mSelectedOffer.setOfferTitle(mOfferTitleString);
                  mSelectedOffer.setStatus("Open");
                  mAddNewOffer.setText(getString(R.string.add_new_offer));
                }
                else if (!mIsEdit){
                  mSelectedOffer = new Offers();
                  mSelectedOffer.setExpired(false);
                  mSelectedOffer.setStatus("Open");
                  mSelectedOffer.setState(b.getState());
                  mSelectedOffer.setCity(b.getCity());
                  mSelectedOffer.setArea(b.getArea());
                  mSelectedOffer.setBusinessHashKey(b.getBusinessHashkey()+"");
                  mSelectedOffer.setBusinessId(b.getObjectID());
                  mSelectedOffer.setBusinessName(b.getBusinessName());
                  mSelectedOffer.setOfferDesc(mOfferDescString);
                  mSelectedOffer.setOfferTitle(mOfferTitleString);
                  try {
                    Calendar cal = Calendar.getInstance();
                    // The spinner text is read as a number of days, e.g. "30" gives a valid date
                    // of now plus 30 days in milliseconds; text that is not a number shows the
                    // snackbar and returns without starting the save.
                    cal.add(Calendar.DATE, Integer.parseInt((String) mValiditySpinner.getSelectedItem()));
                    mSelectedOffer.setValidDate(cal.getTimeInMillis());
                  } catch (Exception ex) {
                    Snackbar.make(mAddNewOffer, getString(R.string.message_unable_to_update),
                        Snackbar.LENGTH_LONG).show();
                    return;
                  }
                }
                // Runs only after the user confirms with the positive button.
                new CreateOrUpdateOffers().execute();

              }})
            .setNegativeButton(android.R.string.no, null).show();
        break;
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater menuInflater = getActivity().getMenuInflater();
    // Only non-user identities get the menu items; for a user the menu stays empty.
    if (!mIdentityManager.isUser())
      menuInflater.inflate(R.menu.business_offers_context_menu, menu);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    VehicloUtils util = new VehicloUtils();
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    // The offer is the one at the long-pressed position in info.
    mSelectedOffer = m_adapter.getItem(info.position);
    switch (item.getItemId()) {
      case R.id.editOffer:
        // Deleted or Published offers are refused here, and the same guard is repeated for delete
        // and test-publish.
        if (!mSelectedOffer.getStatus().equals("Deleted")
            && !mSelectedOffer.getStatus().equals("Published")) {
          mOfferTitle.setText(mSelectedOffer.getOfferTitle());
          mOfferDescription.setText(mSelectedOffer.getOfferDesc());
          // The spinner is locked while editing because an update keeps the offer's validity and
          // onClick skips that check.
          mValiditySpinner.setEnabled(false);
          mAddNewOffer.setText(getString(R.string.modify_offer));
          mIsEdit = true;
        }
        else {
          Snackbar.make(mHeaderView, getString(R.string.invalid_offer_editing),
              Snackbar.LENGTH_LONG).show();
        }
        break;
      case R.id.deleteOffer:
        if (!mSelectedOffer.getStatus().equals("Deleted")
            && !mSelectedOffer.getStatus().equals("Published")) {
          new DeleteOffers().execute();
        }
        else {
          Snackbar.make(mHeaderView, getString(R.string.invalid_offer_deletion),
              Snackbar.LENGTH_LONG).show();
        }
        break;
      case R.id.testPublishOffer:
        if (!mSelectedOffer.getStatus().equals("Deleted")
            && !mSelectedOffer.getStatus().equals("Published")) {
          // The argument true makes PublishOffers call testPublishOffers rather than
          // publishOffers.
          new PublishOffers(true).execute();
        }
        else {
          Snackbar.make(mHeaderView, getString(R.string.invalid_offer_published),
              Snackbar.LENGTH_LONG).show();
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    // Handled items return false here.
    return false;
  }

  /**
   * Caches the current text after every change so onClick can validate without reading the views.
   */
  private void setTxtListener() {
    mOfferTitle.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }

      public void afterTextChanged(Editable s) {
        mOfferTitleString = mOfferTitle.getText().toString();
      }
    });

    mOfferDescription.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }

      public void afterTextChanged(Editable s) {
        mOfferDescString = mOfferDescription.getText().toString();
      }
    });
  }

  /**
   * Enables the add button only while consumed is below allowed: 4/5 enables it, 5/5 disables it
   * and shows the snackbar, and an allowed limit of 0 always disables it.
   */
  private void setHeaderText() {
    mHeaderView.setText(getString(R.string.max_offers_consumed) + mMaxOfferConsumed + "/" + mMaxOfferAllowed);
    if (mMaxOfferConsumed >= mMaxOfferAllowed) {
      mAddNewOffer.setEnabled(false);
      Snackbar.make(mHeaderView, getString(R.string.all_offers_consumed), Snackbar.LENGTH_LONG).show();
    }
    else
      mAddNewOffer.setEnabled(true);
  }

  /**
   * Passes m_rowItems to the adapter, sets the adapter on the list only once, registers the
   * context menu and installs a new scroll listener on every call, replacing the previous one.
   */
  private void setAdapterNList() {
    m_adapter.setOfferList(m_rowItems, true);
    if (mListView.getAdapter() == null) {
      mListView.setAdapter(m_adapter);
    }
    registerForContextMenu(mListView);
    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScrollStateChanged(final AbsListView view, int scrollState) {
        int count = mListView.getCount();
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
          // More data loads only when scrolling stops on the last row and the first visible row is
          // not 0, so a list that fits on one screen never pages.
          if (mListView.getLastVisiblePosition() >= count - 1
              && mListView.getFirstVisiblePosition() != 0) {
            if (mLastEvaluatedKey != null) {
              // It is time to load more data.
              if (m_adapter != null) {
                // The adapter's filter is cleared before more rows are appended.
                m_adapter.filter("");
              }
              new LoadMoreDataTask().execute();
            }
          }
        }
      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d("TAG", firstVisibleItem + "");
      }
    });
    m_adapter.notifyDataSetChanged();
  }

  /**
   * Runs on a task's background thread; for any other feature the rows are left unchanged.
   */
  public void findOffers(boolean loadMore) {
    if (vehicloFeatureName.equals("My Offers")) {
      findBusinessOffers(loadMore);
    }
  }

  private void findBusinessOffers(boolean loadMore) {
    try {
      List<Offers> offerList = null;
      VehicloUtils ut = new VehicloUtils();
      // With no network or no user values, offerList stays null and neither the rows nor the
      // consumed count change.
      if (VehicloUtils.isNetworkConnected(getActivity())) {
        OffersMgmt offersMgmt = new OffersMgmt();
        String[] vehicloUser =  VehicloUtils.getUserValues();
        // The third user value is passed for both the third and fourth parameters.
        if (vehicloUser != null)
          offerList = offersMgmt.fetchGarageOffers(vehicloUser[0], vehicloUser[1],
              vehicloUser[2], vehicloUser[2], mLastEvaluatedKey);
      }
      if (offerList != null && offerList.size() > 0) {
        // Sorts by status in descending string order, so "Published" comes before "Open", which
        // comes before "Deleted"; a null status throws, and the catch below drops the whole batch.
        Collections.sort(offerList, new Comparator<Offers>() {
          @Override
          public int compare(Offers offers, Offers t1) {
            if (offers.getStatus().compareTo(t1.getStatus()) < 0)
              return 1;
            else if (offers.getStatus().compareTo(t1.getStatus()) > 0)
              return -1;
            return 0;
          }
        });
        // The helper fills the rows and ids from the results, using loadMore to decide between
        // appending and replacing, and returns the new consumed count.
        mMaxOfferConsumed = ut.createOfferRowItemsFromResults(offerList, m_rowOffersIds, m_rowItems, loadMore, mMaxOfferConsumed);
      }
    } catch (Exception e) {
      // errors are ignored
    }
  }

  /**
   * First load: new empty lists are created on the background thread, then the first page is
   * fetched; the Boolean result is always true and onPostExecute ignores it.
   */
  private class OffersDataRetriever extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(final Void... params) {
      m_rowItems = new ArrayList<Offers>();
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
    protected void onPostExecute(Boolean isM_rowItemsSet) {
      super.onPostExecute(isM_rowItemsSet);
      // No rows: the list gets an empty adapter and the message view shows a non-clickable "no
      // offers" text.
      if (m_rowItems == null || (m_rowItems.size() == 0 && getContext() != null)) {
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
      // Rows found: the message is hidden if shown and the list is bound, but only while the
      // fragment is still attached.
      if (m_rowItems != null && m_rowItems.size() != 0) {
        if (getContext() != null) {
          if (messageTextView.getVisibility() != View.GONE) {
            mListView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
            messageTextView.setClickable(false);
            messageTextView.setOnClickListener(null);
          }
          setAdapterNList();
        }
      }
      // The header is refreshed whether or not offers were found, which also sets the add button's
      // state; a detached fragment skips it.
      if (getContext() != null) {
        setHeaderText();
      }
      ProgressSpinner.dismissProgressDialog();
    }
  }

  /**
   * Fetches the next page, then rebinds the adapter and returns the list to where the user was.
   */
  private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      ProgressSpinner.showProgressDialog(this, getActivity(), true);
    }

    @Override
    protected Void doInBackground(Void... params) {
      findOffers(true);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Read before setAdapter, which resets the scroll position, so the previous last visible row
      // can be restored with setSelectionFromTop.
      int position = mListView.getLastVisiblePosition();
      if (m_rowItems != null && m_rowItems.size() != 0) {
        if (getContext() != null) {
          m_adapter.setOfferList(m_rowItems, false);
          mListView.setAdapter(m_adapter);
          mListView.setSelectionFromTop(position, 0);
        }
      }
      // Unlike the first load, the header is refreshed here without an attachment check.
      setHeaderText();
      ProgressSpinner.dismissProgressDialog();
    }
  }

  /**
   * isTest selects testPublishOffers or publishOffers; missing user values or an exception give
   * false.
   */
  private class PublishOffers extends AsyncTask<Void, Void, Boolean> {
    boolean isTest = false;

    public PublishOffers(boolean isTest) {
      this.isTest = isTest;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
      try {
        String[] vehicloUser =  VehicloUtils.getUserValues();
        if (vehicloUser != null) {
          OffersMgmt offersMgmt = new OffersMgmt();
          if (isTest)
            return offersMgmt.testPublishOffers(vehicloUser[0], vehicloUser[1],
                vehicloUser[2], mSelectedOffer);
          else
            return offersMgmt.publishOffers(vehicloUser[0], vehicloUser[1], vehicloUser[2], mSelectedOffer);
        }
      } catch (Exception e) {

      }
      return false;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      ProgressSpinner.showProgressDialog(this, getActivity(), false);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      // The progress dialog is dismissed before the attachment check so it closes even for a
      // detached fragment.
      ProgressSpinner.dismissProgressDialog();
      // A screen the user has already left is not updated.
      if (getContext() == null)
        return;
      if (success) {
          // A successful publish counts against the limit and marks the selected offer Published
          // locally, so the guards in onContextItemSelected refuse it from then on.
          mMaxOfferConsumed++;
          mSelectedOffer.setStatus("Published");
          setHeaderText();
          setAdapterNList();
      }
      else {
        Snackbar.make(mAddNewOffer, getString(R.string.message_unable_to_update),
            Snackbar.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Sends mSelectedOffer to createOrUpdateOffers and replaces it with the returned offer; missing
   * user values or an exception give false.
   */
  private class CreateOrUpdateOffers extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(final Void... params) {
      try {
        String[] vehicloUser =  VehicloUtils.getUserValues();
        if (vehicloUser != null) {
          OffersMgmt offersMgmt = new OffersMgmt();
          mSelectedOffer = offersMgmt.createOrUpdateOffers(vehicloUser[0], vehicloUser[1], vehicloUser[2], mSelectedOffer);
          return true;
        }
      } catch (Exception e) {

      }
      return false;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      ProgressSpinner.showProgressDialog(this, getActivity(), false);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      ProgressSpinner.dismissProgressDialog();
      // A screen the user has already left is not updated.
      if (getContext() == null)
        return;
      if (success) {
        if (m_rowItems == null)
          m_rowItems = new ArrayList<>();

        if (mIsEdit) {
          // The old row is found by offer id; the break is needed because removing inside a
          // for-each and then continuing would throw ConcurrentModificationException.
          for (Offers offers : m_rowItems) {
            if (mSelectedOffer.getOfferId().equals(offers.getOfferId())) {
              m_rowItems.remove(offers);
              break;
            }
          }
        }
        // New and edited offers are appended at the end and stay there until the next full load,
        // because sorting happens only in findBusinessOffers.
        m_rowItems.add(mSelectedOffer);
        if (messageTextView.getVisibility() != View.GONE) {
          mListView.setVisibility(View.VISIBLE);
          messageTextView.setVisibility(View.GONE);
          messageTextView.setClickable(false);
          messageTextView.setOnClickListener(null);
        }
        // The form goes back to create mode: edit flag cleared, fields emptied, spinner reset to
        // position 0 and unlocked.
        if (mIsEdit)
          mIsEdit = false;
        mOfferTitle.setText("");
        mOfferDescription.setText("");
        mValiditySpinner.setSelection(0);
        mValiditySpinner.setEnabled(true);
        setHeaderText();
        setAdapterNList();
      }
      else {
        Snackbar.make(mAddNewOffer, getString(R.string.message_unable_to_update),
            Snackbar.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Deletes mSelectedOffer on the server; missing user values or an exception give false.
   */
  private class DeleteOffers extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(final Void... params) {
      try {
        String[] vehicloUser =  VehicloUtils.getUserValues();
        if (vehicloUser != null) {
          OffersMgmt offersMgmt = new OffersMgmt();
          return offersMgmt.deleteOffers(vehicloUser[0], vehicloUser[1], vehicloUser[2], mSelectedOffer);
        }
      } catch (Exception e) {

      }
      return false;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      ProgressSpinner.showProgressDialog(this, getActivity(), false);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      ProgressSpinner.dismissProgressDialog();
      // A screen the user has already left is not updated.
      if (getContext() == null)
        return;
      if (success) {
        // The row is removed by object equality, so it must be the same entry the context menu
        // selected.
        m_rowItems.remove(mSelectedOffer);
        setAdapterNList();
      }
      // The header is refreshed even when deletion fails, and no failure message is shown.
      setHeaderText();
    }
  }
}
