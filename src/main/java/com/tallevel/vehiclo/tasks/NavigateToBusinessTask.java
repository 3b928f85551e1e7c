/*
 * Fetches one business by id in the background and, on success, opens its details screen. A
 * cancellable spinner is shown while the request runs. If the user cancels, AsyncTask delivers
 * onCancelled instead of onPostExecute, so no navigation happens. On success, the details fragment
 * replaces the main container and is pushed on the back stack under a name chosen from the
 * feature, and the header text becomes the business name.
 */
package com.tallevel.vehiclo.tasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.fragments.client.BusinessDetailsFragment;
import com.tallevel.vehiclo.fragments.client.ServiceBookingListFragment;
import com.tallevel.vehiclo.fragments.client.UserOfferListFragment;
import com.tallevel.vehiclo.models.BusinessHolder;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

public class NavigateToBusinessTask extends AsyncTask<String, Void, Business> {
    private AppCompatActivity mThisActivity = null;
    private String mBusinessId = null;
    private TextView mHeaderView = null;
    private String mFeatureName = null;

    public NavigateToBusinessTask(AppCompatActivity activity, String businessId, TextView headerView,
                                  String featureName) {
        this.mThisActivity = activity;
        this.mBusinessId = businessId;
        this.mHeaderView = headerView;
        this.mFeatureName = featureName;
    }

    @Override
    protected Business doInBackground(String... params) {
        // Stays null when no user values are available or the fetch throws. A null result makes
        // onPostExecute do nothing but dismiss the spinner.
        Business business = null;
        try {
            String[] loggedInUserDetails = VehicloUtils.getUserValues();
            if (loggedInUserDetails != null) {
                final BusinessMgmt businessClient = new BusinessMgmt();
                // The three user values are passed in order as the first arguments, followed by
                // the business id.
                business = businessClient.fetchBusiness(loggedInUserDetails[0],
                        loggedInUserDetails[1], loggedInUserDetails[2], mBusinessId);
            }
        } catch (Exception e) {
        }
        return business;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressSpinner.showProgressDialog(this, mThisActivity, true);
    }

    @Override
    protected void onPostExecute(final Business business) {
        ProgressSpinner.dismissProgressDialog();
        if (business != null) {
            // Only the exact feature name "Offers" names the back-stack entry after the offer
            // list; every other feature uses the booking list name.
            String backStackName = ServiceBookingListFragment.class.getName();
            if (mFeatureName.equals("Offers")) {
                backStackName = UserOfferListFragment.class.getName();
            }
            final BusinessHolder holder = new BusinessHolder();
            holder.setBusiness(business);
            BusinessDetailsFragment businessFragment = BusinessDetailsFragment.newInstance(mFeatureName, holder);
            // The result may arrive after the app went to the background and the activity saved
            // its state, so the commit is allowed to come after that save.
            mThisActivity.getSupportFragmentManager().
                    beginTransaction().
                    addToBackStack(backStackName).
                    replace(R.id.main_fragment_container, businessFragment, "Garage Profile").
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
            mHeaderView.setText(business.getBusinessName());
        }
    }
}
