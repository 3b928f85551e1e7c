/*
 * Form for adding or editing one vehicle record of the logged-in user. newInstance stores a mode
 * string and an optional Vehicle in the arguments. onViewCreated binds that vehicle, or a new
 * empty one, to the layout, fills the date fields and the type spinner, and wires the listeners.
 * Choosing a type starts FindMakes, which loads that type's makes off the UI thread and refills
 * the make spinner. The listener from saveVehicle normalizes the registration number, copies
 * dates, type and make into the vehicle and runs SaveVehicleData. mSelVehicle is the shared state:
 * the spinner listeners write type and make into it, and the save step reads them back.
 */
package com.tallevel.vehiclo.fragments.client;

import android.app.DatePickerDialog;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.brivofen.vehiclo.client.AdminMgmt;
import com.brivofen.vehiclo.client.VehicleMgmt;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.brivofen.vehiclo.db.model.VehicleMake;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.databinding.VehicleBinding;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FragmentAddVehicles extends VehicloFragmentBase {

    /**
     * Holds the mode string given to newInstance as vehicleNumber; saveVehicle compares it with
     * "new".
     */
    private static final String ARGUMENT_VEHICLE_NUMBER = "vehicleNumberSelected";
    /**
     * Key for the Vehicle to edit; a null value makes onViewCreated create a fresh Vehicle
     * instead.
     */
    private static final String ARGUMENT_VEHICLE = "vehicleObject";
    /**
     * Receives the spinner choices. It stays null when onViewCreated skips its argument block, and
     * the spinner listeners check for that before writing.
     */
    private Vehicle mSelVehicle;
    /**
     * The two picker fields hold dd/MM/yyyy text that saveVehicle parses back into millis;
     * nextServiceDate serves only as the Snackbar anchor.
     */
    private TextView pickPUCDate, pickInsuranceDate, nextServiceDate;
    private Spinner mVehType, mVehMake;

    /**
     * vehicleNumber is a mode string, not a registration number: the value "new" turns on the
     * duplicate check in saveVehicle. vehicle may be null for a blank form.
     */
    public static FragmentAddVehicles newInstance(String vehicleNumber, Vehicle vehicle) {
        final FragmentAddVehicles fragment = new FragmentAddVehicles();
        final Bundle args = new Bundle();
        args.putString(ARGUMENT_VEHICLE_NUMBER, vehicleNumber);
        args.putSerializable(ARGUMENT_VEHICLE, vehicle);
        fragment.setArguments(args);
        return fragment;
    }

    private User mCurrentUser;
    private VehicleBinding mBinding;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Read again each time the view is created; a null user leaves the form without a bound
        // model.
        mCurrentUser = AWSMobileClient.defaultMobileClient()
                .getIdentityManager()
                .getmLoggedInUser();
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_add_vehicles, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        final Bundle mArguments = getArguments();

        mBinding.setVehicleHandler(this);

        pickPUCDate = (TextView) view.findViewById(R.id.pucpickDate);
        pickInsuranceDate = (TextView) view.findViewById(R.id.insurancepickDate);
        nextServiceDate = (TextView) view.findViewById(R.id.nextServiceDate);
        mVehType = (Spinner) view.findViewById(R.id.spinnerVehicleType);
        mVehMake = (Spinner) view.findViewById(R.id.spinnerVehicleMake);
        // Setting the adapter makes the spinner report its first item as selected once laid out,
        // so the type listener runs and loads makes even before the user touches it.
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, VehicloUtils.getVehicleTypes());
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mVehType.setAdapter(stringArrayAdapter);
        final TextView textView = (TextView) getActivity().findViewById(R.id.fragment_highlight);
        textView.setText(getActivity().getString(R.string.vehicle_profile));
        // Listeners go in before the argument block, so the setSelection on the stored type below
        // is also seen by the type listener and loads that type's makes.
        setListeners();

        // Both arguments and a logged-in user are required; otherwise mSelVehicle stays null and
        // nothing is bound.
        if (mArguments != null && mCurrentUser != null) {

            mSelVehicle = (Vehicle) mArguments.getSerializable(ARGUMENT_VEHICLE);

            if (mSelVehicle != null) {
                mBinding.setVehicleModel(mSelVehicle);
                // Same pattern saveVehicle parses with; a stored date of 0 means none and leaves
                // the field as laid out.
                SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                if (mSelVehicle.getPucDate() != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(mSelVehicle.getPucDate());
                    pickPUCDate.setText(fmt.format(calendar.getTime()));
                }
                if (mSelVehicle.getInsuranceDate() != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(mSelVehicle.getInsuranceDate());
                    pickInsuranceDate.setText(fmt.format(calendar.getTime()));
                }
                if (mSelVehicle.getVehicleType() != null && !mSelVehicle.getVehicleType().equals("")) {
                    // Position is looked up in the same list the adapter was built from, so the
                    // index matches the spinner entry.
                    int spinnerPosition = VehicloUtils.getVehicleTypes().indexOf(mSelVehicle.getVehicleType());
                    mVehType.setSelection(spinnerPosition);
                }
            } else {
                // Binding edits for a new record go into this object, which the spinner listeners
                // also update.
                mSelVehicle = new Vehicle();
                mBinding.setVehicleModel(mSelVehicle);
            }
        }
    }

    private void setListeners() {
        // Codes 1 and 3 must match the cases in pickDate; any other code would set no field.
        pickPUCDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(1);
            }
        });

        pickInsuranceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(3);
            }
        });

        // Takes the type from the selected view's text, not from the adapter item. Each non-blank
        // selection stores the type and starts a new FindMakes, so the make list always follows
        // the latest type.
        mVehType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof TextView) {
                    TextView txtView = (TextView) view;
                    CharSequence charSel = txtView.getText();
                    if (charSel != null) {
                        String vehicleType = charSel.toString();
                        if (vehicleType != null && vehicleType.trim().length() > 0) {
                            if (mSelVehicle != null) {
                                mSelVehicle.setVehicleType(vehicleType);
                            }
                            // Only the second element is read by doInBackground; the first is
                            // passed but unused.
                            new FindMakes().execute(new String[]{"MakeType", vehicleType});
                        } else {
                            txtView.setError(getString(R.string.field_mandatory));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Any entry whose text contains "Select" counts as no choice and gets the mandatory-field
        // error, as does a selection made while mSelVehicle is null.
        mVehMake.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof TextView) {
                    TextView txtView = (TextView) view;
                    CharSequence charSel = txtView.getText();
                    if (charSel != null && mSelVehicle != null && !charSel.toString().contains("Select")) {
                        mSelVehicle.setVehicleMake(charSel.toString());
                    } else {
                        txtView.setError(getString(R.string.field_mandatory));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the click handler for the given vehicle. Nothing happens when its registration number
     * is null or empty, so no save or message follows.
     */
    public View.OnClickListener saveVehicle(final Vehicle vehicle) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String vehicleNumber = vehicle.getVehicleRegNumber();
                if (vehicleNumber != null && !vehicleNumber.isEmpty()) {
                    // The number becomes the key in the shared vehicle map. Example: " mh 12 ab
                    // 1234 " trims and upper-cases to "MH 12 AB 1234", then loses spaces to
                    // "MH12AB1234".
                    vehicleNumber = vehicleNumber.trim().toUpperCase();
                    vehicleNumber = vehicleNumber.replaceAll(" ", "");
                    final String selectedmode = getArguments().getString(ARGUMENT_VEHICLE_NUMBER);
                    vehicle.setVehicleRegNumber(vehicleNumber);

                    // pickDate writes unpadded text such as "7/3/" plus the year, which this
                    // pattern still parses. Empty or unparsable text is swallowed, leaving the
                    // vehicle's earlier date.
                    if (pickPUCDate.getText() != null) {
                        String dateText = pickPUCDate.getText().toString();
                        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            Date date = fmt.parse(dateText);
                            long dateInMillis = date.getTime();
                            vehicle.setPucDate(dateInMillis);
                        } catch (ParseException e) {
                        }
                    }

                    if (pickInsuranceDate.getText() != null) {
                        String dateText = pickInsuranceDate.getText().toString();
                        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            Date date = fmt.parse(dateText);
                            long dateInMillis = date.getTime();
                            vehicle.setInsuranceDate(dateInMillis);
                        } catch (ParseException e) {
                        }
                    }

                    // Type and make come from the spinner listeners via mSelVehicle and are copied
                    // only when non-empty, so an empty choice keeps the vehicle's own value.
                    if (mSelVehicle.getVehicleType() != null && mSelVehicle.getVehicleType().length() > 0) {
                        vehicle.setVehicleType(mSelVehicle.getVehicleType());
                    }

                    if (mSelVehicle.getVehicleMake() != null && mSelVehicle.getVehicleMake().length() > 0) {
                        vehicle.setVehicleMake(mSelVehicle.getVehicleMake());
                    }

                    // Only the "new" mode rejects a number already in the cached map; any other
                    // mode saves over the existing entry.
                    if (selectedmode.equals("new")) {
                        final HashMap<String, Vehicle> mUserVehicleList = VehicloUtils.getmVehicleList();
                        if (mUserVehicleList.containsKey(vehicleNumber)) {
                            Snackbar.make(nextServiceDate, getString(R.string.vehicle_record_exists), Snackbar.LENGTH_LONG).show();
                            return;
                        }
                    }
                    vehicle.setVehicleOwnerId(mCurrentUser.getEmailId());
                    // Runs the save off the UI thread; the result is handled in
                    // SaveVehicleData.onPostExecute.
                    new SaveVehicleData().execute(vehicle);
                }

            }
        };
    }

    /**
     * Opens a date dialog and writes the chosen date as day/month/year into the field picked by
     * the code: 1 for PUC, 3 for insurance. DatePicker months are zero-based, hence the +1: day 7
     * with monthOfYear 2 gives "7/3/" and the year.
     */
    private void pickDate(final int textViewNumber) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                switch (textViewNumber) {
                    case 1:
                        pickPUCDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        break;
                    case 3:
                        pickInsuranceDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        break;

                }
            }
        }, 0, 0, 0);
        // The minimum is one second before now, so past days cannot be chosen.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Fills the make spinner from the sorted list and selects the vehicle's saved make when
     * present. Names containing "All" are dropped first. cnt counts entries before the match:
     * makes [A, B, C] with saved B stop at cnt 1; with no match cnt equals the size and no
     * selection is made.
     */
    private void setVehicleMakes(ArrayList<VehicleMake> makesList) {
        List<String> modMakes = new ArrayList<>();
        int cnt = 0;
        for (int strCntr = 0; strCntr < makesList.size(); strCntr++) {
            if (!makesList.get(strCntr).getVehicleMake().contains("All")) {
                modMakes.add(makesList.get(strCntr).getVehicleMake());
            }
        }
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, modMakes);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mVehMake.setAdapter(stringArrayAdapter);
        if (mSelVehicle != null && mSelVehicle.getVehicleMake() != null && !mSelVehicle.getVehicleMake().isEmpty()) {
            if (modMakes.size() > 0) {
                for (String str : modMakes) {
                    if (str.equals(mSelVehicle.getVehicleMake())) {
                        break;
                    }
                    cnt++;
                }
            }

            if (cnt < modMakes.size()) {
                // Selecting here also fires the make listener, which writes the same make back
                // into mSelVehicle.
                mVehMake.setSelection(cnt, true);
            }
        }
    }

    //Async Task goes here
    private class FindMakes extends AsyncTask<String, Void, HashMap> {
        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected HashMap doInBackground(String... params) {
            // The result holds "makeList" mapped to {type -> makes}. It is empty when the type or
            // user values are null, and null on any exception, which is logged; onPostExecute
            // ignores both.
            try {
                // Stays empty when the type or the user values are null, which onPostExecute
                // treats like a failure.
                HashMap<String, Object> mMakeList = new HashMap<>();
                if (params[1] != null) {

                    // The first three entries are passed unchanged to AdminMgmt.
                    String[] userValues = VehicloUtils.getUserValues();
                    if (userValues != null) {
                        final HashMap<String, List<VehicleMake>> mMakeListMap = new HashMap<String, List<VehicleMake>>();
                        String vehicleType = params[1];
                        // Cache lookup by type; on a miss the makes are fetched and cached, then
                        // read back from the cache so the result is what the cache now holds.
                        List<VehicleMake> vehicleMakes = VehicloUtils.getMakeList(vehicleType);
                        if (vehicleMakes == null) {
                            AdminMgmt mAdminMgmt = new AdminMgmt();
                            vehicleMakes = mAdminMgmt.fetchVehicleMakeObjects(userValues[0], userValues[1], userValues[2], vehicleType);
                            VehicloUtils.addMakeList(vehicleType, vehicleMakes);
                        }
                        mMakeListMap.put(vehicleType, VehicloUtils.getMakeList(vehicleType));
                        mMakeList.put("makeList", mMakeListMap);
                    }
                }
                return mMakeList;
            } catch (Exception ex) {
                Log.e("AddVehicle", ex.getLocalizedMessage(), ex);
                return null;
            }
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is dismissed in onPostExecute in every case, including a null
            // or empty result.
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param populateVal The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(HashMap populateVal) {
            // The map holds one type key, so flattening yields that type's makes, sorted by name
            // with case-sensitive String ordering.
            if (populateVal != null && populateVal.containsKey("makeList")) {
                HashMap<String, List<VehicleMake>> vehicleMakeList = (HashMap<String, List<VehicleMake>>) populateVal.get("makeList");
                ArrayList<VehicleMake> mModifiedMakes = new ArrayList<>();

                for (String strKey : vehicleMakeList.keySet()) {
                    mModifiedMakes.addAll(vehicleMakeList.get(strKey));
                }

                Collections.sort(mModifiedMakes, new Comparator<VehicleMake>() {
                    @Override
                    public int compare(VehicleMake lhs, VehicleMake rhs) {
                        return lhs.getVehicleMake().compareTo(rhs.getVehicleMake());
                    }
                });
                setVehicleMakes(mModifiedMakes);
            }
            ProgressSpinner.dismissProgressDialog();
        }
    }

    //AsynTask for saving the information
    private class SaveVehicleData extends AsyncTask<Vehicle, Void, Vehicle> {
        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param vehicle The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Vehicle vehicle) {
            // Closes the progress dialog opened in onPreExecute before any message is shown.
            ProgressSpinner.dismissProgressDialog();

            // A non-null result is stored under its registration number, so a later "new" save
            // with the same number is rejected.
            if (vehicle != null) {
                final HashMap<String, Vehicle> vehicleHashMap = VehicloUtils.getmVehicleList();
                vehicleHashMap.put(vehicle.getVehicleRegNumber(), vehicle);
                Snackbar.make(nextServiceDate, getString(R.string.vehicle_record_saved), Snackbar.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getString(R.string.app_name))
                        .setMessage(R.string.vehicle_record_failed)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.ok_string, null).show();
            }
            // Leaves the form on both success and failure.
            getActivity().onBackPressed();
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Vehicle doInBackground(Vehicle... params) {
            // Returns null when user values are missing or any exception occurs; the exception is
            // only logged, and onPostExecute then shows the failure alert.
            try {
                String[] userValues = VehicloUtils.getUserValues();
                if (userValues != null) {
                    VehicleMgmt mUpdateMgr = new VehicleMgmt();
                    // The owner id is set again here from mCurrentUser, so the stored record
                    // always carries the current user's email.
                    params[0].setVehicleOwnerId(mCurrentUser.getEmailId());
                    return mUpdateMgr.createOrupdateVehicle(userValues[0], userValues[1], userValues[2], params[0]);
                }
            } catch (Exception ex) {
                Log.e("AddVehicle", String.valueOf(ex.getLocalizedMessage()));
            }
            return null;
        }

    }
}
