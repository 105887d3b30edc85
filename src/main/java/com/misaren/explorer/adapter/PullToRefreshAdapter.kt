/*
 * Binds a mixed list of posts and ads to per-type layouts. A PostsBean gets a text, single-image
 * or three-image layout by view type, shows its author and time, and opens its url on click. An
 * ADBean of type 4 places a prebuilt express ad view into a container and renders it. An ADBean of
 * type 5 binds a feed ad: it registers the item for interaction, fills the text views, wires a
 * delete button and shows a video or the first image, depending on the ad's image mode.
 */
package com.misaren.explorer.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.misaren.explorer.R
import com.misaren.explorer.activity.general.TomatoWebViewActivity
import com.misaren.explorer.data.bean.app.ADBean
import com.misaren.explorer.data.bean.wordpress.PostsBean
import com.misaren.explorer.utils.app.GlideUtils

class PullToRefreshAdapter(data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    private val pkg by lazy {
        "com.misaren.cleaner"
    }

    /**
     * The item's itemType selects the layout. No layout is registered for type 2.
     */
    init {
        addItemType(0, R.layout.item_post)
        addItemType(1, R.layout.item_post_image)
        addItemType(3, R.layout.item_post_gallery)
        addItemType(4, R.layout.item_post_ad)
        addItemType(5, R.layout.item_tomato_advertising)
    }


    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        if (item is PostsBean) {
            when (helper.itemViewType) {
                0 -> {
                    helper.setText(R.id.tv_content, item.title)
                }
                1 -> {
                    helper.setText(R.id.tv_content, item.title)
                    // Only the first image is shown in this layout.
                    item.images?.apply {
                        GlideUtils.loadImageViewDef(
                                mContext,
                                this[0],
                                helper.getView<ImageView>(R.id.iv_image)
                        )
                    }
                }
                3 -> {
                    helper.setText(R.id.tv_content, item.title)
                    // The three slots are filled only when there are exactly three images; with
                    // any other count, no image is loaded.
                    if (item.images.size == 3) {
                        GlideUtils.loadImageViewDef(
                                mContext,
                                item.images[0],
                                helper.getView<ImageView>(R.id.iv_image_left)
                        )
                        GlideUtils.loadImageViewDef(
                                mContext,
                                item.images[1],
                                helper.getView<ImageView>(R.id.iv_image_center)
                        )
                        GlideUtils.loadImageViewDef(
                                mContext,
                                item.images[2],
                                helper.getView<ImageView>(R.id.iv_image_right)
                        )

                    }
                }
            }

            // These run for every post type, so every post layout needs tv_author and tv_time
            // views.
            helper.setText(R.id.tv_author, item.media_name)
            helper.setText(R.id.tv_time, item.create_time)

            // The listener is set again on every bind, so a recycled row opens the url of the item
            // it now shows.
            helper.itemView.setOnClickListener(View.OnClickListener {
                TomatoWebViewActivity.start(mContext, item.url, true)
            })
        } else if (item is ADBean) {
            Log.e("jh", "helper.itemViewType " + helper.itemViewType)
            when (helper.itemViewType) {
                4 -> {
                    val frameLayout = helper.getView<FrameLayout>(R.id.fl_ad)
                    // A recycled holder may still hold the previous item's ad view, so the
                    // container is cleared first.
                    if (frameLayout.childCount > 0) {
                        frameLayout.removeAllViews()
                    }
                    val nativeExpressADView = item.nativeExpressADView
                    Log.e("jh", "nativeExpressADView $nativeExpressADView")
                    // An Android view can have only one parent, and addView throws for a view that
                    // is already attached, so an ad view still held elsewhere is skipped. It is
                    // rendered only after it has been added.
                    if (nativeExpressADView != null && nativeExpressADView.parent == null) {
                        frameLayout.visibility = View.VISIBLE
                        frameLayout.addView(nativeExpressADView)
                        nativeExpressADView.render()
                    }
                }
                5 -> {
                    bindData(helper, item)
                }
            }
        }
    }

    /**
     * Registration must cover the whole row for clicks to reach the ad SDK. The delete button
     * removes the item from the data. The media shown depends on imageMode, and modes other than
     * video, small image and large image show no media.
     */
    private fun bindData(helper: BaseViewHolder, item: ADBean) {
        var ttFeedAd = item.ttFeedAd

        // Registers the item as ad container; only registered views receive click events.
        ttFeedAd.registerViewForInteraction(
                helper.itemView as ViewGroup,
                helper.getView<View>(R.id.ad_creative),
                object : TTNativeAd.AdInteractionListener {
                    override fun onAdClicked(view: View, ad: TTNativeAd?) {

                    }

                    override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {

                    }

                    override fun onAdShow(ad: TTNativeAd?) {

                    }

                })

        helper.setText(R.id.tv_content, ttFeedAd.title)
        helper.setText(R.id.tv_desc, ttFeedAd.description)
        helper.getView<View>(R.id.action_delete_ad).setOnClickListener(View.OnClickListener {
            // remove takes a data index, while adapterPosition also counts the header row; with a
            // header, an ad at adapter position 5 is data index 4.
            if (headerLayout == null) {
                remove(helper.adapterPosition)
            } else {
                remove(helper.adapterPosition - 1)
            }
        })
        when (ttFeedAd.imageMode) {
            TTAdConstant.IMAGE_MODE_VIDEO -> {
                ttFeedAd.setVideoAdListener(object : TTFeedAd.VideoAdListener {
                    override fun onVideoLoad(ad: TTFeedAd) {
                    }

                    override fun onVideoError(errorCode: Int, extraCode: Int) {
                    }

                    override fun onVideoAdStartPlay(ad: TTFeedAd) {
                    }

                    override fun onVideoAdPaused(ad: TTFeedAd) {
                    }

                    override fun onVideoAdContinuePlay(ad: TTFeedAd) {
                    }

                    override fun onProgressUpdate(current: Long, duration: Long) {

                    }

                    override fun onVideoAdComplete(ttFeedAd: TTFeedAd?) {

                    }
                })
                var videoView = ttFeedAd.adView
                // This uses the same single-parent rule as the express ad: the video view is
                // attached only when it is free, after fl_video has been cleared.
                if (null != videoView && null == videoView.parent) {
                    var frameLayout = helper.getView<FrameLayout>(R.id.fl_video)
                    frameLayout.removeAllViews()
                    frameLayout.addView(videoView)
                }
            }
            TTAdConstant.IMAGE_MODE_SMALL_IMG, TTAdConstant.IMAGE_MODE_LARGE_IMG -> {
                // Only the first image is used, and only when the SDK marks it valid.
                if (ttFeedAd.imageList != null && ttFeedAd.imageList.isNotEmpty()) {
                    var image = ttFeedAd.imageList[0]
                    if (image != null && image.isValid) {

                        GlideUtils.loadImageViewDef(
                                mContext,
                                image.imageUrl,
                                helper.getView<ImageView>(R.id.iv_author)
                        )
                    }
                }
            }
        }
    }

}
