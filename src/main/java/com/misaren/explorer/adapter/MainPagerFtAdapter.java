/*
 * Backs a pager with one list fragment per channel. The page count and titles come from the
 * channel list, and each page's fragment comes from a parallel list at the same index. The
 * fragment list must hold at least as many entries as there are channels.
 */
package com.misaren.explorer.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.misaren.explorer.data.bean.user.Channe;
import com.misaren.explorer.fragment.PostListFragment;
import com.misaren.explorer.fragment.base.BaseFragment;

import java.util.List;

public class MainPagerFtAdapter extends FragmentStatePagerAdapter {

    private List<PostListFragment> fragments;
    private List<Channe> mChannels;
    public MainPagerFtAdapter(FragmentManager fm, List<PostListFragment> fragments,List<Channe> mChannels) {
        super(fm);
        this.fragments = fragments;
        this.mChannels = mChannels;
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return mChannels == null ? "" : mChannels.get(position).Title;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged recreate all pages, so changes
        // to either list appear.
        return POSITION_NONE;
    }
}
