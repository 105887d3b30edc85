/*
 * Runs the launch screen that sits between app start and MainActivity. onCreate loads the stored
 * ad-enable rows and shows a one-time consent dialog before asking for permissions. Once
 * permissions are granted, getAdvertising tries the server's own splash image first; if it returns
 * nothing, setAd refreshes the daily configuration and getads picks one of the SplashAd, SplashAD
 * or TTSplashAd flows. Every path (skip, denial, error, timeout, ad end) ends in start(), which
 * opens MainActivity and finishes this screen. The shared list adenabledBeans and each row's num
 * count decide which ad flow is picked.
 */
package com.misaren.explorer.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.mobads.SplashAd
import com.baidu.mobads.SplashAdListener
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.litesuits.orm.db.assit.WhereBuilder
import com.litesuits.orm.db.model.ColumnsValue
import com.litesuits.orm.db.model.ConflictAlgorithm
import com.qq.e.ads.cfg.MultiProcessFlag
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.misaren.explorer.R
import com.misaren.explorer.activity.base.PermissionsActivity
import com.misaren.explorer.config.ad.toutiao.TTAdManagerHolder
import com.misaren.explorer.data.bean.explorer.configuration.AdenabledBean
import com.misaren.explorer.data.bean.explorer.configuration.BookmarksBean
import com.misaren.explorer.data.bean.explorer.configuration.FloatlabelBean
import com.misaren.explorer.data.bean.explorer.configuration.SearchplBean
import com.misaren.explorer.data.liteorm.LocalDataSource
import com.misaren.explorer.data.repository.ExplorerRepository
import com.misaren.explorer.data.repository.PostsRepository
import com.misaren.explorer.management.statistics.StatisticsManagement
import com.misaren.explorer.utils.LogHelper
import com.misaren.explorer.utils.TimeUtils
import com.misaren.explorer.utils.WeakHandler
import com.misaren.explorer.utils.app.AppUtils
import com.misaren.explorer.utils.app.GlideUtils
import com.misaren.explorer.utils.app.StorageHelper
import com.misaren.explorer.utils.app.Utils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_welcomes.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import top.limuyang2.ldialog.LDialog
import top.limuyang2.ldialog.base.BaseLDialog
import top.limuyang2.ldialog.base.ViewHandlerListener
import top.limuyang2.ldialog.base.ViewHolder

class WelcomeMainActivity : PermissionsActivity(), WeakHandler.IHandler {

    /**
     * Set to true only after a TTSplashAd view has been added to fl_bg, so that onResume knows to
     * leave this screen.
     */
    internal var showTTAD = false
    private val MSG_GO_MAIN = 1       // 跳转首页
    private var splashAD: SplashAD? = null
    private val mHandler = WeakHandler(this)
    /**
     * Ad-enable rows loaded from the local database in onCreate; setAd replaces the list with
     * fresh server data when the stored configuration is not from today.
     */
    internal var adenabledBeans: MutableList<AdenabledBean> = ArrayList()
    private val BDKP = "BDKP"
    internal val GDTKP = "GDTKP"
    internal val JRTTKP = "JRTTKP"
    /** 所需的所有权限信息  */
    private val perms = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Only a message whose what equals MSG_GO_MAIN opens the main screen; a null message or any
     * other code is ignored.
     */
    override fun handleMsg(msg: Message?) {
        when (msg?.what) {
            MSG_GO_MAIN -> start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcomes)

        // This runs in onCreate, before gdtBulletin can create a SplashAD.
        MultiProcessFlag.setMultiProcess(true)

        // The skip view lets the user leave at once; it is shown only while a countdown or a
        // SplashAD is on screen.
        skip_view.setOnClickListener {
            start()
        }
        // Loads rows from earlier launches so that setAd can reuse them on a day when the
        // configuration was already fetched.
        adenabledBeans.addAll(LocalDataSource.getInstance().liteOrm.query(AdenabledBean::class.java)) // 广告
        checkTips()
    }

    /**
     * EasyPermissions calls this method again once every permission for request code
     * RC_PERMISSIONS is granted, so the code passed to requestPermissions must stay RC_PERMISSIONS.
     */
    @AfterPermissionGranted(RC_PERMISSIONS)
    fun requestPermission() {
        // All three perms must be held; otherwise the system request is made, and EasyPermissions
        // calls this method again once every one is granted.
        if (EasyPermissions.hasPermissions(this, *perms)) {
            getAdvertising()
            firstActivation()
            AppUtils.setHotData()
            AppUtils.saveContentType(this@WelcomeMainActivity)
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "打开应用需要获取权限",
                    RC_PERMISSIONS,
                    *perms)
        }
    }

    /**
     * Any denial skips all ad loading and goes straight to the main screen.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        start()
    }

    /**
     * 首次访问统计
     */
    private fun firstActivation() {
        // The result is ignored; the subscription exists only so the request is made and disposed
        // through addDisposable.
        addDisposable(ExplorerRepository.firstActivation()
                .subscribe { })
    }

    /**
     * 获取开屏广告。
     */
    private fun getAdvertising() {
        // Sends the device identifiers and the system http.agent property. A non-empty result
        // shows its first item's image; an empty result falls back to setAd; an error goes to
        // start().
        addDisposable(PostsRepository.getAdvertising(1, Utils.getIMEI(this), System.getProperty("http.agent"), 36, Utils.getIMSI(this), 1)
                .subscribe(
                        { data ->
                            if (data.size != 0) {
                                // Only data[0] is used, even when the server returns several
                                // items.
                                GlideUtils.loadImageViewDef(this, data[0].img, iv_bg_kp)
                                // Tapping the image opens MainActivity with the item's url as the
                                // "url" extra instead of the plain start() path.
                                iv_bg_kp.setOnClickListener {
                                    val intent = Intent(this, MainActivity::class.java)
                                    intent.putExtra("url", data[0].url)
                                    startActivity(intent)
                                    this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                    finish()

                                }
                                // Counts down from 3 and updates the skip text each tick; either
                                // completion or error ends in start(), so the image stays up only
                                // for the countdown.
                                AppUtils.countdown(3)
                                        .doOnSubscribe { skip_view.visibility = View.VISIBLE }
                                        .subscribe(object : Observer<Int> {
                                            override fun onSubscribe(d: Disposable) {
                                                addDisposable(d)
                                            }

                                            override fun onNext(integer: Int) {
                                                skip_view.text = "点击跳过 " + integer
                                            }

                                            override fun onError(e: Throwable) {
                                                start()
                                            }

                                            override fun onComplete() {
                                                start()
                                            }
                                        })
                            } else setAd()
                        },
                        {
                            start()
                        }
                )
        )
    }

    /** 获取广告配置  */
    internal fun setAd() {
        // 该数据 单日有效
        if (TimeUtils.IsToday(StorageHelper.getAdvertisingTime()))
            // The configuration was already saved today, so the rows loaded in onCreate are used
            // as they are.
            getads()
        else {
            // On success the new adenabled list is used at once for getads, while the database
            // rewrite runs on a background thread so the UI thread is not blocked.
            addDisposable(ExplorerRepository.getConfigurationData()
                    .subscribe(
                            { configurationBean ->
                                adenabledBeans = configurationBean.adenabled
                                getads()
                                thread {
                                    // All four tables are cleared before saving, so rows the
                                    // server no longer sends do not survive.
                                    LocalDataSource.getInstance().delete(FloatlabelBean::class.java)
                                    LocalDataSource.getInstance().delete(AdenabledBean::class.java)
                                    LocalDataSource.getInstance().delete(BookmarksBean::class.java)
                                    LocalDataSource.getInstance().delete(SearchplBean::class.java)

                                    LocalDataSource.getInstance().save(configurationBean.floatlabel)
                                    adenabledBeans.forEach{
                                        LocalDataSource.getInstance().save(it)
                                    }
                                    // The date is saved after the adenabled rows, so a later
                                    // launch on the same day finds them in the database.
                                    StorageHelper.saveAdvertisingTime()

                                    configurationBean.bookmarks.forEach{
                                        LocalDataSource.getInstance().save(it)
                                    }

                                    configurationBean.searchpl.forEach{
                                        LocalDataSource.getInstance().save(it)
                                    }
                                }
                            },
                            { error ->
                                LogHelper.i("error", error.message)
                                // On error getads still runs with whatever rows were loaded in
                                // onCreate.
                                getads()
                            }
                    ))
        }
    }

    /**
     * Maps each enabled ad key to its remaining num. It is a field, so it keeps its entries if
     * getads runs more than once.
     */
    private val adMap = LinkedHashMap<String, Int>()

    /** 获取启动广告  */
    fun getads() {
        // With no ad rows at all, the first-start flag is stored and the app moves on with no ad.
        if (adenabledBeans.size == 0) {
            StorageHelper.saveFirstStart()

            start()
            return
        }
        adenabledBeans.forEach {
            // Only rows whose pinyin is one of the three known keys and whose enabled is 1 take
            // part in the choice.
            if ((it.pinyin == GDTKP || it.pinyin == JRTTKP || it.pinyin == BDKP) && it.enabled == 1) {
                adMap[it.pinyin] = it.num
            }
        }

        // GDTKP has priority: while its num is above zero it is always shown. A num of zero or
        // less removes it, so it cannot reach the random draw below.
        if (adMap.containsKey(GDTKP)) {
            if (adMap[GDTKP]!! > 0) {
                gdtBulletin()
                return
            } else
                adMap.remove(GDTKP)
        }

        // 按剩余次数加权随机选择广告平台
        val list = ArrayList<String>()
        // 0..value is inclusive, so each key gets value + 1 entries. Example: BDKP num 2 and
        // JRTTKP num 0 give three BDKP entries and one JRTTKP entry, a 3 in 4 chance for BDKP. A
        // negative num adds no entries.
        adMap.forEach { (key, value) ->
            if (value >= 0) {
                for (i in 0..value) {
                    list.add(key)
                }
            }
        }
        if (list.isEmpty()) {
            start()
        } else {
            // Any other key falls to start(), so an unknown pick shows no ad.
            when (list.random()) {
                BDKP -> getBaidu()
                JRTTKP -> getToutiaokP()
                else -> start()
            }
        }
    }

    /**
     * 加载头条开屏广告
     */
    fun getToutiaokP() {
        // Requests a splash sized 1080 by 1920; loadSplashAd is given a 5000 ms timeout, after
        // which onTimeout calls start().
        val adSlot = AdSlot.Builder()
                .setCodeId("YOUR_TOUTIAO_CODE_ID")  //广告位id
                .setSupportDeepLink(true)
                .setAdCount(5000)
                .setImageAcceptedSize(1080, 1920)//这个参数设置即可，不影响开屏广告展示
                .build()
        TTAdManagerHolder.get().createAdNative(this).loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                start()
            }

            override fun onTimeout() {
                start()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                // A null ad returns without calling start() or adding a view.
                if (ad == null) {
                    return
                }
                //获取SplashView
                val view = ad.splashView
                (findViewById<FrameLayout>(R.id.fl_bg)).removeAllViews()
                //设置开屏广告点击监听事件
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.OPEN_SCREEN)
                    }

                    override fun onAdShow(view: View, type: Int) {
                        // Each show stores num - 1 for the JRTTKP row on a background thread. The
                        // in-memory bean keeps its old value, so only later launches see the drop,
                        // e.g. stored 4 becomes 3.
                        if (adenabledBeans.size != 0) {
                            adenabledBeans.forEach {
                                if (it.pinyin == JRTTKP && it.enabled == 1) {
                                    thread {
                                        val cv = ColumnsValue(arrayOf("num"), arrayOf(it.num - 1))
                                        LocalDataSource.getInstance().liteOrm.update(WhereBuilder.create(AdenabledBean::class.java).where("pinyin= ?", JRTTKP), cv, ConflictAlgorithm.None)
                                    }
                                }
                            }
                        }
                        StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.OPEN_SCREEN)
                    }

                    // Skipping and the ad's own timer ending both leave through start().
                    override fun onAdSkip() {
                        start()
                    }

                    override fun onAdTimeOver() {
                        start()
                    }
                })
                //把SplashView 添加到ViewGroup中,注意开屏广告view：width >=70%屏幕宽；height >=50%屏幕高
                (findViewById<FrameLayout>(R.id.fl_bg)).addView(view)
                // The flag is set after the view is added, so a resume before the ad is on screen
                // does not end the splash.
                showTTAD = true
            }
        }, 5000)
    }

    override fun onResume() {
        super.onResume()
        // Once the TTSplashAd is showing, any later onResume of this activity goes straight to
        // MainActivity.
        if (showTTAD) {
            start()
        }
    }

    /**
     * 显示广点通开屏广告
     */
    fun gdtBulletin() {
        // skip_view is passed to SplashAD, which drives its text through onADTick; the ad is
        // fetched into fl_bg right after construction.
        splashAD = SplashAD(this@WelcomeMainActivity, skip_view, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", object : SplashADListener {
            override fun onADDismissed() {

                // On dismissal the stored GDTKP num is lowered by one on a background thread.
                // While it stays above zero, getads keeps choosing this ad on later launches.
                if (adenabledBeans.size != 0) {
                    for (aden in adenabledBeans) {
                        if (aden.pinyin == GDTKP && aden.enabled == 1) {
                            thread {
                                val cv = ColumnsValue(arrayOf("num"), arrayOf(aden.num - 1))
                                LocalDataSource.getInstance().liteOrm.update(WhereBuilder.create(AdenabledBean::class.java).where("pinyin= ?", GDTKP), cv, ConflictAlgorithm.None)
                            }
                        }
                    }

                }
                start()
            }

            // A failed fetch logs the error and moves on with no ad.
            override fun onNoAD(adError: AdError) {
                LogHelper.i("adError", adError.errorMsg)
                start()
            }

            override fun onADLoaded(p0: Long) {}

            // Hides the server splash image so the ad is not covered, and counts one show.
            override fun onADPresent() {
                skip_view.visibility = View.VISIBLE
                iv_bg_kp.visibility = View.INVISIBLE
                StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.OPEN_SCREEN)
            }

            override fun onADClicked() {
                StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.OPEN_SCREEN)
            }

            override fun onADTick(time: Long) {
                // Converts milliseconds left to rounded seconds, e.g. 2499 shows 2 and 2500 shows
                // 3.
                skip_view.text = "点击跳过 " + Math.round(time / 1000f)
            }

            override fun onADExposure() {

            }
        }, 2000)
        splashAD?.fetchAndShowIn(findViewById<FrameLayout>(R.id.fl_bg))

    }

    /** 获取百度品牌广告  */
    private fun getBaidu() {
        // The SplashAd is placed in adsRl. Both failure and dismissal call start(), so the screen
        // always ends after this ad.
        SplashAd(this, findViewById<RelativeLayout>(R.id.adsRl),
                object : SplashAdListener {
                    /**
                     * 广告显示失败
                     * @param error 失败原因.
                     */
                    override fun onAdFailed(error: String) {
                        LogHelper.i("RSplashActivity", "onAdFailed" + error)
                        start()
                    }

                    /**
                     * 广告显示成功.
                     */
                    override fun onAdPresent() {
                        LogHelper.i("RSplashActivity", "onAdPresent")
                    }

                    /**
                     * 广告显示结束.
                     */
                    override fun onAdDismissed() {
                        LogHelper.i("RSplashActivity", "onAdDismissed")
                        // Unlike the other two flows, the show is counted only on dismissal, and
                        // the BDKP num update runs on the callback's own thread instead of a new
                        // thread.
                        if (adenabledBeans.size != 0) {
                            StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.OPEN_SCREEN)
                            adenabledBeans.forEach {
                                if (it.pinyin == BDKP && it.enabled == 1) {
                                    val cv = ColumnsValue(arrayOf("num"), arrayOf(it.num - 1))
                                    LocalDataSource.getInstance().liteOrm.update(WhereBuilder.create(AdenabledBean::class.java).where("pinyin = ?", BDKP), cv, ConflictAlgorithm.None)
                                }
                            }
                        }
                        start()
                    }

                    /**
                     * 广告被点击.
                     */
                    override fun onAdClick() {
                        // Each click is counted under the same OPEN_SCREEN key as the other two ad
                        // flows.
                        StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.OPEN_SCREEN)
                        LogHelper.i("RSplashActivity", "onAdClick")
                    }
                },
                /** 广告位id */
                "YOUR_BAIDU_AD_PLACE_ID",
                /** boolean canClick：当前展现的广告是否可以点击 */
                true)

    }

    /**
     * Ad callbacks and countdown observers may call this off the UI thread, so the switch is
     * posted to the UI thread. finish() removes this screen from the back stack.
     */
    internal fun start() {
        runOnUiThread {
            startActivity(Intent(this@WelcomeMainActivity, MainActivity::class.java))
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
    }

    private fun checkTips() {
        // The dialog appears only until the user confirms once; after that, launches go directly
        // to the permission check.
        if (!StorageHelper.getDefaultTips()) {
            iosMsgDialog.show()
        } else {
            requestPermission()
        }
    }

    /**
     * 弹窗
     */
    private val iosMsgDialog: LDialog by lazy {

        // Built lazily on its first show, so later launches that skip the dialog never create it.
        LDialog.init(supportFragmentManager)
                .setTag("topTips")
                .setLayoutRes(R.layout.ios_dialog)
                .setGravity(Gravity.CENTER)
                .setWidthScale(0.8f)
                .setKeepWidthScale(true)
                .setAnimStyle(R.style.LDialogHorizontalAnimation)
                .setViewHandlerListener(object : ViewHandlerListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseLDialog<*>) {
                        val tvTitle = holder.getView<TextView>(R.id.tv_title)
                        val tvContent = holder.getView<TextView>(R.id.tv_content)
                        val tvConfirm = holder.getView<TextView>(R.id.tv_confirm)

                        // The title is the welcome text plus the app_name string resource.
                        tvTitle.text = "欢迎使用" + resources.getString(R.string.app_name)

                        // The body holds a clickable span, and a custom touch listener is needed
                        // for taps on its links to be handled.
                        tvContent.text = Privacy.getClickableSpan(this@WelcomeMainActivity)
                        tvContent.setOnTouchListener(ClickableSpanTouchListener())

                        // Confirming stores the flag before dismissing, so the dialog is skipped
                        // on later launches, then the permission flow starts.
                        tvConfirm.setOnClickListener {
                            StorageHelper.saveDefaultTips(true)
                            dialog.dismiss()
                            requestPermission()
                        }
                    }
                })
                .setCancelableAll(false)
    }

    // 屏蔽返回键和菜单键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes back and menu presses, so the user cannot leave the splash with
        // them; all other keys get the default handling.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
