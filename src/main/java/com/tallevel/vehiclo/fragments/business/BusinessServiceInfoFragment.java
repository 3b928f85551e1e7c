/*
 * Lets a business pick the vehicle types, vehicle makes and service types it handles, enter an
 * average service cost and time, and keep a list of service advisor names, writing each change
 * straight into the Business held by the identity manager. onViewCreated fills the vehicle-type
 * spinner and starts a background task that loads service types and the makes for the selected
 * types from the local Realm cache, asking the admin client when the cache lacks them and the
 * network is up. onPostExecute feeds those results into the service-type and make spinners. Each
 * spinner listener updates the matching list on the business and re-runs the completeness check,
 * and changing vehicle types starts a new make load. Advisors are added with a button and removed
 * through a context menu on their list.
 */
package com.tallevel.vehiclo.fragments.business;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.brivofen.vehiclo.client.AdminMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.VehicleMake;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloApplication;
import com.tallevel.vehiclo.models.VehicloRealmModel;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.RealmConnector;
import com.tallevel.vehiclo.util.VehicloUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Service-info tab of the business profile. It edits the lists on mBusiness in place as the user
 * picks items. It reports whether the tab is complete to its parent fragment when it implements
 * IBusinessProfileCompleted.
 */
public class BusinessServiceInfoFragment extends Fragment {

    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
    /**
     * Once the advisor list has more than this many entries, its height is fixed to this many rows
     * so it scrolls rather than growing.
     */
    private static final double maxVisibleRows = 3;
    private IdentityManager mIdentityManager;
    /**
     * The Business taken from the identity manager in onViewCreated; every listener below edits
     * its lists and fields in place, and null means there is nothing to edit.
     */
    private Business mBusiness;
    private MultiSpinnerSearch mVehicleMakeSpinner;
    private MultiSpinnerSearch mVehicleTypeSpinner;
    private MultiSpinnerSearch mServiceTypeSpinner;
    private EditText mSrvAdvName;
    private Button mAddSrvAdvName;
    private ListView mSrvAdvListView;
    private EditText mAvgSrvCst;
    private EditText mAvgSrvTime;
    private TextInputLayout mAvgSrvCstTIL;
    private TextInputLayout mAvgSrvTimeTIL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rView = inflater.inflate(R.layout.fragment_business_profile_service_info_tab, container, false);
        // The identity manager is kept so that onViewCreated can read the current business from
        // it.
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        return rView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getArguments();
        // Must be read before any setter below, since each of them reads mBusiness to decide what
        // starts selected.
        mBusiness = mIdentityManager.getmBusiness();

        mVehicleMakeSpinner = (MultiSpinnerSearch) view.findViewById(R.id.vehicle_make);
        mVehicleTypeSpinner = (MultiSpinnerSearch) view.findViewById(R.id.vehicle_type);
        mServiceTypeSpinner = (MultiSpinnerSearch) view.findViewById(R.id.service_type);
        mAvgSrvCstTIL = (TextInputLayout) view.findViewById(R.id.b_avgSrvCostTIL);
        mAvgSrvTimeTIL = (TextInputLayout) view.findViewById(R.id.b_avgSrvTimeTIL);
        mAvgSrvCst = (EditText) view.findViewById(R.id.b_avgSrvCost);
        mAvgSrvTime = (EditText) view.findViewById(R.id.b_avgSrvTime);
        mSrvAdvName = (EditText) view.findViewById(R.id.srvAdvName);
        mAddSrvAdvName = (Button) view.findViewById(R.id.addSrvAdvName);
        mSrvAdvListView = (ListView) view.findViewById(R.id.srvAdvNameList);

        // Error display is switched on for both cost and time layouts up front.
        mAvgSrvCstTIL.setErrorEnabled(true);
        mAvgSrvTimeTIL.setErrorEnabled(true);

        // Also starts the first background load, which later fills the service-type and make
        // spinners.
        setVehicleTypes();
        if (mBusiness != null) {
            if (mBusiness.getServiceAdvNames().size() > 0) {
                setServiceAdvisors();
            }
        }
        // Fields are filled before the text listeners are attached, so setting the saved cost and
        // time does not echo back through onTextChanged into the business.
        setOtherFields();
        setTextListeners();
        checkIfFormComplete();
    }

    /**
     * Copies the saved average time and cost into their fields when present; a null value leaves
     * the field as the layout left it.
     */
    private void setOtherFields() {
        if (mBusiness != null) {
            if (mBusiness.getAvgServiceTime() != null) {
                mAvgSrvTime.setText(mBusiness.getAvgServiceTime());
            }
            if (mBusiness.getAvgServiceCost() != null) {
                mAvgSrvCst.setText(mBusiness.getAvgServiceCost());
            }
            checkIfFormComplete();
        }
    }

    /**
     * Wires the add-advisor button and two watchers that copy cost and time text into the business
     * on every change.
     */
    private void setTextListeners() {
        mAddSrvAdvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no business loaded there is no advisor list to add to.
                if (mBusiness == null) {
                    return;
                }
                // Stays null for empty or whitespace-only input, in which case nothing is added.
                String srvAdvName = null;
                if (mSrvAdvName.getText() != null) {
                    if(mSrvAdvName.getText().toString() != null) {
                        if(mSrvAdvName.getText().toString().trim().length() > 0) {
                            // Names are trimmed and upper-cased before the duplicate check, so "
                            // ann " and "ANN" count as the same advisor.
                            srvAdvName = mSrvAdvName.getText().toString().trim().toUpperCase();
                        }
                    }
                }

                if(srvAdvName != null && !mBusiness.getServiceAdvNames().contains(srvAdvName)) {
                    mBusiness.getServiceAdvNames().add(srvAdvName);
                }

                // The list view is rebuilt even when nothing was added.
                setServiceAdvisors();

            }
        });

        mAvgSrvCst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw text is stored on each keystroke with no parsing, so an empty field
                // stores an empty string.
                if(mBusiness != null && s != null) {
                    mBusiness.setAvgServiceCost(s.toString());
                } else if (mBusiness != null) {
                    mBusiness.setAvgServiceCost("Not Available");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mAvgSrvTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mBusiness != null && s != null) {
                    mBusiness.setAvgServiceTime(s.toString());
                } else if (mBusiness != null) {
                    mBusiness.setAvgServiceTime("Not Available");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    /**
     * Reports nothing unless the parent fragment implements IBusinessProfileCompleted. Vehicle
     * types, makes and service types are checked in that order. The first null or empty one marks
     * the tab incomplete and shows one snackbar. A null business marks it incomplete without a
     * message.
     */
    private void checkIfFormComplete() {
        if (getParentFragment() != null) {
            if(getParentFragment() instanceof IBusinessProfileCompleted) {
                IBusinessProfileCompleted formValues=  ((IBusinessProfileCompleted)getParentFragment());
                if(formValues != null) {
                    if(mBusiness != null) {
                        List<String> vehicleTypes = mBusiness.getVehicleTypeList();
                        List<String> vehicleMakes = mBusiness.getVehicleMakeList();
                        List<String> serviceTypes = mBusiness.getBusinessTypeList();

                        if(vehicleTypes == null || vehicleTypes.size() == 0) {
                            formValues.setBusinessServiceInfoCompleted(false);
                            Snackbar.make(mVehicleMakeSpinner, getString(R.string.field_mandatory),Snackbar.LENGTH_LONG).show();
                        } else if (vehicleMakes == null || vehicleMakes.size() == 0) {
                            formValues.setBusinessServiceInfoCompleted(false);
                            Snackbar.make(mVehicleMakeSpinner, getString(R.string.field_mandatory),Snackbar.LENGTH_LONG).show();
                        }else if (serviceTypes == null || serviceTypes.size() == 0) {
                            formValues.setBusinessServiceInfoCompleted(false);
                            Snackbar.make(mVehicleMakeSpinner, getString(R.string.field_mandatory),Snackbar.LENGTH_LONG).show();
                        } else {
                            formValues.setBusinessServiceInfoCompleted(true);
                        }
                    } else {
                        formValues.setBusinessServiceInfoCompleted(false);
                    }
                }
            }
        }
    }

    /**
     * Builds the vehicle-type spinner from the fixed type list, preselecting the types the
     * business already has, and then starts the first background load. Two strings are built side
     * by side: a label joined with ", " for display and a list joined with "," for the task, so
     * selecting Car and Truck gives "Car, Truck" and "Car,Truck".
     */
    private void setVehicleTypes() {
        StringBuilder selectedTypes = new StringBuilder("");

        List<String> types = null;
        if(mBusiness != null) {
            types = mBusiness.getVehicleTypeList();
        }
        String typeName;
        List<KeyPairBoolData> typeListArray = new ArrayList<>();
        String createEvtVehicleTypeList="";

        // Each item's id is its index in the fixed type list.
        for (int i = 0; i < VehicloUtils.getVehicleTypes().size(); i++) {
            typeName = VehicloUtils.getVehicleTypes().get(i);
            KeyPairBoolData h = new KeyPairBoolData();
            h.setId(i);
            h.setName(typeName);
            if (types != null && types.contains(typeName)) {
                h.setSelected(true);
                if(selectedTypes.toString().length() == 0) {
                    selectedTypes.append(typeName);
                    createEvtVehicleTypeList+=  typeName;
                } else {
                    selectedTypes.append(", ");
                    selectedTypes.append(typeName);
                    createEvtVehicleTypeList+= "," + typeName;
                }
            } else {
                h.setSelected(false);
            }
            typeListArray.add(h);
        }

        // With nothing selected the spinner shows this placeholder text instead of an empty label.
        if (selectedTypes.toString().length() <= 0) {
            selectedTypes.append("Multi Selection With Filter");
        }

        mVehicleTypeSpinner.setItems(typeListArray, selectedTypes.toString() , -1 , new MultiSpinnerSearch.MultiSpinnerSearchListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {
                // Comma-joined names of the selected types, passed to the task to pick which makes
                // to load.
                String makeServiceCreateList = "";
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                        makeServiceCreateList+= items.get(i).getName();
                        if (!mBusiness.getVehicleTypeList().contains("" + items.get(i).getName())) {
                            mBusiness.getVehicleTypeList().add("" + items.get(i).getName());
                        }
                        // A comma follows any selected item that is not the last one overall, so
                        // the string can end in a comma; StringTokenizer skips empty tokens, so
                        // "Car," still yields just "Car".
                        if(i < (items.size() - 1)) {
                            makeServiceCreateList+= ",";
                        }
                    } else {
                        // Removing a type also clears every chosen make, since the make spinner is
                        // about to be reloaded for the remaining types.
                        if (mBusiness.getVehicleTypeList().contains("" + items.get(i).getName())) {
                            mBusiness.getVehicleTypeList().remove("" + items.get(i).getName());
                            mBusiness.getVehicleMakeList().clear();
                        }
                    }
                }
                // Runs before the reload, so after a deselection the cleared make list reports the
                // tab incomplete.
                checkIfFormComplete();
                //create make list
                new ServiceAsyncTask().execute("MakeType" , "" + makeServiceCreateList);
            }

        });
        // With no saved types the first load asks for makes under the token "All".
        if(createEvtVehicleTypeList.length() == 0) {
            createEvtVehicleTypeList = "All";
        }
        // "ALL" as the first argument makes the task load service types as well as makes.
        new ServiceAsyncTask().execute("ALL" , "" + createEvtVehicleTypeList);
    }

    /**
     * Fills the make spinner from the list the task built, preselecting makes already on the
     * business, and joins the selected names with "," for the label.
     */
    private void setVehicleMakes(ArrayList<VehicleMake> vehicleMakeList) {
        List<KeyPairBoolData> makeListArray = new ArrayList<>();
        List<String> makes = null;
        if(mBusiness != null) {
            makes = mBusiness.getVehicleMakeList();
        }
        StringBuilder selectedMakes = new StringBuilder("");

        for (int i = 0; i < vehicleMakeList.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData();
            // Each item's id comes from the make's object ID, so a non-numeric ID throws
            // NumberFormatException here.
            h.setId(Integer.parseInt(vehicleMakeList.get(i).getObjectID()));
            h.setName(vehicleMakeList.get(i).getVehicleMake());
            if (makes != null && makes.contains(vehicleMakeList.get(i).getVehicleMake())) {
                h.setSelected(true);
                if(selectedMakes.toString().length() == 0) {
                    selectedMakes.append(vehicleMakeList.get(i).getVehicleMake());
                } else {
                    selectedMakes.append(",");
                    selectedMakes.append(vehicleMakeList.get(i).getVehicleMake());
                }
            } else {
                h.setSelected(false);
            }
            makeListArray.add(h);
        }
        if (selectedMakes.toString().length() <= 0) {
            selectedMakes.append("Multi Selection With Filter");
        }

        mVehicleMakeSpinner.setItems(makeListArray, selectedMakes.toString() , -1, new MultiSpinnerSearch.MultiSpinnerSearchListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {
                if (mBusiness == null) {
                    return;
                }
                // Every item is visited: selected ones are added if missing, unselected ones
                // removed if present, so the business list ends up matching the spinner.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        if (!mBusiness.getVehicleMakeList().contains(items.get(i).getName())) {
                            mBusiness.getVehicleMakeList().add("" + items.get(i).getName());
                        }
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                    } else {
                        if (mBusiness.getVehicleMakeList().contains("" + items.get(i).getName())) {
                            mBusiness.getVehicleMakeList().remove("" + items.get(i).getName());
                        }
                    }
                }
                checkIfFormComplete();
            }
        });
    }

    /**
     * Fills the service-type spinner from the sorted list the task loaded; selections are stored
     * on the business's type list.
     */
    private void setServiceTypes(List<String> vehicleServices) {
        List<KeyPairBoolData> serviceListArray = new ArrayList<>();
        StringBuilder selectedServices = new StringBuilder("");
        List<String> services = null;
        if(mBusiness != null) {
            services = mBusiness.getBusinessTypeList();
        }
        for (int i = 0; i < vehicleServices.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData();
            // Ids start at 1 here, unlike the vehicle-type spinner, whose ids start at 0.
            h.setId(i+1);
            h.setName(vehicleServices.get(i));
            if (services != null && services.contains(vehicleServices.get(i))) {
                h.setSelected(true);
                if(selectedServices.toString().length() == 0) {
                    selectedServices.append(vehicleServices.get(i));
                } else {
                    selectedServices.append(", ");
                    selectedServices.append(vehicleServices.get(i));
                }
            } else {
                h.setSelected(false);
            }
            serviceListArray.add(h);
        }
        if (selectedServices.toString().length() <= 0) {
            selectedServices.append("Multi Selection With Filter");
        }

        mServiceTypeSpinner.setItems(serviceListArray, selectedServices.toString() , -1,new MultiSpinnerSearch.MultiSpinnerSearchListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {
                if (mBusiness == null) {
                    return;
                }
                // Same add-if-missing and remove-if-present pass as the make spinner, over the
                // business's type list.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        if (!mBusiness.getBusinessTypeList().contains(items.get(i).getName())) {
                            mBusiness.getBusinessTypeList().add(items.get(i).getName());
                        }
                    } else {
                        if (mBusiness.getBusinessTypeList().contains(items.get(i).getName())) {
                            mBusiness.getBusinessTypeList().remove(items.get(i).getName());
                        }
                    }
                }
                checkIfFormComplete();
            }
        });
    }

    /**
     * Rebuilds the advisor list view over the business's advisor names and registers it for the
     * delete context menu. Callers must make sure mBusiness is not null.
     */
    private void setServiceAdvisors() {

        FragmentActivity context = getActivity();
        List<String> srvAdv = mBusiness.getServiceAdvNames();
        ArrayAdapter<String> srvListAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, srvAdv);

        // The height is measured from the first row, so for a 48 px row the list is fixed at 3 ×
        // 48 = 144 px.
        if(srvListAdapter.getCount() > maxVisibleRows) {
            View item = srvListAdapter.getView(0, null, mSrvAdvListView);
            item.measure(0, 0);
            double listHeight = item.getMeasuredHeight() * maxVisibleRows;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int)listHeight);
            mSrvAdvListView.setLayoutParams(params);
        }

        mSrvAdvListView.setAdapter(srvListAdapter);
        srvListAdapter.notifyDataSetChanged();
        mSrvAdvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            }
        });

        // Returning false lets the ListView still handle the touch itself after the parent is told
        // not to intercept it.
        mSrvAdvListView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mSrvAdvListView.setBackgroundColor(Color.WHITE);
        // Long-pressing a row then opens the menu built in onCreateContextMenu.
        registerForContextMenu(mSrvAdvListView);
    }

    /**
     * Inflates the advisor menu and attaches the delete action to its first item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.srv_adv_context_menu, menu);
        MenuItem deleteMenu = menu.getItem(0);
        deleteMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The item's menu info gives the pressed row's position, which is looked up in the
                // adapter currently set on the list.
                ArrayAdapter adapter = (ArrayAdapter) mSrvAdvListView.getAdapter();
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem
                        .getMenuInfo();
                String entry = (String) adapter.getItem(info.position);
                // The entry is removed through the adapter and from the business list, and the
                // list view is then refreshed.
                adapter.remove(entry);
                mBusiness.getServiceAdvNames().remove(entry);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * Returns true for every context item; the delete action itself runs in the listener set in
     * onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);


        return true;
    }

    /**
     * Loads service types and vehicle makes off the main thread and hands them to the spinners.
     * The first parameter is "ALL" or "MakeType" and the second is a comma-separated list of
     * vehicle types.
     */
    private class ServiceAsyncTask extends AsyncTask<String, Void, HashMap> {

        private AppCompatActivity activity;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity is captured on the main thread so doInBackground can use it for the
            // Realm connector and the network check.
            activity = (AppCompatActivity) getActivity();
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        @Override
        protected HashMap doInBackground(String... params) {
            try {

                // The first three user values are the arguments for both admin fetch calls; when
                // they are null an empty map is returned and no spinner changes.
                String[] userValues = VehicloUtils.getUserValues();
                HashMap<String, Object> objects = new HashMap<>();
                if(userValues != null) {
                    RealmConnector connector = new RealmConnector((VehicloApplication) activity.getApplicationContext());
                    VehicloUtils vehicloUtils = new VehicloUtils();
                    AdminMgmt admin = new AdminMgmt();
                    // Service types come from the Realm cache first; only when the cache has none
                    // and the network is up are they fetched and then cached for next time.
                    if (params[0].equals("ALL")) {
                        RealmResults<VehicloRealmModel> serviceList = connector.fetch("servicesTypes");
                        List<String> vehicleServices = vehicloUtils.parseStringToList(serviceList);
                        if (vehicleServices != null && vehicleServices.size() > 0) {
                            objects.put("servicesTypes", vehicleServices);
                        } else {
                            if (VehicloUtils.isNetworkConnected(activity)) {
                                vehicleServices = admin.fetchServices(userValues[0], userValues[1], userValues[2]);
                                if (vehicleServices != null && vehicleServices.size() > 0) {
                                    connector.createStringList("servicesTypes", vehicleServices);
                                    objects.put("servicesTypes", vehicleServices);
                                }
                            }
                        }
                    }
                    if(params[1] != null) {
                        // Each comma-separated vehicle type is looked up separately, and its makes
                        // are stored under that type's name.
                        StringTokenizer tokenizer = new StringTokenizer(params[1] , ",");
                        HashMap<String , List<VehicleMake>> vehicleMakeMap = new HashMap<>();
                        // The cached makes are fetched once and then filtered per type by
                        // parseMakeList.
                        RealmResults<VehicloRealmModel> cachedMakes = connector.fetch("makeList");
                        while(tokenizer.hasMoreTokens()) {
                            String currentToken = tokenizer.nextToken();
                            List<VehicleMake> parsedList = vehicloUtils.parseMakeList(cachedMakes,currentToken);
                            if(parsedList != null && parsedList.size() > 1) {
                                vehicleMakeMap.put(currentToken, parsedList);
                            } else {
                                if (VehicloUtils.isNetworkConnected(activity)) {
                                    parsedList = admin.fetchVehicleMakeObjects(userValues[0], userValues[1], userValues[2], currentToken);
                                    if (parsedList != null && parsedList.size() > 0) {
                                        connector.createAllVehicleMakeObjects("makeList", parsedList);
                                        vehicleMakeMap.put(currentToken, parsedList);
                                    }
                                }
                            }
                        }
                        // The map goes in even when it is empty, so onPostExecute still rebuilds
                        // the make spinner, with no items.
                        objects.put("makeList",vehicleMakeMap);
                    }
                }
                return objects;
            } catch (Exception ex) {
                Log.e("TAG", ex.getLocalizedMessage(), ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(HashMap value) {
            // A null result leaves both spinners as they were.
            if(value != null) {
                if (value.containsKey("servicesTypes")) {
                    List serviceTypes = (List) value.get("servicesTypes");
                    // Service types are sorted into natural String order before the spinner is
                    // built.
                    Collections.sort(serviceTypes);
                    setServiceTypes(serviceTypes);
                }
                if (value.containsKey("makeList")) {
                    HashMap<String,List<VehicleMake>> vehicleMakeMap = (HashMap<String,List<VehicleMake>>) value.get("makeList");
                    ArrayList<VehicleMake> vehicleMakeList = new ArrayList<>();
                    // Makes for all requested types are merged into one list; HashMap key order is
                    // not fixed, so the list is sorted by make name afterwards.
                    for(Object key: vehicleMakeMap.keySet()) {
                        vehicleMakeList.addAll(vehicleMakeMap.get(key));
                    }
                    Collections.sort(vehicleMakeList, new Comparator<VehicleMake>() {
                        @Override
                        public int compare(VehicleMake s1, VehicleMake s2) {
                            return s1.getVehicleMake().compareTo(s2.getVehicleMake());
                        }
                    });
                    setVehicleMakes(vehicleMakeList);
                }
            }

            // Runs on every outcome, including a null result, so the dialog shown in onPreExecute
            // is always closed.
            ProgressSpinner.dismissProgressDialog();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target fragment; checkIfFormComplete reports to the parent fragment.
        setTargetFragment(null,-1);
    }
}
