/*
 * Supplies the pages of a view pager, with each position mapped to a newly created business-info
 * fragment and a matching tab title. FragmentStatePagerAdapter calls getCount for the page total,
 * getItem to build a page when it is needed, and getPageTitle for each tab label.
 */
package com.tallevel.vehiclo.adapters.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tallevel.vehiclo.fragments.business.BusinessGeneralInfoFragment;
import com.tallevel.vehiclo.fragments.business.BusinessProfileFragment;
import com.tallevel.vehiclo.fragments.business.BusinessServiceInfoFragment;
import com.tallevel.vehiclo.fragments.business.BusinessTaxInfoFragment;
import com.tallevel.vehiclo.fragments.business.BusinessTimingInfoFragment;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * This value must equal tabTitles.length and the number of cases in getItem. Raising it alone
     * makes getItem return null and makes getPageTitle throw.
     */
    final int pageCount = 4;
    String tabTitles[] = new String[] { "General Info", "Service Info", "Timing Info", "Tax Info" };
    Bundle arguments;
    private BusinessProfileFragment parentFragment;

    public ProfilePagerAdapter(FragmentManager fm, Bundle arguments, BusinessProfileFragment parentFragment) {
        super(fm);
        this.parentFragment = parentFragment;
        this.arguments = arguments;
    }

    @Override
    public Fragment getItem(int position) {

        // Stays null for any position outside 0–3.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new BusinessGeneralInfoFragment();
                // Every page gets the Bundle passed to the constructor, so all four fragments read
                // the same arguments.
                fragment.setArguments(this.arguments);
                break;
            case 1:
                fragment = new BusinessServiceInfoFragment();
                fragment.setArguments(this.arguments);
                break;
            case 2:
                fragment = new BusinessTimingInfoFragment();
                fragment.setArguments(this.arguments);
                break;
            case 3:
                fragment = new BusinessTaxInfoFragment();
                fragment.setArguments(this.arguments);
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same order as getItem. For example, position 2 gives "Timing Info" for
        // BusinessTimingInfoFragment.
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
