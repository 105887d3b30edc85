/*
 * Binds one feed row to one of four ad kinds, chosen by the runtime type of the bound object:
 * Advertising, Ad360, NativeResponse or TTFeedAd. Each branch fills the title, the description and
 * a picture, or a video view for a TTFeedAd in video mode. Each branch also decides what a tap
 * does: post the ad URL as a MainSearchEvent on RxBus, start a download, or let the ad object
 * handle the click itself. Every branch adds the tap to the INFORMATION_FLOW click count. The
 * delete button is wired once in the constructor and reports the row position to the listener.
 */
package com.misaren.explorer.holder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.config.ad.ad360.HttpConnectionUtil;
import com.misaren.explorer.data.bean.app.Advertising;
import com.misaren.explorer.data.bean.explorer.configuration.Ad360;
import com.misaren.explorer.event.MainSearchEvent;
import com.misaren.explorer.interfaces.OnPostListener;
import com.misaren.explorer.management.fileDowndload.TaskDownloadManager;
import com.misaren.explorer.management.statistics.StatisticsManagement;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.ToastUtils;

public class AdvertisingImageHolder extends RecyclerHolder<Object> {
    private TextView mTvDesc;
    private ImageView mIvImage;
    private ImageView mDelete;
    private TextView mTvTitle;
    /**
     * Holds only the TTFeedAd video view; it is emptied at the start of every bind so a reused row
     * never keeps an earlier ad's video.
     */
    private FrameLayout fl_video;

    /**
     * The delete listener is set once per holder, not per bind. getLayoutPosition is read when the
     * button is tapped, so the position reported is the row's current one. With a null listener
     * the button does nothing.
     */
    public AdvertisingImageHolder(View view, final OnPostListener listener) {
        super(view);
        mTvDesc = view.findViewById(R.id.tv_desc);
        mIvImage = view.findViewById(R.id.iv_author);
        mDelete = view.findViewById(R.id.action_delete_ad);
        mTvTitle = view.findViewById(R.id.title);
        fl_video = view.findViewById(R.id.fl_video);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteItem(getLayoutPosition());
                }
            }
        });
    }

    @Override
    public void onBindView(Object data) {
        // A recycled row first drops the previous ad's picture and video.
        Glide.with(itemView.getContext()).clear(mIvImage);
        fl_video.removeAllViews();
        // An object of none of the four types keeps the texts and row click handler left by the
        // previous bind; only the picture and the video have been cleared.
        if (data instanceof Advertising) {

            final Advertising advertising = ((Advertising) data);
            // The same placeholder shows while the image loads and stays if loading fails.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder);
            Glide.with(itemView.getContext()).load(advertising.getImg()).apply(options).into(mIvImage);
            // The ad URL goes to subscribers of MainSearchEvent, and then the click is counted.
            itemView.setOnClickListener(view -> {
                RxBus.post(new MainSearchEvent(advertising.getUrl()));
                StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.INFORMATION_FLOW);
            });
            mTvTitle.setText(advertising.getBusiness());
            mTvDesc.setText(advertising.getMsg());
        } else if (data instanceof Ad360) {
            final Ad360 ad = ((Ad360) data);
            Glide.with(itemView.getContext()).load(ad.getImageUrl()).into(mIvImage);
            itemView.setOnClickListener(view -> {
                // click position and timing are reported with the 360 ad click
                int X = (int) itemView.getX();
                int Y = (int) itemView.getY();
                // start and end get the same moment, and these are shared static fields on
                // HttpConnectionUtil, so click reads whatever values this tap last wrote.
                HttpConnectionUtil.start = System.currentTimeMillis();
                HttpConnectionUtil.end = System.currentTimeMillis();
                HttpConnectionUtil.posX = X;
                HttpConnectionUtil.posY = Y;
                HttpConnectionUtil.click(itemView.getContext(), 0);
                StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.INFORMATION_FLOW);
                // A URL ending in .apk is downloaded, and the file name is the title plus .apk, so
                // a title Game gives Game.apk. A toast is shown for the download. Any other URL is
                // posted as a MainSearchEvent.
                if (ad.getAdUrl().endsWith(".apk")) {
                    TaskDownloadManager.getImpl().startDownload(ad.getAdUrl(), ad.getTitle() + ".apk");
                    ToastUtils.show("正在下载" + ad.getTitle() + "apk");
                } else
                    RxBus.post(new MainSearchEvent(ad.getAdUrl()));
            });
            mTvTitle.setText(ad.getTitle());
            mTvDesc.setText(ad.getDesc());

        } else if (data instanceof NativeResponse) {
            final NativeResponse nrAd = (NativeResponse) data;
            Glide.with(itemView.getContext()).load(nrAd.getImageUrl()).into(mIvImage);
            mTvTitle.setText(nrAd.getTitle());
            mTvDesc.setText(nrAd.getDesc());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NativeResponse carries out the click itself; this code only adds the count
                    // afterwards.
                    nrAd.handleClick(view);
                    StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.INFORMATION_FLOW);
                }
            });
        } else if (data instanceof TTFeedAd) {
            // Only this type's image and video handling depends on the image mode. An unmatched
            // mode shows no picture.
            TTFeedAd ttFeedAd = ((TTFeedAd) data);
            Log.e("jh", "mode " + ttFeedAd.getImageMode());
            switch (ttFeedAd.getImageMode()) {
                case TTAdConstant.IMAGE_MODE_SMALL_IMG:
                case TTAdConstant.IMAGE_MODE_LARGE_IMG:
                        // Small and large modes both show only the first image of the list, so the
                        // list needs at least one entry.
                        Glide.with(itemView.getContext()).load(ttFeedAd.getImageList().get(0).getImageUrl()).into(mIvImage);
                    break;
                case TTAdConstant.IMAGE_MODE_VIDEO:
                    // Every callback is empty, so video events change nothing in this row.
                    ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {

                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {

                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {

                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {

                        }
                    });
                    // If getAdView returns null, the video frame stays empty because the bind has
                    // already cleared it.
                    View video = ttFeedAd.getAdView();
                    if (null!=video) {
                        // addView throws if the view already has a parent, so a video view still
                        // attached elsewhere is left where it is.
                        if (video.getParent() == null) {
                            fl_video.removeAllViews();
                            fl_video.addView(video);
                        }
                    }
                    break;
            }
            // Title and description are set whatever the image mode.
            mTvTitle.setText(ttFeedAd.getTitle());
            mTvDesc.setText(ttFeedAd.getDescription());
            // The whole row is passed as both the container and the clickable view, so the
            // TTFeedAd object handles taps itself. itemView must be a ViewGroup or the cast
            // throws. Only onAdClicked adds to the click count; the creative-click and show
            // callbacks do nothing.
            ttFeedAd.registerViewForInteraction((ViewGroup) itemView,itemView,new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.INFORMATION_FLOW);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {

                }

                @Override
                public void onAdShow(TTNativeAd ad) {

                }
            });
        }

    }
}
