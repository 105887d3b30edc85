/*
 * Pages through a list of ready-made views in a ViewPager. add replaces the whole list and
 * notifies the pager. instantiateItem attaches the stored view itself to the container and returns
 * it as the page key, which is why isViewFromObject compares by identity. destroyItem detaches
 * that view again.
 */
package com.misaren.explorer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter<T extends View> extends PagerAdapter {
    private List<T> gridList = new ArrayList<>();

    public void add(List<T> searchBeans) {
        if (gridList.size() > 0) {
            gridList.clear();
        }
        gridList.addAll(searchBeans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(gridList.get(position));
        return gridList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager drop and re-create all pages
        // after notifyDataSetChanged, so a list replaced by add is actually shown.
        return POSITION_NONE;
    }
}
