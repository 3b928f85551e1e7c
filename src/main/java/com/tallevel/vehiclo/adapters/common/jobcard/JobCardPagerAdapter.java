/*
 * Feeds a ViewPager with three job card pages. The FragmentStatePagerAdapter base calls getCount
 * to size the pager, getItem whenever it needs a page built, and getPageTitle for each tab label,
 * so all three methods must agree on the same positions 0 to 2.
 */
package com.tallevel.vehiclo.adapters.common.jobcard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tallevel.vehiclo.fragments.common.jobcard.JobCardDeliveryInfoFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardGeneralInfoFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardJobListFragment;

/**
 * Supplies the three job card tabs. Each page is created fresh in getItem, gets the same argument
 * Bundle instance and has the JobCardFragment as its parent fragment.
 */
public class JobCardPagerAdapter extends FragmentStatePagerAdapter{

    /**
     * Has to match both the number of cases handled in getItem and the length of tabTitles, or the
     * pager asks for pages or titles that do not exist.
     */
    final int PAGE_COUNT = 3;
    private JobCardFragment parentFragment;
    Bundle arguments;

    public JobCardPagerAdapter(FragmentManager fm, Bundle  bundle, JobCardFragment parentFragment) {
        super(fm);
        this.parentFragment = parentFragment;
        this.arguments = bundle;
    }

    /**
     * Indexed by position, so the order here must follow the case order in getItem: 0 general
     * info, 1 job list, 2 delivery details.
     */
    String tabTitles[] = new String[]{"General Info", "Job List", "Delivery Details"};

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // general info tab
                Fragment genInfo = new JobCardGeneralInfoFragment();
                genInfo.setArguments(arguments);
                return genInfo;
            case 1: // job list tab
                Fragment jobList = new JobCardJobListFragment();
                jobList.setArguments(arguments);
                return jobList;
            case 2: // delivery details tab
                Fragment delInfo = new JobCardDeliveryInfoFragment();
                delInfo.setArguments(arguments);
                return delInfo;
            default:
                // Only reached for positions of 3 or more, which the pager does not request while
                // getCount returns 3.
                return null;
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException rather than returning a
        // default title.
        return tabTitles[position];
    }
}
