/*
 * Shows one business in three tabs, with a share action and a report-error menu entry. newInstance
 * stores the feature name and a BusinessHolder in arguments. onCreateView clears the shared
 * VehicloUtils caches, and onViewCreated builds the tabs from the arguments and enables the
 * options menu. The menu then builds a share message from mCurrBusiness. Switching to the gallery
 * or feedback page tells that fragment through IShowedFragment that it is showing.
 */
package com.tallevel.vehiclo.fragments.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.adapters.client.BusinessViewPagerAdapter;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.fragments.common.IShowedFragment;
import com.tallevel.vehiclo.fragments.common.ReportErrorFragment;
import com.tallevel.vehiclo.fragments.common.feedback.BusinessFeedbackFragment;
import com.tallevel.vehiclo.models.BusinessHolder;
import com.tallevel.vehiclo.util.VehicloUtils;

public class BusinessDetailsFragment extends VehicloFragmentBase {

    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
    private static final String ARGUMENT_VEHICLO_BUSINESS_HOLDER = "CurrBusiness";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String businessId = null;
    private Business mCurrBusiness;
    private ShareActionProvider mShareActionProvider;

    private IdentityManager identityManager;
    private String mFeatureName;


    public static BusinessDetailsFragment newInstance(String featureName, BusinessHolder currBusiness) {

        BusinessDetailsFragment bdfFragment = new BusinessDetailsFragment();

        Bundle b = new Bundle();
        b.putString(ARGUMENT_VEHICLO_FEATURE_NAME, featureName);
        b.putSerializable(ARGUMENT_VEHICLO_BUSINESS_HOLDER, currBusiness);
        bdfFragment.setArguments(b);

        return bdfFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        // Inflate the layout for this fragment
        VehicloUtils.CURR_FEEDBACK = null;
        // Both static caches are cleared for each business shown; BusinessGalleryFragment fetches
        // image URLs only while IMAGE_URLS is null, so without this a new business would reuse the
        // previous business's photo URLs.
        VehicloUtils.IMAGE_URLS = null;
        return inflater.inflate(R.layout.fragment_business_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle extras = getArguments();
        mFeatureName = extras.getString(ARGUMENT_VEHICLO_FEATURE_NAME);
        BusinessHolder currBusiness = (BusinessHolder) extras.getSerializable(ARGUMENT_VEHICLO_BUSINESS_HOLDER);

        // The action bar title is the title resource of the feature looked up by name.
        VehicloConfiguration.VehicloFeature vehicloFeature = VehicloConfiguration.getFeatureByName(mFeatureName, getContext());
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(vehicloFeature.titleResId);
        }
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The business ID is kept for the report-error dialog, and the Business itself for the
        // share text.
        businessId = currBusiness.getBusiness().getObjectID();
        mCurrBusiness = currBusiness.getBusiness();
        // The adapter gets the whole argument bundle, so the child pages read the same feature
        // name and BusinessHolder.
        final BusinessViewPagerAdapter viewPagerAdapter = new BusinessViewPagerAdapter(getChildFragmentManager(), extras, this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The gallery and feedback pages receive their own arguments and the activity; the
                // gallery uses this to pick up an activity when it has none yet.
                Fragment fragment = viewPagerAdapter.getItem(position);
                if (fragment instanceof BusinessGalleryFragment || fragment instanceof BusinessFeedbackFragment) {
                    Bundle bundleArg = fragment.getArguments();
                    ((IShowedFragment) fragment).onShowedFragment(bundleArg, (AppCompatActivity) getContext());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Labels and icons are set by index, so the adapter must supply at least three pages;
        // getTabAt returns null for an index out of range.
        tabLayout.getTabAt(0).setText("Information");
        tabLayout.getTabAt(1).setText("Gallery");
        tabLayout.getTabAt(2).setText("Feedback");
        tabLayout.getTabAt(0).setIcon(R.drawable.business_information);
        tabLayout.getTabAt(1).setIcon(R.drawable.business_gallery);
        tabLayout.getTabAt(2).setIcon(R.drawable.business_feedback);

        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share intent is built once, when the menu is created, which follows onViewCreated
        // having set mCurrBusiness.
        inflater.inflate(R.menu.business_detail_menu, menu);

        // Set up the share action
        MenuItem menuItem = menu.findItem(R.id.shareIcon);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
        mShareActionProvider.setShareIntent(createShareIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A guest account, recognised by its fixed e-mail address, gets a sign-in-required alert
        // for any menu item; the call then falls through to super without reporting the item as
        // handled.
        if((item != null) && (identityManager.getmLoggedInUser().getEmailId().equals("guest@guest.com")))
        {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())

                    .setTitle(getActivity().getString(R.string.app_name))

                    .setMessage(R.string.signin_required)

                    .setIcon(android.R.drawable.ic_dialog_alert)

                    .setPositiveButton(R.string.ok_string, null)

                    .show();
        }
        else if (item != null && item.getItemId() == R.id.reportError) {
            // Opens ReportErrorFragment as a dialog tagged "reportError", passing the business ID
            // under the "businessId" key.
            ReportErrorFragment reportErrorFragment = new ReportErrorFragment();
            Bundle args = new Bundle();
            args.putString("businessId", businessId);
            reportErrorFragment.setArguments(args);
            reportErrorFragment.show(getFragmentManager(), "reportError");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Merges b into the fragment's existing arguments, or sets b as its arguments when it has
     * none; putAll makes keys in b overwrite equal keys already present.
     */
    private static void initFrag(Fragment frag, Bundle b) {
        if (frag.getArguments() == null) {
            frag.setArguments(b);
        } else {
            frag.getArguments().putAll(b);
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose text joins three message resources with the
     * business name, the contact and the string from VehicloUtils.getGeoWebString.
     */
    private Intent createShareIntent() {
        StringBuilder shareMessageBuilder = new StringBuilder();
        VehicloUtils mapWebUtil = new VehicloUtils();
        shareMessageBuilder.append(getResources().getString(R.string.emergency_message_body_1));
        shareMessageBuilder.append(mCurrBusiness.getBusinessName());
        shareMessageBuilder.append(getResources().getString(R.string.emergency_message_body_2));
        shareMessageBuilder.append(" ");
        shareMessageBuilder.append(mCurrBusiness.getContact());
        shareMessageBuilder.append(getResources().getString(R.string.emergency_message_body_3));
        shareMessageBuilder.append(" ");
        shareMessageBuilder.append(mapWebUtil.getGeoWebString(mCurrBusiness));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessageBuilder.toString());
        return shareIntent;
    }

}
