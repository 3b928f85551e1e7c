package com.tallevel.vehiclo.adapters.client;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tallevel.vehiclo.fragments.client.BusinessDetailsFragment;
import com.tallevel.vehiclo.fragments.client.BusinessGalleryFragment;
import com.tallevel.vehiclo.fragments.client.BusinessInformationFragment;
import com.tallevel.vehiclo.fragments.common.feedback.BusinessFeedbackFragment;

/**
 * Three tabs. pageCount, tabTitles and the switch in getItem must list the same pages in the same
 * order.
 */
public class BusinessViewPagerAdapter extends FragmentStatePagerAdapter {

    final int pageCount = 3;
    String tabTitles[] = new String[]{"Information", "Gallery", "Feedback"};
    Bundle mBundle;
    private BusinessDetailsFragment parentFragment;

    public BusinessViewPagerAdapter(FragmentManager fm, Bundle args , BusinessDetailsFragment fragment) {

        super(fm);

        parentFragment = fragment;
        mBundle = args;
    }

    /**
     * A new fragment is built on each call because the state adapter may drop pages and recreate
     * them. Every page gets the same arguments bundle and has the details fragment as its parent.
     * Positions outside 0 to 2 return null.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0: {
                fragment = new BusinessInformationFragment();
                fragment.setArguments(mBundle);
                break;
            }
            case 1: {
                fragment = new BusinessGalleryFragment();
                fragment.setArguments(mBundle);
                break;
            }
            case 2: {
                fragment = new BusinessFeedbackFragment();
                fragment.setArguments(mBundle);
                break;
            }
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
