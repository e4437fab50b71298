/*
 * Supplies the two home pages: position 0 is AllFragment titled All, every other position is
 * PopularFragment titled Popular, and getCount limits positions to 0 and 1.
 */
package com.valbelix.addme.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new AllFragment();
        } else {
            return new PopularFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "All" : "Popular";
    }

    @Override
    public int getCount() {
        return 2;
    }
}
