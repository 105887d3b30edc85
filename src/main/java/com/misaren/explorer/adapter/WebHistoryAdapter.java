/*
 * Binds web history entries to item_web_history rows, showing the title, the URL and an icon. The
 * icon is either decoded from the entry's stored icon string or set to a default history drawable.
 * A row tap reports the position, the row view and the item to the listener given to
 * setOnItemCkListener.
 */
package com.misaren.explorer.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.explorer.WebViewHistory;
import com.misaren.explorer.listener.OnItemCkListener;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.utils.app.Utils;

import java.util.List;

public class WebHistoryAdapter extends BaseQuickAdapter<WebViewHistory, BaseViewHolder> {

    private OnItemCkListener onItemCkListener;

    public void setOnItemCkListener(OnItemCkListener onItemCkListener) {
        this.onItemCkListener = onItemCkListener;
    }

    public WebHistoryAdapter(List<WebViewHistory> data) {
        super(R.layout.item_web_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WebViewHistory item) {
        ImageView ivIcon = helper.getView(R.id.iv_icon);
        TextView tvTitle = helper.getView(R.id.tv_web_title);
        TextView tvUrl = helper.getView(R.id.tv_web_url);
        // An empty title is shown as a fixed placeholder label. getTitle must not return null
        // here, since equals is called on its result.
        tvTitle.setText(item.getTitle().equals("") ? "无标题" : item.getTitle());
        tvUrl.setText(item.getWebUrl());
        helper.itemView.setOnClickListener(v -> onItemCkListener.onClick(helper.getAdapterPosition(), helper.itemView, item));
        // A missing or empty icon string gets the default drawable, set explicitly so that a
        // recycled holder does not keep an icon from its previous item. The return skips the Glide
        // load.
        if (item.getIcon() == null || TextUtils.isEmpty(item.getIcon())) {
            ivIcon.setImageDrawable(ContextCompat.getDrawable(helper.itemView.getContext(), R.drawable.ic_history));
            return;
        }
        // The stored icon string is turned into a bitmap by Utils.stringToBitmap before Glide
        // places it in the view.
        GlideUtils.loadImageViewDef(helper.itemView.getContext(), Utils.stringToBitmap(item.getIcon()), ivIcon);
    }
}
