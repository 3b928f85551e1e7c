/*
 * Shows and edits the signed-in user's profile and that user's list of vehicles. onCreateView puts
 * the identity manager in a static field. onViewCreated then reads the logged-in User from it,
 * fills the form, ties the alarm checkbox straight to that User, and fills the vehicle list from
 * the shared VehicloUtils cache, or from FetchVehicleTask when the cache is empty. Three
 * AsyncTasks do the server work off the main thread: UploadToServer saves the form,
 * FetchVehicleTask refills the cache, and RemoveVehicleData deletes a vehicle chosen from the
 * list's context menu. Adding or opening a vehicle replaces this fragment with FragmentAddVehicles
 * on the back stack.
 */
package com.tallevel.vehiclo.fragments.client;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.client.UserMgmt;
import com.brivofen.vehiclo.client.VehicleMgmt;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloApplication;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.fragments.common.VehicleSearchDialog;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.RealmConnector;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends VehicloFragmentBase implements VehicleSearchDialog.VehicleSearchDialogListener
{
    /**
     * User shown by the form. The checkbox listener and UploadToServer change it in place, and a
     * successful upload replaces it with the server's copy.
     */
    private User mCurrUser;
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
    /**
     * Row count above which the vehicle list gets a fixed height; it is a double so the height
     * product in setVehicleList is done in floating point.
     */
    private static final double maxVisibleRows = 3;
    /**
     * Static and shared by all instances; it is set in onCreateView, so onViewCreated and the
     * tasks depend on onCreateView running first.
     */
    private static IdentityManager mIdentityManager;
    private ListView vehicleList;
    private static UserProfileFragment userFragment;
    private EditText          mEmergency;
    private CheckBox          mSetAlarm;
    private EditText          mDisplayName;
    private EditText          mContactNumber;
    private EditText          mContactEmail;
    private EditText          mArea;

    public static UserProfileFragment newInstance(final String featureName)
    {
        // The new instance is also kept in a static field, so the field always points at the most
        // recently created fragment.
        userFragment = new UserProfileFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_VEHICLO_FEATURE_NAME, featureName);
        userFragment.setArguments(arguments);

        return userFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Fills the static identity manager that onViewCreated reads right after view inflation.
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();

        VehicloUtils.generateCustomEvent("ScreenName", "UserProfileFragment");
        VehicloUtils.generateCustomEvent("Visit", 1.0);
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The feature name comes from the arguments set in newInstance, so a fragment made any
        // other way has no name to look up.
        final VehicloConfiguration.VehicloFeature feature = VehicloConfiguration.getFeatureByName(
                getArguments().getString(ARGUMENT_VEHICLO_FEATURE_NAME), getContext());

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(feature.titleResId);
        }

        mEmergency = (EditText) view.findViewById(R.id.e_contact_number);
        mDisplayName = (EditText) view.findViewById(R.id.user_display_name);
        mContactNumber = (EditText) view.findViewById(R.id.user_contact);
        mContactEmail = (EditText) view.findViewById(R.id.user_email);
        mArea = (EditText) view.findViewById(R.id.user_area);
        mSetAlarm = (CheckBox) view.findViewById(R.id.setReminderCB);
        vehicleList = (ListView) view.findViewById(android.R.id.list);

        Button addVehicles = (Button) view.findViewById(R.id.addVehicles);
        Button submitProfile = (Button) view.findViewById(R.id.submitUserProfile);

        // With no logged-in user the form stays empty and no vehicle list is built, but both
        // buttons are still wired below.
        mCurrUser = mIdentityManager.getmLoggedInUser();
        if (mCurrUser != null) {

            // The alarm flag is stored as the strings "true" or "false"; any other value leaves
            // the box unchecked.
            if (mCurrUser.getSetAlarm().equals("true")) {
                mSetAlarm.setChecked(true);
            } else {
                mSetAlarm.setChecked(false);
            }
            mEmergency.setText(mCurrUser.getEmergencyContact());
            mDisplayName.setText(mCurrUser.getDisplayName());
            mContactNumber.setText(mCurrUser.getDefaultUserContact());
            mContactEmail.setText(mCurrUser.getContactEmail());
            mArea.setText(mCurrUser.getUserArea());

            // The listener is added after setChecked so that filling the form does not write back
            // to the User.
            mSetAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mCurrUser != null) {
                        if (isChecked) {
                            mCurrUser.setSetAlarm("true");
                        } else {
                            mCurrUser.setSetAlarm("false");
                        }
                    }
                }
            });

            // The cache maps registration number to Vehicle. An empty cache starts a server fetch,
            // otherwise its keys become the rows at once.
            if (VehicloUtils.getmVehicleList().size() == 0) {
                new FetchVehicleTask().execute();
            } else {
                List<String> reg = new ArrayList<String>();
                for (String vehicle : VehicloUtils.getmVehicleList().keySet()) {
                    reg.add(vehicle);
                }
                setVehicleList(reg);
            }
        }

        addVehicles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment vehicleSearch = new VehicleSearchDialog();
                // Setting this fragment as the target lets the dialog report a found vehicle back
                // through onDialogPositiveClick.
                vehicleSearch.setTargetFragment(UserProfileFragment.this, 0);
                vehicleSearch.show(getFragmentManager(), "Vehicle Search");
            }
        });

        submitProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable emergency = mEmergency.getText();
                Editable displayName = mDisplayName.getText();
                Editable contactNumber = mContactNumber.getText();
                Editable contactEmail = mContactEmail.getText();
                Editable area = mArea.getText();

                // The values are passed in the order emergency, name, number, area, email, which
                // is not the order the fields are read; doInBackground indexes them in this same
                // order.
                new UploadToServer().execute(emergency.toString().trim(), displayName.toString().trim(), contactNumber.toString().trim(), area.toString().trim(), contactEmail.toString().trim());
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.vehicle_profile_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        // The menu info is cast to the adapter kind, which fits because only vehicleList is
        // registered for this menu in setVehicleList.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.removeVehicle) {
            ArrayAdapter adapter = (ArrayAdapter) vehicleList.getAdapter();
            String vehicle = (String) adapter.getItem(info.position);
            // The row leaves the screen and the user's vehicle list at once; the server delete and
            // the cache removal then run in RemoveVehicleData, and a failure there leaves the row
            // gone anyway.
            adapter.remove(vehicle);
            mCurrUser.getVehicleProfileList().remove(vehicle);
            adapter.notifyDataSetChanged();
            new RemoveVehicleData().execute(vehicle);
        }
        return true;
    }

    @Override
    public void onDialogPositiveClick(Vehicle searchedVehicle)
    {
        // "new" is passed as the vehicle id, where opening an existing row passes its registration
        // number.
        FragmentAddVehicles fragment = FragmentAddVehicles.newInstance("new", searchedVehicle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment, FragmentAddVehicles.class.getName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(UserProfileFragment.class.getName())
                .commit();
    }

    /**
     * Runs the profile save on a background thread and reports the result as a Boolean.
     */
    private class UploadToServer extends AsyncTask<String, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // An empty field keeps the User's current value, so a field cannot be cleared from
                // this form.
                if (!strings[0].isEmpty())
                    mCurrUser.setEmergencyContact(strings[0]);
                if (!strings[1].isEmpty())
                    mCurrUser.setDisplayName(strings[1]);
                if (!strings[2].isEmpty())
                    mCurrUser.setDefaultUserContact(strings[2]);
                if (!strings[3].isEmpty())
                    mCurrUser.setUserArea(strings[3]);
                if (!strings[4].isEmpty())
                    mCurrUser.setContactEmail(strings[4]);
                String[] values = VehicloUtils.getUserValues();
                // Without user values no server call is made and the task still returns true, so
                // the locally edited User is the one stored.
                if (values != null) {
                    UserMgmt mgmtObj = new UserMgmt();
                    User updatedUser = mgmtObj.createOrupdateUser(values[0], values[1], values[2], mCurrUser);
                    if (updatedUser == null) {
                        return false;
                    }
                    // The server's copy replaces the local one, both here and in the identity
                    // manager, so other screens see the saved values.
                    mCurrUser = updatedUser;
                    mIdentityManager.setmLoggedInUser(mCurrUser);
                }
            } catch (Exception ex) {
                System.out.println(ex.getLocalizedMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            ProgressSpinner.dismissProgressDialog();
            // A failed save says so and stays on the form, nothing is stored.
            if (!saved) {
                Snackbar.make(vehicleList, getString(R.string.message_unable_to_update), Snackbar.LENGTH_SHORT).show();
                return;
            }
            RealmConnector connector = new RealmConnector((VehicloApplication)getActivity().getApplicationContext());
            try {
                connector.createObject("user", mCurrUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Snackbar.make(vehicleList, getString(R.string.profile_saved), Snackbar.LENGTH_SHORT).show();
            // Leaves the profile screen after a successful save, the same as pressing back.
            getActivity().onBackPressed();
        }
    }

    /**
     * Loads the user's vehicles from the server into the shared cache, then shows their
     * registration numbers.
     */
    private class FetchVehicleTask extends AsyncTask<Void, Void, List<Vehicle>>
    {
        @Override
        protected void onPreExecute() {
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        @Override
        protected List<Vehicle> doInBackground(Void... voids) {
            try {
                String values[] = VehicloUtils.getUserValues();
                if (values != null) {
                    VehicleMgmt mgmtObj = new VehicleMgmt();
                    // Any exception, or missing user values, falls through to null, and
                    // onPostExecute then keeps the current cache.
                    return mgmtObj.fetchVehicles(values[0], values[1], values[2]);
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Vehicle> vehicleDetails) {
            ProgressSpinner.dismissProgressDialog();
            if (vehicleDetails != null) {
                // The cache is cleared only when a result arrived. Vehicles that share a
                // registration number keep only the last one put.
                VehicloUtils.getmVehicleList().clear();
                for(int i=0;i<vehicleDetails.size();i++){
                    Vehicle vehicle = vehicleDetails.get(i);
                    VehicloUtils.getmVehicleList().put(vehicle.getVehicleRegNumber(),vehicle);
                }
            }
            // The list is rebuilt from the cache whether or not the fetch succeeded.
            if (vehicleList != null) {
                List<String> reg = new ArrayList<String>();
                for (String vehicle : VehicloUtils.getmVehicleList().keySet()) {
                    reg.add(vehicle);
                }
                setVehicleList(reg);
            }
        }
    }

    /**
     * Deletes one vehicle on the server and returns the updated User, or null on failure.
     */
    private class RemoveVehicleData extends AsyncTask<String, Void, User>
    {
        @Override
        protected void onPreExecute()
        {
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        @Override
        protected User doInBackground(String... vehicles)
        {
            try{
                String values[] = VehicloUtils.getUserValues();
                if (values != null) {
                    VehicleMgmt mgmtObj = new VehicleMgmt();
                    // The cache entry is removed before the server call, so it is gone even when
                    // the call throws.
                    VehicloUtils.getmVehicleList().remove(vehicles[0]);
                    return mgmtObj.removeVehicle(values[0], values[1], values[2], vehicles[0], mCurrUser.getEmailId());
                }
            }
            catch(Exception ex){
                Log.e("RemoveVehicle", ex.getLocalizedMessage(), ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(User updatedUser)
        {
            ProgressSpinner.dismissProgressDialog();
            // On null the user is not updated and no message is shown.
            if (updatedUser != null) {
                mIdentityManager.setmLoggedInUser(updatedUser);
                Snackbar.make(vehicleList, getString(R.string.vehicle_record_removed), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An adapter already attached is emptied and refreshed. On the first call a new adapter is
     * built from listOfVehicles, and the click, touch and context-menu handlers are set up.
     */
    private void setVehicleList(List<String> listOfVehicles) {
        ArrayAdapter<String> adapter = (ArrayAdapter<String>)vehicleList.getAdapter();
        if(adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }else {
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listOfVehicles);
            // With more rows than maxVisibleRows the list is capped at three rows' height. For
            // example, a first row measured at 48 px gives a 144 px list.
            if(adapter.getCount() > maxVisibleRows) {
                View item = adapter.getView(0, null, vehicleList);
                // Measuring with 0,0 (UNSPECIFIED for width and height) gives the row its natural
                // height before it is laid out.
                item.measure(0, 0);
                final int itemHeight = item.getMeasuredHeight();
                final int height = (int)(itemHeight * maxVisibleRows);
                // The new LinearLayout params replace the list's params, so the height applies
                // only inside a LinearLayout parent.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                vehicleList.setLayoutParams(layoutParams);
            }
            vehicleList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    String vehicleId = null;
                    // The row text is the registration number, which is used as the cache key to
                    // find the Vehicle to open.
                    if (view instanceof TextView)
                    {
                        CharSequence id = ((TextView) view).getText();
                        if (id != null) vehicleId = id.toString();
                    }
                    FragmentAddVehicles fragment = FragmentAddVehicles.newInstance(vehicleId, VehicloUtils.getmVehicleList().get(vehicleId));
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_fragment_container, fragment, FragmentAddVehicles.class.getName())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(BusinessListFragment.class.getName())
                            .commit();
                }
            });

            // Keep the scrolling parent from taking over touches meant for the list
            vehicleList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the list still handle the touch normally after the
                    // parent is told not to intercept it.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            vehicleList.setBackgroundColor(Color.WHITE);
            // Long-pressing a row opens the menu built in onCreateContextMenu, whose remove item
            // is handled in onContextItemSelected.
            registerForContextMenu(vehicleList);
        }
    }
}
