/*
 * Loads a native ad from one of two ad SDKs, picked by a name string, and reports the outcome
 * through an ADListener. GDT names build a NativeExpressAD, JRTT names load a feed ad, and
 * JRTT+"ERR_V" loads a full-screen video ad. Each branch calls ad_start once its load request is
 * issued, and then ad_loaded or ad_error from the SDK callback. The one shared instance keeps the
 * latest request objects in fields that every call overwrites.
 */
package com.misaren.explorer.ad

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.misaren.explorer.config.ad.toutiao.TTAdManagerHolder

class ExplorerAdManager private constructor() {

  /**
   * The lazy delegate uses Kotlin's default synchronized mode, so concurrent first calls still
   * create only one manager.
   */
  object Inner {
    val explorerAdManager: ExplorerAdManager by lazy {
      ExplorerAdManager()
    }
  }

  private val JRTT = "JRTT"
  private val GDT = "GDT"
  private val TAG = "ExplorerAdManager"
  /**
   * Each matching getAd call replaces these, so only the latest request of each kind is kept; they
   * stay uninitialized until their branch first runs.
   */
  private lateinit var nativeExpressAD: NativeExpressAD
  private lateinit var adSlot: AdSlot

  companion object {
    val instance
      get() = Inner.explorerAdManager
  }


  /**
   * Names other than the seven matched strings reach no branch, so no listener method is called.
   * Results are passed with an unchecked cast to T, so the caller's T must match the branch's list
   * type, such as a list of NativeExpressADView for "GDTTJ".
   */
  fun <T> getAd(
    mContext: Context,
    name: String = GDT,
    ad_id: String,
    container: FrameLayout,
    listener: ADListener<T>?
  ) {

    // The "TJ" and "ERR" variants share this branch and are reported under the plain name, so
    // "GDTERR" reaches ad_loaded as "GDT".
    if (name == GDT || name == GDT + "TJ" || name == GDT + "ERR") {
      try {
        nativeExpressAD = NativeExpressAD(
          mContext,
          getMyADSize(),
          "YOUR_GDT_APP_ID",
          ad_id,
          object : NativeExpressAD.NativeExpressADListener {
            override fun onADLoaded(p0: MutableList<NativeExpressADView>) {
              listener?.ad_loaded(GDT, p0 as T)
            }

            override fun onRenderFail(p0: NativeExpressADView?) {
            }

            override fun onADExposure(p0: NativeExpressADView?) {
            }

            override fun onADClicked(p0: NativeExpressADView?) {
            }

            override fun onADClosed(p0: NativeExpressADView?) {

            }

            override fun onADLeftApplication(p0: NativeExpressADView?) {
            }

            override fun onNoAD(p0: AdError?) {
              listener?.ad_error(p0?.errorCode, p0?.errorMsg)
            }

            override fun onRenderSuccess(p0: NativeExpressADView?) {
            }

            override fun onADOpenOverlay(p0: NativeExpressADView?) {
            }

            override fun onADCloseOverlay(p0: NativeExpressADView?) {
            }

          })
        nativeExpressAD.setVideoOption(
          VideoOption.Builder()
            .setAutoPlayPolicy(
              VideoOption.AutoPlayPolicy.WIFI
            ) // WIFI network auto play automatically
            .setAutoPlayMuted(true) // In the feed type, auto play is muted.
            .build()
        )
        nativeExpressAD.loadAD(1)
        listener?.ad_start(GDT)
        Log.e(TAG, "ad nativeExpressAD $ad_id")
      } catch (x: NumberFormatException) {
        Log.e(TAG, "ad size invalid.")
      }
    } else if (name == JRTT || name == JRTT + "TJ" || name == JRTT + "ERR") {
      adSlot = AdSlot.Builder()
        .setCodeId(ad_id)
        .setSupportDeepLink(true)
        .setImageAcceptedSize(
          1080,
          150
        )
        .build()

      TTAdManagerHolder.get().createAdNative(mContext)
        .loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
          override fun onFeedAdLoad(p0: MutableList<TTFeedAd>?) {
            listener?.ad_loaded(JRTT, p0 as T)
          }

          override fun onError(p0: Int, p1: String?) {
            listener?.ad_error(p0, p1)
          }

        })
      listener?.ad_start(JRTT)

    } else if (name == JRTT + "ERR_V") {

      adSlot = AdSlot.Builder()
        .setCodeId(ad_id)
        .setSupportDeepLink(true)
        .setImageAcceptedSize(
          1080,
          150
        )
        .build()

      TTAdManagerHolder.get().createAdNative(mContext)
        .loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
          // The single ad is wrapped in a list to match the feed branch's shape; a null ad
          // triggers neither ad_loaded nor ad_error.
          override fun onFullScreenVideoAdLoad(p0: TTFullScreenVideoAd?) {
            val mutableList = mutableListOf<TTFullScreenVideoAd>()
            p0?.apply {
              mutableList.add(this)
            }
            if (mutableList.size > 0) {
              listener?.ad_loaded(JRTT + "ERR_V", mutableList as T)
            }
          }

          override fun onError(p0: Int, p1: String?) {
            listener?.ad_error(p0, p1)
          }

          override fun onFullScreenVideoCached() {
          }

        })


      // ad_start reports "JRTT" here while ad_loaded reports "JRTTERR_V", so a listener that
      // matches on names must accept both.
      listener?.ad_start(JRTT)

    }
  }

  fun getMyADSize(width: Int = ADSize.FULL_WIDTH, height: Int = ADSize.AUTO_HEIGHT) = ADSize(width, height)

}
