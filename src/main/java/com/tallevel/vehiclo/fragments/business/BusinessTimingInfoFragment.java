/*
 * Edits the opening hour, the closing hour and the weekly off days of the Business held by the AWS
 * identity manager. The hour buttons open a TimePickerFragment tagged "openTime" or "closeTime",
 * and the result comes back through onFinishEditDialog. The day selector rebuilds a
 * comma-separated holiday string on every selection. Each change is written into the Business, and
 * checkIfFormComplete then checks all three values again and reports the result to a parent
 * fragment that implements IBusinessProfileCompleted.
 */
package com.tallevel.vehiclo.fragments.business;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Tab for opening hour, closing hour and weekly off days. Picked times arrive through
 * ShareTimeListener. Completeness is reported to the parent fragment when it implements
 * IBusinessProfileCompleted.
 */
public class BusinessTimingInfoFragment extends Fragment implements TimePickerFragment.ShareTimeListener {
    /**
     * Comma-separated names of the selected days in list order, or null when none is selected.
     * Both the initial setup and the selection listener use it.
     */
    private String weeklyOff;

    private Button mOpeningBtn;
    private Button mClosingBtn;
    private MultiSpinnerSearch mWeeklyOffSpinner;

    private IdentityManager mIdentityManager;
    private Business mBusiness;
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
    public BusinessTimingInfoFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_business_profile_timing_info_tab, container, false);
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Null when the identity manager holds no Business; times and days are then shown but not
        // stored, and completeness is reported as false.
        mBusiness = mIdentityManager.getmBusiness();
        mOpeningBtn = (Button) view.findViewById(R.id.open_time_button);
        mClosingBtn = (Button) view.findViewById(R.id.close_time_button);
        mWeeklyOffSpinner = (MultiSpinnerSearch) view.findViewById(R.id.weekly_off);
        // setOtherFields already runs the check when a Business exists; the call that follows runs
        // it again and also covers a null Business.
        setSpinnerListeners();
        setOtherFields();
        checkIfFormComplete();
    }

    private void setSpinnerListeners() {

        mOpeningBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag given to show() is what onFinishEditDialog reads back to decide which
                // hour to set.
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.setTargetFragment(BusinessTimingInfoFragment.this, 0);
                newFragment.show(getFragmentManager(), "openTime");
                // Non-cancelable, so back presses and taps outside do not close the picker.
                newFragment.setCancelable(false);
            }
        });
        mClosingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.setTargetFragment(BusinessTimingInfoFragment.this, 0);
                newFragment.show(getFragmentManager(), "closeTime");
                newFragment.setCancelable(false);
            }
        });

        // Index i becomes id i+1, so "None" has id 1 and Saturday id 8. A stored holiday is
        // matched against these names exactly.
        List<String> weeks = new ArrayList<>();
        weeks.add("None");
        weeks.add("Sunday");
        weeks.add("Monday");
        weeks.add("Tuesday");
        weeks.add("Wednesday");
        weeks.add("Thursday");
        weeks.add("Friday");
        weeks.add("Saturday");


        List<String> holidays = new ArrayList<>();

        if (mBusiness != null) {
            String strHolidays = mBusiness.getHoliday();
            if (strHolidays != null) {
                // Stored days are split on commas only and spaces are kept, so "Monday, Sunday"
                // yields " Sunday", which matches no day below.
                StringTokenizer holidayTokens = new StringTokenizer(strHolidays, ",");

                while (holidayTokens.hasMoreTokens()) {
                    holidays.add(holidayTokens.nextToken());
                }
            }
        }

        List<KeyPairBoolData> array = new ArrayList<>();
        weeklyOff = null;
        for (int i = 0; i < weeks.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData();
            h.setId(i + 1);
            h.setName(weeks.get(i));
            h.setSelected(false);
            // weeklyOff is reset before this loop, so a view made again on the same instance does
            // not append the names twice. For stored "Monday,Sunday" it becomes "Sunday,Monday",
            // in list order.
            if(holidays.contains(weeks.get(i)))
            {
                h.setSelected(true);
                if((weeklyOff != null )&& (weeklyOff.length() > 0) ){
                    weeklyOff = weeklyOff.concat(",").concat(weeks.get(i));
                }else{
                    weeklyOff = weeks.get(i);
                }
            }
            array.add(h);
        }


        // Label shown when no stored day matched.
        String strWeekly = "Multi Selection With Filter";

        if(weeklyOff != null)
            strWeekly = weeklyOff;

        mWeeklyOffSpinner.setItems(array, strWeekly,-1, new MultiSpinnerSearch.MultiSpinnerSearchListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {
                // The string is rebuilt from scratch over all items on every change. Deselecting
                // every day therefore leaves weeklyOff null and stores null as the holiday.
                weeklyOff = null;
                for (int i = 0; i < items.size(); i++) {
                        if(items.get(i).isSelected()){
                            if(weeklyOff == null){
                                weeklyOff = items.get(i).getName();
                            }else{
                                weeklyOff = weeklyOff.concat(",").concat(items.get(i).getName());
                            }
                        }
                }

                // With no business loaded the selection is only shown.
                if (mBusiness != null) {
                    mBusiness.setHoliday(weeklyOff);
                }
                checkIfFormComplete();
            }
        });

    }

    /**
     * Copies the stored hours onto the buttons; a null hour gives an empty button label.
     */
    private void setOtherFields() {
        VehicloUtils vehicloUtils = new VehicloUtils();
        if (mBusiness != null) {
            mOpeningBtn.setText(mBusiness.getOpeningHr());
            mClosingBtn.setText(mBusiness.getClosingHr());
            checkIfFormComplete();
        }
    }

    /**
     * The checks run in order and stop at the first one that fails, so only one error is shown at
     * a time. Nothing is reported when there is no parent fragment.
     */
    private void checkIfFormComplete() {
        // Nothing is reported when the tab is not hosted by a fragment implementing
        // IBusinessProfileCompleted.
        if ((getParentFragment() != null) && (getParentFragment() instanceof IBusinessProfileCompleted)) {
            IBusinessProfileCompleted owner = (IBusinessProfileCompleted)getParentFragment();
            if (owner != null) {
                if (mBusiness != null) {
                    VehicloUtils vehicloUtils = new VehicloUtils();
                    String openingHour = mBusiness.getOpeningHr();
                    String closingHour = mBusiness.getClosingHr();
                    String strWeeklyOff = mBusiness.getHoliday();
                    if (!vehicloUtils.checkIfValidValue(openingHour, "--:--")) {
                        owner.setBusinessTimingInfoCompleted(false);
                        mOpeningBtn.setError(getString(R.string.field_mandatory));
                        return;
                    }else{
                        // The error is cleared when the value passes, because the button keeps an
                        // earlier error until it is reset.
                        mOpeningBtn.setError(null);
                    }
                    if (!vehicloUtils.checkIfValidValue(closingHour, "--:--")) {
                        owner.setBusinessTimingInfoCompleted(false);
                        mClosingBtn.setError(getString(R.string.field_mandatory));
                        return;
                    }else{
                        mClosingBtn.setError(null);
                    }
                    // Hour errors appear on the buttons, but a weekly-off failure shows a Snackbar
                    // on the day selector. It therefore pops up on every check that gets this far,
                    // including each time a time is picked.
                    if (!vehicloUtils.checkIfValidValue(strWeeklyOff, "Select")) {
                        owner.setBusinessTimingInfoCompleted(false);
                        Snackbar.make(mWeeklyOffSpinner, getString(R.string.field_weekly_mandatory), Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    owner.setBusinessTimingInfoCompleted(true);
                } else {
                    owner.setBusinessTimingInfoCompleted(false);
                }
            }
        }
    }

    @Override
    public void onFinishEditDialog(String tag, int hour, int minute) {
            // Only the two tags set by the buttons are handled; any other tag is ignored.
            if (tag.equals("openTime")) {
                // Called when the user sets a time in the picker.
                mOpeningBtn.setText(String.format("%02d:%02d", hour, minute));
                if (mBusiness != null) {
                    // The button shows a zero-padded time but the Business stores the raw numbers:
                    // hour 9 and minute 5 show "09:05" and store "9:5", which setOtherFields later
                    // puts on the button as it is.
                    mBusiness.setOpeningHr(hour+":"+minute);
                }
                checkIfFormComplete();
            }
            else if(tag.equals("closeTime")){
                mClosingBtn.setText(String.format("%02d:%02d", hour, minute));
                if (mBusiness != null) {
                    mBusiness.setClosingHr(hour+":"+minute);
                }
                checkIfFormComplete();
            }

    }

    /**
     * Drops the link to any target fragment and writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        setTargetFragment(null, -1);
    }
}
