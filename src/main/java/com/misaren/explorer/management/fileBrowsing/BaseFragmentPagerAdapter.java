/*
 * Feeds a ViewPager with fragments from a caller-supplied linked list, with optional page titles.
 * The lists are held by reference, so a caller edits them and then notifies the adapter. Returning
 * POSITION_NONE makes every page be rebuilt on such a change.
 */
package com.misaren.explorer.management.fileBrowsing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.LinkedList;

public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public LinkedList<String> titleList;
    private LinkedList<Fragment> fragmentsList;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public BaseFragmentPagerAdapter(FragmentManager fm, LinkedList<Fragment> fragmentsList, LinkedList<String> titleList) {
        super(fm);
        this.fragmentsList = fragmentsList;
        this.titleList = titleList;
    }

    public BaseFragmentPagerAdapter(FragmentManager fm, LinkedList<Fragment> fragmentsList) {
        super(fm);
        this.fragmentsList = fragmentsList;
    }

    @Override
    public int getCount() {
        // The one-argument constructor leaves the list null, which gives zero pages rather than an
        // exception.
        return fragmentsList == null ? 0 : fragmentsList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
