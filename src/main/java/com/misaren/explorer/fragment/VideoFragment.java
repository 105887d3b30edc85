/*
 * Builds a tabbed pager of video list pages on the first visible load, one VideoPostFragment per
 * channel taken from two parallel string arrays. lazyLoad pairs each title with its code as a
 * Channe, parses each code as an int for the page fragment, and hands both lists to an adapter
 * that the tab layout follows. The search icon opens SearchActivity for a result with request code
 * 1.
 */
package com.misaren.explorer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misaren.explorer.R;
import com.misaren.explorer.activity.explorer.SearchActivity;
import com.misaren.explorer.data.bean.user.Channe;
import com.misaren.explorer.fragment.base.BaseFragment;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.colortrackview.ColorTrackTabLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment {
    private ImageView mIconCategory;

    private List<Channe> mSelectedDatas = new ArrayList<>();  //频道tab的实体类
    private List<VideoPostFragment> mFragments;  //放fragment的集合
    private MainPagerFtAdapter mainPagerAdapter;  //pager适配器
    private ColorTrackTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Set when the view is inflated and reset after lazyLoad builds the pager, so the tabs are
     * built only once while it stays false.
     */
    private boolean isPrepared;
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        mTabLayout = view.findViewById(R.id.tab);
        mViewPager = view.findViewById(R.id.viewPager);
        mIconCategory=view.findViewById(R.id.icon_category);
        isPrepared = true;
        mIconCategory.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(),SearchActivity.class),1));
        return view;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        //加载Fragment
        mFragments = new ArrayList<>();
        // titles and codes are parallel arrays. The loop runs over codes, so titles needs at least
        // as many entries, and each code must parse as an int in the next loop.
        String[] titles = getResources().getStringArray(R.array.video_main);
        String[] codes = getResources().getStringArray(R.array.video_main_code);
        // Cleared before refilling so a repeated load does not add duplicate channels.
        mSelectedDatas.clear();
        for (int i = 0; i < codes.length; i++) {
            String title = titles[i];
            String code = codes[i];
            mSelectedDatas.add(new Channe(title, code));
        }

        for (int i = 0; i < mSelectedDatas.size(); i++) {
            VideoPostFragment fragment = VideoPostFragment.newInstance(Integer.parseInt(mSelectedDatas.get(i).getTitleCode()));
            mFragments.add(fragment);
        }

        mainPagerAdapter = new MainPagerFtAdapter(getChildFragmentManager(), mFragments, mSelectedDatas);
        //预加载数量
        mViewPager.setOffscreenPageLimit(12);
        mViewPager.setCurrentItem(0);
        mViewPager.setAdapter(mainPagerAdapter);
        mTabLayout.setTabPaddingLeftAndRight(Utils.dip2px(10), Utils.dip2px(10));
        // Tab labels come from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        isPrepared = false;
        isVisible = false;
    }

    class MainPagerFtAdapter extends FragmentStatePagerAdapter {
        private List<VideoPostFragment> fragments;
        private List<Channe> mChannels;
        public MainPagerFtAdapter(FragmentManager fm, List<VideoPostFragment> fragments, List<Channe> mChannels) {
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
            // The count comes from the channel list, which lazyLoad builds to the same size as the
            // fragment list that getItem reads.
            return mChannels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mChannels == null ? "" : mChannels.get(position).Title;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged recreate every page instead of keeping the
            // existing ones.
            return POSITION_NONE;
        }
    }

}
