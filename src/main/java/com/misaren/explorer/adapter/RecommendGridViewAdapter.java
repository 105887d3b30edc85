/*
 * Binds AppRecommend items to the item_app_recommend row layout, showing each item's name and its
 * icon loaded through GlideUtils. A tap on the row and a tap on its download button both send the
 * same position and item to one shared listener. The list starts empty, and the listener field is
 * read only when a tap happens, so it has to be set by then.
 */
package com.misaren.explorer.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.explorer.AppRecommend;
import com.misaren.explorer.listener.OnclickItemListener;
import com.misaren.explorer.utils.app.GlideUtils;

import java.util.ArrayList;

public class RecommendGridViewAdapter extends BaseQuickAdapter<AppRecommend, BaseViewHolder> {

    private OnclickItemListener onclickRefreshListener;

    public RecommendGridViewAdapter() {
        super(R.layout.item_app_recommend, new ArrayList<AppRecommend>());
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AppRecommend item) {
        TextView textView = helper.getView(R.id.text);
        textView.setText(item.getName());
        GlideUtils.loadImageViewDef(helper.itemView.getContext(), item.getIcon_url(), helper.getView(R.id.image));
        // The position is read from the holder at click time rather than captured at bind time, so
        // it is still correct after rows above it are inserted or removed.
        helper.itemView.setOnClickListener(v -> onclickRefreshListener.onClick(helper.getAdapterPosition(), item));
        final Button download = helper.getView(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickRefreshListener.onClick(helper.getAdapterPosition(), item);
            }
        });
    }

    public void setOnclickRefreshListener(OnclickItemListener onclickRefreshListener) {
        this.onclickRefreshListener = onclickRefreshListener;
    }
}
