/*
 * Shows one page of bookmarks in a grid, copying up to twelve entries for the given page out of
 * the full list. A tap opens the bookmark's URL through the web controller and records the visit
 * both remotely and in local statistics. A long press adds a home screen shortcut, which on newer
 * Android versions carries the bookmark's icon as a bitmap. Views are reused through a tag that
 * holds their image and text views.
 */
package com.misaren.explorer.adapter;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.explorer.configuration.BookmarksBean;
import com.misaren.explorer.data.repository.ExplorerRepository;
import com.misaren.explorer.management.statistics.StatisticsManagement;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.utils.app.MyShortcutManager;
import com.misaren.explorer.view.explorer.web.TabWebController;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter  {
    private List<BookmarksBean> dataList;
    /**
     * Page size; the constructor cuts the full list into pages of this many entries.
     */
    private int item_grid_num = 12; //GridView的每页长度
    private final TabWebController controller;

    //参数：网址列表List，页码Page
    public GridViewAdapter(List<BookmarksBean> list, int page,TabWebController controller){
        this.controller = controller;
        dataList = new ArrayList<>();
        // Page p covers indices p*12 up to, but not including, p*12+12. For example, page 2 of a
        // 30-entry list takes indices 24 to 29, six entries; a page past the end stays empty.
        int num = item_grid_num,begin = page*num, end = begin+num;
        for (int i=begin;i < (list.size())&&i<end ;i++){
            dataList.add(list.get(i));
        }
    }
    @Override
    public int getCount() {
        return dataList.size();
    }
    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is the index within this page, not within the full list.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new view is inflated only when none is recycled; a recycled view carries its holder in
        // its tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_gridview, parent, false);
            viewHolder.iv_img = convertView.findViewById(R.id.iv_img);
            viewHolder.tv_text = convertView.findViewById(R.id.tv_text);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BookmarksBean bean = dataList.get(position);

        // A null entry leaves a recycled view's image and text as they were.
        if(bean!=null){
            GlideUtils.loadImageViewDef(convertView.getContext(), bean.getIcon_url(), viewHolder.iv_img);
            viewHolder.tv_text.setText(bean.getName());
        }
        convertView.setOnClickListener(view -> {
            controller.onWebsiteIconClicked(bean.getUrl());
            // The remote statistics call has an empty success handler and prints any failure; the
            // local statistics update runs without waiting for it.
            ExplorerRepository.navigationStatistics(bean.getId()).subscribe(w -> { }, Throwable::printStackTrace);
            StatisticsManagement.getInstance().updateBooksDatabase(bean.getId());
        });
        // convertView is reassigned above, so it is not effectively final; the anonymous listener
        // needs this final copy to capture it.
        View finalConvertView = convertView;
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // On API 26 and later the shortcut is added only after Glide delivers the icon
                // bitmap, so a failed load adds nothing. Older versions add a shortcut with just
                // the name and URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    Glide.with(finalConvertView.getContext())
                            .asBitmap()
                            .load(bean.getIcon_url())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // For a null bitmap the shortcut is skipped and true marks the
                                    // result as handled. After a shortcut is added, false lets
                                    // Glide complete the request normally.
                                    if (resource == null)
                                        return true;

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                        MyShortcutManager.addShortCut(finalConvertView.getContext(),bean.getName(), bean.getUrl(),String.valueOf(bean.getId()), resource);

                                    return false;
                                }
                            }).submit();
                }else {
                    MyShortcutManager.addShortcutBelowAndroidN(finalConvertView.getContext(),bean.getName(),bean.getUrl());
                }
                // Returning true consumes the long press, so the release does not also click.
                return true;
            }
        });
        return convertView;
    }
    private class ViewHolder {
        private ImageView iv_img;
        private TextView tv_text;
    }
}
