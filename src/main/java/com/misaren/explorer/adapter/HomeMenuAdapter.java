/*
 * Binds home menu entries of the menu type to a grid cell with a name and an icon. A checked item
 * uses the second of its two icons and an unchecked one the first. A tap reports the adapter
 * position, the cell view and the item to the listener given to setOnItemCkListener, which must be
 * set before the first tap.
 */
package com.misaren.explorer.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.explorer.HomeMenuBean;
import com.misaren.explorer.listener.OnItemCkListener;

import java.util.List;

public class HomeMenuAdapter extends BaseMultiItemQuickAdapter<HomeMenuBean, BaseViewHolder> {

    private OnItemCkListener onItemCkListener;
    public void setOnItemCkListener(OnItemCkListener onItemCkListener) {
        this.onItemCkListener = onItemCkListener;
    }


    public HomeMenuAdapter(List<HomeMenuBean> data) {
        super(data);
        // Only TYPE_MENU has a layout, and items of any other type get no binding in convert.
        addItemType(HomeMenuBean.TYPE_MENU, R.layout.item_gridview_menu_img);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMenuBean item) {
        switch (helper.getItemViewType()) {
            case HomeMenuBean.TYPE_MENU:
                helper.setText(R.id.tv_item_name, item.getName());
                helper.setImageResource(R.id.iv_img, item.isCheck() ? item.getIcon()[1] : item.getIcon()[0]);
                helper.itemView.setOnClickListener(v -> {
                    // The position is read at tap time, so it reflects any moves made since the
                    // bind.
                    onItemCkListener.onClick(helper.getAdapterPosition(),helper.itemView,item);
                });
                break;
        }
    }
}
