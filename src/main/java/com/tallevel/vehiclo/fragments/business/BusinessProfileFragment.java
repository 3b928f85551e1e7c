/*
 * Hosts the business profile as four tabs in a ViewPager and submits the shared Business held by
 * the identity manager. Child tabs report completion through the IBusinessProfileCompleted
 * setters, which only store the three flags checked when the submit button is pressed. When all
 * three are true, a confirmation dialog starts CreateUpdateBusinessAsyncTask, which calls
 * updateBusiness off the main thread. On success the returned Business replaces the one in the
 * identity manager and the fragment goes back; on failure the Business is written to Realm. The
 * feature name and Business are saved into the instance state and restored in onCreateView.
 */
package com.tallevel.vehiclo.fragments.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloApplication;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.adapters.business.ProfilePagerAdapter;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.RealmConnector;
import com.tallevel.vehiclo.util.VehicloUtils;

/**
 * This fragment will be divided in to 4 tabs.
 * 1) General Info
 * 2) Service Info
 * 3) Timing Info
 * 4) Tax Info
 */
public class BusinessProfileFragment extends VehicloFragmentBase implements IBusinessProfileCompleted {
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
    private static final String ARGUMENT_VEHICLO_BUSINESS = "business";
    /**
     * Static; assigned in newInstance and again in onCreateView, so a fragment that the system
     * recreates through the default constructor has it too.
     */
    private static IdentityManager mIdentityManager;
    private Business mBusiness;
    /**
     * All three flags start true, so a tab that never reports does not block submission. The Tax
     * Info tab has no flag at all.
     */
    private boolean mIsTimingInfoComplete = true;
    private boolean mIsGeneralInfoCompleted = true;
    private boolean mIsServiceInfoComplete = true;
    private String mFeatureName;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button submitProfile;

    public BusinessProfileFragment() {
    }

    /**
     * Called instead of constructor while initializing fragment.
     *
     * @param vehicloFeatureName vehicloFeatureName is passed as arguments
     * @return returns the fragment instance
     */
    public static BusinessProfileFragment newInstance(final String vehicloFeatureName) {
        BusinessProfileFragment fragment = new BusinessProfileFragment();
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        // Add the parameter to the fragment arguments.
        Bundle args = new Bundle();
        args.putString(ARGUMENT_VEHICLO_FEATURE_NAME, vehicloFeatureName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        Bundle args = getArguments();
        // Restoring happens only when the arguments lack the feature name. The saved Business is
        // pushed into the identity manager here, so the getmBusiness calls in onViewCreated and in
        // the child tabs see it.
        if (savedInstanceState != null && (args == null || !args.containsKey(ARGUMENT_VEHICLO_FEATURE_NAME))) {
            // Restore the state from the bundle.
            args = new Bundle();
            args.putString(ARGUMENT_VEHICLO_FEATURE_NAME,
                    savedInstanceState.getString(ARGUMENT_VEHICLO_FEATURE_NAME));
            mIdentityManager.setmBusiness((Business) savedInstanceState.getSerializable(ARGUMENT_VEHICLO_BUSINESS));
            setArguments(args);
        }
        return inflater.inflate(R.layout.fragment_business_profile,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Assumes arguments exist, either set by newInstance or rebuilt in onCreateView.
        mFeatureName = args.getString(ARGUMENT_VEHICLO_FEATURE_NAME);

        VehicloConfiguration.VehicloFeature feature = VehicloConfiguration.getFeatureByName(mFeatureName, getContext());
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (null != actionBar && feature != null) {
            actionBar.setTitle(feature.titleResId);
        }
        tabLayout = (TabLayout) view.findViewById(R.id.businessProfileTabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.businessProfileViewPager);
        // A limit of 4 keeps every tab's view alive, so the child fragments' watchers stay
        // attached and can keep reporting completion while other tabs are shown.
        viewPager.setOffscreenPageLimit(4);
        submitProfile = (Button) view.findViewById(R.id.submitBusiness);
        mBusiness = mIdentityManager.getmBusiness();
        // The child fragment manager makes the tabs children of this fragment, so their
        // getParentFragment calls return this fragment and reach the completion setters.
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getChildFragmentManager(), args,this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The tab titles assume the adapter supplies at least four pages. A fifth page would keep
        // whatever title setupWithViewPager gave it.
        tabLayout.getTabAt(0).setText("General Info");
        tabLayout.getTabAt(1).setText("Service Info");
        tabLayout.getTabAt(2).setText("Timing Info");
        tabLayout.getTabAt(3).setText("Tax Info");
        // Without a Business, the submit button gets no listener, so pressing it does nothing.
        if(mBusiness!=null){
            setListeners();
        }
    }


    private void setListeners(){
        submitProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flags at click time, so the button always acts on the latest value
                // each tab has reported.
                if(mIsTimingInfoComplete && mIsGeneralInfoCompleted && mIsServiceInfoComplete){
                    if(mBusiness!=null){
                        new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.app_name))
                                .setMessage(R.string.confirmation_business_submit)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Submission starts only from the dialog's positive
                                        // button. The negative button just closes the dialog.
                                        new CreateUpdateBusinessAsyncTask().execute();
                                    }})
                                .setNegativeButton(android.R.string.no, null).show();

                    }

                }else{
                    Snackbar.make(tabLayout,getString(R.string.business_form_incomplete),Snackbar.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    public void setBusinessGeneralInfoCompleted(boolean isGeneralInfoCompleted) {
        mIsGeneralInfoCompleted = isGeneralInfoCompleted;
    }

    @Override
    public void setBusinessServiceInfoCompleted(boolean isServiceInfoComplete) {
        mIsServiceInfoComplete = isServiceInfoComplete;
    }

    @Override
    public void setBusinessTimingInfoCompleted(boolean isTimingInfoComplete) {
        mIsTimingInfoComplete = isTimingInfoComplete;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_VEHICLO_FEATURE_NAME, mFeatureName);
        // Writes the Business as a Serializable, so the Business class must be serializable for
        // onCreateView to restore it.
        outState.putSerializable(ARGUMENT_VEHICLO_BUSINESS, mBusiness);
    }

    private class CreateUpdateBusinessAsyncTask extends AsyncTask<Void,Void, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressSpinner.showProgressDialog(this,getActivity(),false);
        }

        @Override
        protected Boolean doInBackground(final Void... voids) {
            try{
                // Requires at least three entries, since indexes 0 to 2 are passed to
                // updateBusiness.
                String[] userValues = VehicloUtils.getUserValues();
                if(mBusiness!=null && userValues!=null){
                    BusinessMgmt mgmt = new BusinessMgmt();

                    try{
                        // The returned Business replaces the field and is placed in the identity
                        // manager by onPostExecute. Any exception here or above yields false
                        // rather than propagating.
                        mBusiness = mgmt.updateBusiness(userValues[0],userValues[1],userValues[2],mBusiness);
                        return true;
                    }catch(Exception e){
                        return false;
                    }
                }
            }catch(Exception e){
            }
            // Reached when the Business or the user values are null, or when getUserValues throws.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            ProgressSpinner.dismissProgressDialog();
            if (success) {
                Snackbar.make(tabLayout,"Profile updated successfully",Snackbar.LENGTH_SHORT).show();
                // Makes later readers of the identity manager, including the tabs, see the object
                // returned by the server call.
                mIdentityManager.setmBusiness(mBusiness);
                if (getActivity() != null) {
                    // Leaves the profile screen only on success. On failure the user stays on the
                    // form.
                    getActivity().onBackPressed();
                }
            } else {
               Snackbar.make(tabLayout,"Profile updation failed, saving to local DB!",Snackbar.LENGTH_SHORT).show();

                if(getActivity()!=null && (VehicloApplication) getActivity().getApplicationContext()!=null){
                    RealmConnector connector;

                    try{
                        connector = new RealmConnector((VehicloApplication) getActivity().getApplicationContext());
                        // The Business is stored under the name "unSavedBusiness". A Realm error
                        // is only logged, so the user sees just the failure snackbar.
                        connector.createObject("unSavedBusiness",mBusiness);
                    }catch(Exception e){
                        Log.e("BUSINESSPROFILE","Failed to store business in realm");
                    }
                }




            }
        }
    }
}
