/*
 * Lists hot search categories, each row a title over a nested RecyclerView of tags laid out with
 * FlowLayoutManager. Each bind of a row gives its nested list a new flow layout manager and a new
 * FlowAdapter over that category's tags. Tapping a tag marks it selected within its FlowAdapter
 * and rebinds that adapter's tags. The tag text then goes to the listener set with
 * setFloatViewItemClickListener, if there is one.
 */
package com.misaren.explorer.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luliang.shapeutils.DevShapeUtils;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.explorer.HotSearch;
import com.misaren.explorer.view.floatlayout.FlowLayoutManager;
import com.misaren.explorer.view.floatlayout.SpaceItemDecoration;

import java.util.List;

public class HotSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HotSearchAdapter.class.getSimpleName();
    private List<HotSearch.Classify> list;
    private Context context;
    private FloatViewItemClickListener listener;
    public interface FloatViewItemClickListener{
        void clickItem(String item);
    }
    public HotSearchAdapter(Context context, List<HotSearch.Classify> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ProductHolder(View.inflate(context, R.layout.product_item, null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ProductHolder productHolder = (ProductHolder) holder;

         HotSearch.Classify productBean = list.get(position);

        FlowLayoutManager mLayoutManager = new FlowLayoutManager();

        productHolder.title.setText(productBean.title);
        // Adds 3dp of spacing, converted to pixels for this screen, once per holder: a bound again
        // holder keeps the one it has.
        if (productHolder.des.getItemDecorationCount() == 0)
            productHolder.des.addItemDecoration(new SpaceItemDecoration(dp2px(3)));
        productHolder.des.setLayoutManager(mLayoutManager);
        // A new FlowAdapter per bind starts with no record of a selected tag, so that record does
        // not carry over when the row is bound again.
        productHolder.des.setAdapter(new FlowAdapter(productBean.des));

    }
    /**
     * Returns the title of the category at the given row position.
     */
    public String getTitle(int position){
            return list.get(position).title;
    }
    @Override
    public int getItemCount() {

        return list.size();
    }

    class ProductHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private RecyclerView des;

        public ProductHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            des = itemView.findViewById(R.id.des);
        }
    }



    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<HotSearch.Classify.Des> list;

        public FlowAdapter(List<HotSearch.Classify.Des> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(View.inflate(context, R.layout.flow_item, null));
        }

        /**
         * Holds the tag last tapped in this nested list, so it can be unmarked on the next tap.
         */
        private HotSearch.Classify.Des selectDes ;

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            TextView text = ((MyHolder) holder).text;
            final HotSearch.Classify.Des des = list.get(position);
            text.setText(des.des);

            // Each tag gets a rounded background and a text colour that switch between primary and
            // white with the pressed state; a radius of 999 fully rounds the ends of short tags.
            DevShapeUtils.selectorPressed(DevShapeUtils.shape(GradientDrawable.RECTANGLE).solid(R.color.colorPrimary)
                    .radius(999).build(), DevShapeUtils.shape(GradientDrawable.RECTANGLE).solid(R.color.white).radius(999).build()
            ).selectorTextColor(R.color.white, R.color.colorPrimary)
                    .into(text);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A different tag selected earlier is unmarked first; tapping the same tag
                    // again leaves it marked.
                    if (des != selectDes && selectDes != null)
                        selectDes.isSelect = false;
                    des.isSelect = true;
                    selectDes = des;
                    // Rebinds every tag of this nested list, then hands the tapped tag's text to
                    // the listener if one is set.
                    notifyDataSetChanged();
                    if(listener != null){
                        listener.clickItem(des.des);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {

            private TextView text;

            public MyHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.flow_text);
            }
        }
    }

    /**
     * Converts dp to pixels using the screen density and truncates the result; for example, 3dp at
     * density 1.5 is 4.5, which becomes 4 pixels.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public FloatViewItemClickListener getFloatViewItemClickListener() {
        return listener;
    }

    public void setFloatViewItemClickListener(FloatViewItemClickListener listener) {
        this.listener = listener;
    }
}
