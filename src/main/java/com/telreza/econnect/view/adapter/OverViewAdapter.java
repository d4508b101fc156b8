/*
 * Supplies the three pages of the overview pager: getItem builds the fragment for a position and
 * getPageTitle its tab text. FragmentPagerAdapter calls getItem only when the FragmentManager
 * holds no fragment for that position, so a fresh instance on each call is expected.
 */
package com.telreza.econnect.view.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telreza.econnect.R;
import com.telreza.econnect.view.fragment.main.DataUsageFragment;
import com.telreza.econnect.view.fragment.main.MySIMInfoFragment;
import com.telreza.econnect.view.fragment.main.TopUpFragment;

/**
 * Pages of the overview screen: 0 My SIM, 1 data usage, 2 top-up. The activity reaches the live
 * fragments through instantiateItem, which returns the one the FragmentManager already holds.
 */
public class OverViewAdapter extends FragmentPagerAdapter {

    private Context context;

    public OverViewAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new DataUsageFragment();
            case 2:
                return new TopUpFragment();
            // Position 0 lands here, and so would any position outside 0 to 2.
            default:
                return new MySIMInfoFragment();
        }
    }

    /**
     * getCount, getItem and getPageTitle must agree: adding a page means a new case in both
     * switches and a higher count.
     */
    @Override
    public int getCount() {
        // One page per tab
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.tab_title_my_sim);
            case 1:
                return context.getString(R.string.tab_title_data_usage);
            case 2:
                return context.getString(R.string.tab_title_top_up);
            default:
                return null;
        }
    }
}
