/*
 * Edits the tax details of the Business held by the AWS identity manager: a GST number, a garage
 * registration number, and a list of tax entries stored as "type:percentage" strings. onCreateView
 * fetches the identity manager. onViewCreated then takes the Business from it, binds the views,
 * attaches the listeners and fills the fields, so both text watchers are already active when the
 * stored values are written into the fields. Edits go straight into that Business through its
 * setters and its getTaxMaps list; nothing here saves it anywhere else. The tax list is rebuilt by
 * setTaxTypes after each add, and a row can be removed through a long-press context menu.
 */
package com.tallevel.vehiclo.fragments.business;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.List;
import java.util.StringTokenizer;

public class BusinessTaxInfoFragment extends Fragment {
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
    private EditText mGstNumber;
    private Spinner mTaxTypeSpinner;
    private EditText mGarageRegNumber;
    private EditText mTaxPercentage;
    private Button mAddTaxInfoBtn;
    private ListView mTaxListView;
    private IdentityManager mIdentityManager;
    private Business mBusiness;
    /**
     * Row cap for the tax list: with more entries than this, the list height is fixed to this many
     * rows and the rest scroll. It is a double so the height product in setTaxTypes needs no cast
     * before multiplying.
     */
    private final static double maxVisibleRows = 5;
    public BusinessTaxInfoFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_business_profile_tax_info_tab, container, false);
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Every listener below uses this same Business instance; if it is null the fields stay
        // empty and the add button does nothing.
        mBusiness = mIdentityManager.getmBusiness();
        mGstNumber = (EditText) view.findViewById(R.id.gst_number);
        mTaxTypeSpinner = (Spinner) view.findViewById(R.id.spinnerTaxType);
        mGarageRegNumber = (EditText) view.findViewById(R.id.garage_reg_number);
        mTaxPercentage = (EditText) view.findViewById(R.id.tax_percentage);
        mAddTaxInfoBtn = (Button) view.findViewById(R.id.add_tax_name);
        mTaxListView = (ListView) view.findViewById(R.id.taxList);
        // Listeners are attached before setOtherFields fills the fields, so the setText calls
        // there fire the watchers and write the same values back into the Business.
        setListeners();
        setOtherFields();
    }

    private void setListeners() {
        mAddTaxInfoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no Business loaded there is no tax list to add to.
                if (mBusiness == null) {
                    return;
                }
                // Stays null unless the percentage field holds non-blank text, and that choice
                // decides which of the two add paths below runs.
                String taxPercentage = null;
                if ((mTaxPercentage.getText() != null) && (mTaxPercentage.getText().toString() != null) && (mTaxPercentage.getText().toString().trim().length() > 0)) {
                    taxPercentage = mTaxPercentage.getText().toString().trim();
                }
                if (taxPercentage != null) {
                    boolean taxTypeAlreadyExist = false;
                    String concateTaxTypeWithpercentage = (String) mTaxTypeSpinner.getSelectedItem();
                    // Only the first ':'-separated token of the spinner item is used as the tax
                    // type; an item that is empty or made only of colons makes nextToken throw
                    // NoSuchElementException.
                    StringTokenizer stringTokenizer = new StringTokenizer(concateTaxTypeWithpercentage,":");
                    String taxType = stringTokenizer.nextToken();
                    // A type counts as present when any stored entry has the same first token,
                    // whatever its percentage. Example: with "X:5" stored, choosing a spinner item
                    // whose first token is X and entering 12 adds nothing; with no X entry stored
                    // it adds "X:12".
                    if (mBusiness.getTaxMaps().size() > 0) {
                        for (int i = 0; i < mBusiness.getTaxMaps().size(); i++) {
                            String strTaxName = mBusiness.getTaxMaps().get(i);
                            StringTokenizer stringTokenizerTax = new StringTokenizer(strTaxName,":");
                            if (stringTokenizerTax.nextToken().equals(taxType)) {
                                taxTypeAlreadyExist = true;
                            }
                        }
                    }
                    if (!taxTypeAlreadyExist) {
                        // The trimmed percentage the user entered replaces whatever followed the
                        // type in the spinner item.
                        String concatSelectedTaxvalue = taxType + ":" + taxPercentage;
                        mBusiness.getTaxMaps().add(concatSelectedTaxvalue);
                    }
                } else {
                    // No percentage was entered, so the spinner item is stored unchanged, under
                    // the same first-token duplicate rule.
                    boolean taxExists = false;
                    String strTax = (String)mTaxTypeSpinner.getSelectedItem();
                    StringTokenizer stringTokenizer = new StringTokenizer(strTax,":");
                    String taxType = stringTokenizer.nextToken();
                    if (mBusiness.getTaxMaps().size() > 0) {
                        for (int i = 0; i < mBusiness.getTaxMaps().size(); i++) {
                            String tax = mBusiness.getTaxMaps().get(i);
                            StringTokenizer stringTokenizerTax = new StringTokenizer(tax,":");
                            if (stringTokenizerTax.nextToken().equals(taxType)) {
                                taxExists = true;
                            }
                        }
                    }
                    if (!taxExists) {
                        mBusiness.getTaxMaps().add(strTax);
                    }
                }

                // The list is rebuilt even when nothing was added.
                setTaxTypes();
            }
        });

        // Each change copies the whole field into the Business; a null CharSequence stores an
        // empty string instead.
        mGstNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if ((mBusiness != null) && (s != null)) {
                    mBusiness.setGstNumber(s.toString());
                } else if (mBusiness != null) {
                    mBusiness.setGstNumber("");
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        // Same write-through rule as the GST watcher, applied to the garage registration number.
        mGarageRegNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if ((mBusiness != null) && (s != null)) {
                    mBusiness.setGarageRegNumber(s.toString());
                } else if (mBusiness != null) {
                    mBusiness.setGarageRegNumber("");
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    /**
     * Fills the spinner from VehicloUtils.getTaxTypes and selects its first item, then copies the
     * stored Business values into the fields. The tax list is only built when at least one entry
     * exists.
     */
    private void setOtherFields() {
        //Displaying tax types
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, VehicloUtils.getTaxTypes());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTaxTypeSpinner.setAdapter(spinnerArrayAdapter);
        mTaxTypeSpinner.setSelection(0);

        if (mBusiness != null) {
            // Null values are skipped, so those fields keep their current text.
            if (mBusiness.getGstNumber() != null) {
                mGstNumber.setText(mBusiness.getGstNumber());
            }
            if (mBusiness.getGarageRegNumber() != null) {
                mGarageRegNumber.setText(mBusiness.getGarageRegNumber());
            }
            if (mBusiness.getTaxMaps().size() > 0) {
                setTaxTypes();
            }
        }
    }

    /**
     * Creates a fresh adapter over the Business's tax list on every call, sizes the list, and
     * re-attaches the listeners and the context menu. Needs mBusiness to be non-null; both callers
     * check that first.
     */
    private void setTaxTypes() {
        FragmentActivity parentActivity = getActivity();
        List<String> taxMaps = mBusiness.getTaxMaps();
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(parentActivity, android.R.layout.simple_list_item_1, taxMaps);
        // Resize ListView Height according to elements count in it
        if (adapter.getCount() > maxVisibleRows){
            // The row height comes from the first row measured with unspecified size and is then
            // multiplied by five, so a 48px row gives a 240px list. Lists of five or fewer rows
            // keep whatever height they already have.
            View item = adapter.getView(0, null, mTaxListView);
            // Limit the visible height to maxVisibleRows items
            item.measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (item.getMeasuredHeight() * maxVisibleRows));
            mTaxListView.setLayoutParams(params);
        }

        mTaxListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Taps on a row are accepted and ignored; rows are removed through the context menu.
        mTaxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                return;

            }
        });
        mTaxListView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the list's own scrolling and long-press
                // handling.
                return false;
            }
        });
        mTaxListView.setBackgroundColor(Color.WHITE);
        // Long-pressing a row then opens the menu built in onCreateContextMenu.
        registerForContextMenu(mTaxListView);
        mTaxListView.setOnCreateContextMenuListener(this);
    }

    /**
     * Adds a click listener to the first item of the inflated tax_context_menu that deletes the
     * pressed row. The menu resource must contain at least one item, or getItem(0) throws.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.tax_context_menu, menu);
        MenuItem removeTaxItem = menu.getItem(0);
        removeTaxItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The ListView supplies an AdapterContextMenuInfo whose position is the
                // long-pressed row.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) mTaxListView.getAdapter();
                String strItem = adapter.getItem(info.position);
                // Both removals, from the adapter and from the Business's list, match by equal
                // string and take the first occurrence, not a position.
                adapter.remove(strItem);
                mBusiness.getTaxMaps().remove(strItem);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * Reports every context item selection as handled, after the base class has run.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        return true;
    }

    /**
     * Drops the target-fragment link and writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        setTargetFragment(null, -1);
    }
}
