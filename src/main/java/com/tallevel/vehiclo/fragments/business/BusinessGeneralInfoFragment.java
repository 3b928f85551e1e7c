/*
 * Shows and edits the owner name, contact, email and manpower count of the Business held by the
 * identity manager, along with a read-only listing type and full address. onViewCreated binds the
 * views, attaches text watchers, then fills the fields. Filling therefore fires the watchers,
 * which write each edit straight back into that shared Business object. After name, contact and
 * count edits, and once at start, checkIfFormComplete checks the Business, sets or clears field
 * errors and reports true or false to the parent fragment through IBusinessProfileCompleted.
 */
package com.tallevel.vehiclo.fragments.business;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.VehicloUtils;

/**
 * This fragment will contain all the business general information like owner details, full address and manpower count.
 */
public class BusinessGeneralInfoFragment extends Fragment {

    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";

    private TextView mListingType;
    private TextView mFullAddress;
    private EditText mOwnerName;
    private EditText mOwnerContact;
    private EditText mOwnerEmail;
    private EditText mMPC;

    private TextInputLayout mOwnerNameTIL;
    private TextInputLayout mOwnerContactTIL;
    private TextInputLayout mOwnerEmailTIL;
    private TextInputLayout mMPCTIL;

    private RelativeLayout mGeneralInfoLayout;

    private IdentityManager mIdentityManager;
    /**
     * Shared with the identity manager rather than copied here, so the watchers' setters change
     * the same object that the parent fragment later submits.
     */
    private Business mBusiness;
    private String mFeatureName;
    /**
     * Set to true and never read or changed in this class.
     */
    private boolean isViewLoading = true;

    public BusinessGeneralInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_business_profile_general_info_tab,
                container, false);
        // Fetched here so that onViewCreated can read the current Business from it.
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mFeatureName = args.getString(ARGUMENT_VEHICLO_FEATURE_NAME);
        // May be null; every watcher and checkIfFormComplete then skip their Business updates, and
        // the check reports false.
        mBusiness = mIdentityManager.getmBusiness();
        mFullAddress = (TextView) view.findViewById(R.id.b_full_address);
        mListingType = (TextView) view.findViewById(R.id.b_listing_type);
        mOwnerName = (EditText) view.findViewById(R.id.b_owner_name);
        mOwnerContact = (EditText) view.findViewById(R.id.b_owner_contact);
        mOwnerEmail = (EditText) view.findViewById(R.id.b_owner_email);
        mMPC = (EditText) view.findViewById(R.id.b_mpc);
        mGeneralInfoLayout = (RelativeLayout) view.findViewById(R.id.bGeneralInfoLayout);
        mOwnerNameTIL = (TextInputLayout) view.findViewById(R.id.b_ownerTIL);
        mOwnerContactTIL = (TextInputLayout) view.findViewById(R.id.b_contactTIL);
        mOwnerEmailTIL = (TextInputLayout) view.findViewById(R.id.b_emailTIL);
        mMPCTIL = (TextInputLayout) view.findViewById(R.id.b_MPCTIL);

        // Error display is turned on up front so that later setError calls show their text under
        // each field.
        mOwnerNameTIL.setErrorEnabled(true);
        mOwnerContactTIL.setErrorEnabled(true);
        mOwnerEmailTIL.setErrorEnabled(true);
        mMPCTIL.setErrorEnabled(true);
        // Watchers are attached before setOtherFields runs, so each setText there fires them. The
        // stored values are written back unchanged and a completeness check runs per filled field.
        setTextListeners();
        setOtherFields();
        // Runs even when setOtherFields found no Business, so the parent still receives a result
        // (false in that case) when the tab's view is created.
        checkIfFormComplete();
    }

    /**
     * Method used to set text change listeners to the input fields.
     */
    private void setTextListeners() {
        mOwnerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null sequence stores an empty owner name instead of leaving the old one. The
                // email and contact watchers below have no such branch and keep the previous
                // value.
                if (mBusiness != null && s != null) {
                    mBusiness.setOwnerName(s.toString());
                } else if (mBusiness != null) {
                    mBusiness.setOwnerName("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                VehicloUtils utils = new VehicloUtils();
                // Only sets the error and never clears it. Clearing happens in
                // checkIfFormComplete, which runs next.
                if (!utils.checkIfValidValue(s.toString(), "Select")) {
                    mOwnerNameTIL.setError(getString(R.string.field_mandatory));
                }
                checkIfFormComplete();
            }
        });

        mOwnerEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mBusiness != null && s != null) {
                    // The email is stored but not checked by checkIfFormComplete, and this watcher
                    // does not trigger a check, so email edits never change the reported result.
                    mBusiness.setEmailId(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mOwnerContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mBusiness != null && s != null) {
                    mBusiness.setContact(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Contact has no error handling of its own here. Its error is set or cleared only
                // inside checkIfFormComplete.
                checkIfFormComplete();
            }
        });
        mMPC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text stores a count of 0, so clearing the field or typing "0" makes the
                // completeness check flag the count.
                if (mBusiness != null && s != null) {
                    // For example, "12" stores 12, while "" or "   " trims to length 0 and stores
                    // 0, which checkIfFormComplete then rejects.
                    int manpwrCnt = s.toString().trim().length() > 0 ? Integer.parseInt(s.toString()) : 0;
                    mBusiness.setManPwrCnt(manpwrCnt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                VehicloUtils utils = new VehicloUtils();
                if (!utils.checkIfValidValue(s.toString(), "Select")) {
                    mMPCTIL.setError(getString(R.string.field_mandatory));
                }
                checkIfFormComplete();
            }
        });
    }

    /**
     * Method used to fill the fields from the business values.
     */
    private void setOtherFields() {

        // Each field is filled only when its stored value is non-null, so null values leave the
        // layout's default text in place.
        VehicloUtils utils = new VehicloUtils();
        if (mBusiness != null) {
            if (mBusiness.getOwnerName() != null) {
                mOwnerName.setText(mBusiness.getOwnerName());
            }
            if (mBusiness.getContact() != null) {
                mOwnerContact.setText(mBusiness.getContact());
            }
            if (mBusiness.getEmailId() != null) {
                mOwnerEmail.setText(mBusiness.getEmailId());
            }
            // A count of 0 is shown as "0".
            if (mBusiness.getManPwrCnt() >= 0) {
                // The count is a primitive and always at least zero here when non-negative. A
                // stored 0 shows "0", and the MPC watcher then parses it back as 0.
                mMPC.setText(mBusiness.getManPwrCnt() + "");
            }
            if (mBusiness.getRegExpiry() != null) {
                String listingType = mBusiness.getRegExpiry();
                // A case-insensitive match such as "free" or "FREE" is shown as-is. Any other
                // value is parsed as a long and formatted by getDateInString, so a non-numeric
                // value other than "Free" makes Long.parseLong throw.
                if (listingType.equalsIgnoreCase("Free")) {
                    mListingType.setText(listingType);
                } else {
                    mListingType.setText(utils.getDateInString(Long.parseLong(mBusiness.getRegExpiry()), false));
                }

            }
            // The address is shown only when all six parts are non-null, joined with ", " as in
            // "street, area, city, state, country, pincode". If any part is missing, the view
            // keeps its layout text.
            if (mBusiness != null && mBusiness.getStreetAddr() != null && mBusiness.getArea() != null && mBusiness.getCity() != null && mBusiness.getState() != null && mBusiness.getCountry() != null && mBusiness.getPinCode() != null) {
                StringBuilder fullAddress = new StringBuilder(mBusiness.getStreetAddr()).append(", ").append(mBusiness.getArea()).append(", ").append(mBusiness.getCity()).append(", ").append(mBusiness.getState()).append(", ").append(mBusiness.getCountry()).append(", ").append(mBusiness.getPinCode());
                mFullAddress.setText(fullAddress.toString());
            }
            // Runs a final check after all fields are filled, covering the case where no filled
            // field fired a watcher that checks.
            checkIfFormComplete();
        }


    }

    /**
     * Method used to check if form completed.
     */
    private void checkIfFormComplete() {
        // Completion is reported only to a parent fragment that implements
        // IBusinessProfileCompleted; with no parent nothing is checked.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof IBusinessProfileCompleted) {
                IBusinessProfileCompleted parentFragment = (IBusinessProfileCompleted) getParentFragment();
                if (parentFragment != null) {
                    // The checks run in order (count, then owner name, then contact) and stop at
                    // the first failure. For example, with count 0 and an empty name, only the
                    // count error is set and the name's error state is left as it was.
                    if (mBusiness != null) {
                        VehicloUtils utils = new VehicloUtils();
                        String ownerName = mBusiness.getOwnerName();
                        String contact = mBusiness.getContact();
                        // Zero is the only rejected count. Positive values clear the MPC error.
                        if (mBusiness.getManPwrCnt() == 0) {
                            parentFragment.setBusinessGeneralInfoCompleted(false);
                            mMPCTIL.setError(getString(R.string.field_mandatory));
                            return;
                        } else {
                            mMPCTIL.setError(null);
                        }

                        // checkIfValidValue is called with the literal "Select" as its second
                        // argument, the same call the name and MPC watchers use.
                        if (!utils.checkIfValidValue(ownerName, "Select")) {
                            parentFragment.setBusinessGeneralInfoCompleted(false);
                            mOwnerNameTIL.setErrorEnabled(true);
                            mOwnerNameTIL.setError(getString(R.string.field_mandatory));
                            return;
                        } else {
                            mOwnerNameTIL.setError(null);
                        }
                        // The contact watcher keeps this value in step with the field.
                        if (!utils.checkIfValidValue(contact, "Select")) {
                            parentFragment.setBusinessGeneralInfoCompleted(false);
                            mOwnerContactTIL.setErrorEnabled(true);
                            mOwnerContactTIL.setError(getString(R.string.field_mandatory));
                            return;
                        } else {
                            mOwnerContactTIL.setError(null);
                        }
                        // Reached only when count, name and contact all pass. Each pass has also
                        // cleared that field's error.
                        parentFragment.setBusinessGeneralInfoCompleted(true);
                    } else {
                        // Without a Business, the tab always reports incomplete and no field
                        // errors are changed.
                        parentFragment.setBusinessGeneralInfoCompleted(false);
                    }

                }

            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target fragment; later edits still report completion to the parent.
        setTargetFragment(null, -1);
    }
}
