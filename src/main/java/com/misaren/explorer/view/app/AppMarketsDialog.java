/*
 * Shows a bottom sheet with a three-column grid of the given app-store apps, each cell showing the
 * app's icon and label. A tap on a cell reaches mChooseListener as an adapter position, which is
 * looked up in the list; the sheet closes and AppUtils.startAppMarket opens that store by its
 * package name. The list is kept as given, so its order is the grid order.
 */
package com.misaren.explorer.view.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerAdapter;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.utils.app.AppUtils;

import java.util.List;

public class AppMarketsDialog extends BottomSheetDialog {

    /**
     * Field initializers run right after the superclass constructor returns, so this listener
     * already exists when the private constructor hands it to the adapter.
     */
    private OnAppMarketChooseListener mChooseListener = new OnAppMarketChooseListener() {
        @Override
        public void onChoose(int position) {
            ApplicationInfo info = mAppMarkets.get(position);
            dismiss();
            AppUtils.startAppMarket(getContext(), info.packageName);
        }
    };
    private List<ApplicationInfo> mAppMarkets;
    private String versionName;

    public AppMarketsDialog(@NonNull Context context, List<ApplicationInfo> infoList, String versionName) {
        // Theme 0 leaves the choice of theme to BottomSheetDialog; the version name is stored
        // after the shared setup has run.
        this(context, 0, infoList);
        this.versionName = versionName;
    }

    private AppMarketsDialog(@NonNull Context context, int theme, List<ApplicationInfo> infoList) {
        super(context, theme);
        this.mAppMarkets = infoList;

        // The sheet has no parent view yet, so the layout is inflated with a null root.
        @SuppressLint("InflateParams")
        View parent = LayoutInflater.from(context).inflate(R.layout.dialog_app_markets, null);
        RecyclerView recyclerView = parent.findViewById(R.id.list_apps);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(new RecyclerAdapter<ApplicationInfo>(mAppMarkets, mChooseListener) {
            @Override
            public ItemWrapper getItemHolder(int position) {
                // Every position gets the same layout and holder class, so all cells look alike.
                return new ItemWrapper(R.layout.item_dialog_app_market, MarketHolder.class);
            }
        });
        setContentView(parent);
    }


    private static class MarketHolder extends RecyclerHolder<ApplicationInfo> {

        private ImageView mIvIcon;
        private TextView mTvName;

        public MarketHolder(View itemView, OnAppMarketChooseListener listener) {
            super(itemView);

            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mTvName = itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChoose(getAdapterPosition());
                }
            });

        }

        @Override
        public void onBindView(ApplicationInfo data) {
            // Icon and label are read from the package manager on each bind, through the context
            // of the cell's views.
            mIvIcon.setImageDrawable(data.loadIcon(mTvName.getContext().getPackageManager()));
            mTvName.setText(data.loadLabel(mTvName.getContext().getPackageManager()));
        }
    }

    private interface OnAppMarketChooseListener {
        void onChoose(int position);
    }


}
