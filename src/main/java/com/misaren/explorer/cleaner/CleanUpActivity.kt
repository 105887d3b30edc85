/*
 * Shows the result screen after a junk cleanup: a header with the cleaned size for each category
 * and a deep-clean button, above a paged feed of third-party posts mixed with native ads. The
 * category sizes arrive as float extras keyed by localized category names. The feed pages through
 * PostsRepository with mRowkey as the cursor, and each getPosts call also loads ads from the GDT
 * or the Toutiao SDK at random; their callbacks splice ADBean items into the adapter's list. The
 * deep-clean button either launches the installed package or binds and starts UpdateIntentService
 * to download it, and that service's progress callbacks drive loadApk and the button text. The
 * binding is released in onDestroy, and both the back key and the home button return to
 * MainActivity.
 */
package com.misaren.explorer.cleaner

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.misaren.explorer.R
import com.misaren.explorer.activity.MainActivity
import com.misaren.explorer.activity.base.BaseActivity
import com.misaren.explorer.activity.explorer.GuideActivity
import com.misaren.explorer.adapter.PullToRefreshAdapter
import com.misaren.explorer.cleaner.scan.ScanManager
import com.misaren.explorer.cleaner.utils.StatusBarUtil
import com.misaren.explorer.config.ad.toutiao.TTAdManagerHolder
import com.misaren.explorer.data.Constants
import com.misaren.explorer.data.bean.app.ADBean
import com.misaren.explorer.data.repository.PostsRepository
import com.misaren.explorer.services.UpdateIntentService
import com.misaren.explorer.utils.LogHelper
import com.misaren.explorer.utils.UpdateUtils.checkAppInstalled
import com.misaren.explorer.view.app.CustomLoadMoreView
import com.misaren.explorer.view.app.ScrollRecyclerView

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.Random

import kotlinx.android.synthetic.main.activity_clean_up.*
import kotlinx.android.synthetic.main.fragment_head_result.view.*

import pub.devrel.easypermissions.EasyPermissions

/**
 * Registers itself as the GDT native express ad listener, so onADLoaded and the other callbacks
 * below receive the results of nativeExpressAD.loadAD.
 */
class CleanUpActivity : BaseActivity(),NativeExpressAD.NativeExpressADListener {

    companion object {
        private var EXTRA_TOTAL = "extra_detal"

        /**
         * Only totalSize is put here, under EXTRA_TOTAL. onCreate reads the category sizes under
         * other keys, and those read as 0f when they are absent.
         */
        fun start(context: Context,totalSize:String) {
            val intent1 = Intent(context, CleanUpActivity::class.java)
            intent1.putExtra(EXTRA_TOTAL,totalSize)
            context.startActivity(intent1)
        }

    }
    /**
     * True while a download reports progress below 100. While it is true, the install button shows
     * a toast instead of starting another download.
     */
    var  loadApk = false
    private var mTTAdNative: TTAdNative? = null
    private var nativeExpressAD :NativeExpressAD? = null
    var service:UpdateIntentService? = null
    /**
     * Holds the result of bindService, and onDestroy unbinds only when it is true.
     */
    private var bound = false
    private  val mGson: Gson by lazy { Gson() }
    private val pkg = "com.misaren.cleaner"
    private val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Paging cursor: the rowkey of the last post received, or empty for the first page.
     */
    private var mRowkey = ""
    private val pullToRefreshAdapter: PullToRefreshAdapter by lazy { PullToRefreshAdapter(ArrayList()) }
    /**
     * Number of GDT ads requested per load. The insertion code places at most two of them.
     */
    private var num:Int = 2
    var tv_install:TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean_up)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Both ad clients are created up front, because getPosts picks one of them on each call.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(applicationContext)
        nativeExpressAD = NativeExpressAD(this,ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID",
            "YOUR_GDT_POS_ID", this)
        // Video ads autoplay muted, and only on Wi-Fi.
        val videoOption = VideoOption.Builder()
            .setAutoPlayPolicy( VideoOption.AutoPlayPolicy.WIFI)
            .setAutoPlayMuted(true)
            .build()
        nativeExpressAD?.setVideoOption(videoOption)
        // These localized names are both the intent extra keys and the row labels, so a sender
        // must use the same strings.
        val running_app = resources.getString(R.string.running_app)
        val log = resources.getString(R.string.log)
        val temp_file = resources.getString(R.string.temp_file)
        val unuseful_apk = resources.getString(R.string.unuseful_apk)
        val big_file = resources.getString(R.string.big_file)
        do_junk_clean.setOnClickListener { finish() }
        do_depth_clean.setOnClickListener { GuideActivity.start(this) }
        rv_info_flow.layoutManager = LinearLayoutManager(this)
        rv_info_flow.adapter = pullToRefreshAdapter
        val mHeadResult =  layoutInflater.inflate(R.layout.fragment_head_result, null)
        tv_install =  mHeadResult.tv_install_onine
        val tv_result = mHeadResult.tv_result
        val  mIvRight = mHeadResult.iv_right
        val mTvRam = mHeadResult.tv_ram
        val mTvLog = mHeadResult.tv_log
        val mTvTemp = mHeadResult.tv_temp
        val mTvApk = mHeadResult.tv_apk
        val mTvBigFile = mHeadResult.tv_big_file
        // A missing extra gives 0f, which transitionFloat shows as the finished text instead of a
        // size.
        val mCleanSize = intent.getFloatExtra(running_app,0f)
        val log_size = intent.getFloatExtra(log,0f)
        val temp_file_size = intent.getFloatExtra(temp_file,0f)
        val unuseful_apk_size = intent.getFloatExtra(unuseful_apk,0f)
        val big_file_size = intent.getFloatExtra(big_file,0f)
        setStateColor(resources.getColor(R.color.colorPrimary))
        tv_result.text = "清理完成"
        ScanManager.getInstance().cleanData()
        mTvRam.text = transitionFloat(running_app,mCleanSize)
        mTvLog.text = transitionFloat(log,log_size)
        mTvTemp.text = transitionFloat(temp_file,temp_file_size)
        mTvApk.text = transitionFloat(unuseful_apk,unuseful_apk_size)
        mTvBigFile.text = transitionFloat(big_file,big_file_size)
        // When the package is installed, the click launches it. A null launch intent falls back to
        // the same download path that is used when the package is missing.
        if(checkAppInstalled(this,pkg)) {
            tv_install?.text = "深度清理"
            tv_install?.setOnClickListener {

                val intent = packageManager.getLaunchIntentForPackage(pkg)
                if (null == intent){
                    if(loadApk) {
                        Toast.makeText(this,"正在准备中……",Toast.LENGTH_SHORT).show()
                    }else{
                        downloadInstTask()
                    }
                }else{
                    startActivity(intent)
                }
            }
        }else{
            tv_install?.text = "深度清理"
            tv_install?.setOnClickListener {
                if(loadApk) {
                    Toast.makeText(this,"正在准备中……",Toast.LENGTH_SHORT).show()
                }else{
                    downloadInstTask()
                }
            }
        }
        // The result card is a header of the feed adapter, so it scrolls away with the posts.
        pullToRefreshAdapter.addHeaderView(mHeadResult)
        pullToRefreshAdapter.setLoadMoreView(CustomLoadMoreView())
        // Load-more reuses getPosts, which continues from the current mRowkey.
        pullToRefreshAdapter.setOnLoadMoreListener({
            getPosts()
        }, rv_info_flow)
        // Scrolling down shows the cv button and reaching the top hides it again.
        rv_info_flow.setmListener(object : ScrollRecyclerView.OnScrollListener {
            override fun onScrolledToBottom() {
                Log.e(TAG, "内容往到底onScrolledToBottom")
            }

            override fun onScrolledToTop() {
                cv.visibility = View.GONE
                Log.e(TAG, " 内容到顶 了 onScrolledToTop")
            }

            override fun onScrolledUp() {
                Log.e(TAG, " 内容往上 onScrolledUp")
            }

            override fun onScrolledDown() {
                Log.e(TAG, "内容往下  onScrolledDown")
                cv.visibility = View.VISIBLE
            }
        })
        cv.setOnClickListener {
            // An empty cursor asks for the first page again, which then replaces the current list.
            mRowkey = ""
            rv_info_flow.smoothScrollToPosition(0)
            getPosts()
        }
        // Loads the first page, since mRowkey is still empty here.
        getPosts()
    }

    /**
     * A size of zero or less shows the finished text; otherwise one decimal is kept. For example,
     * 12.36 gives desc followed by "已清理:  12.4 MB  ".
     */
    private fun transitionFloat(desc:String,score:Float):String{
        return if(score <= 0){
            desc + "优化完成"
        }else {
            val format = String.format("%.1f", score)
            desc + "已清理:  " + format + " MB  "
        }
    }

    private fun setStateColor(color:Int) {
        StatusBarUtil.setColorNoTranslucent(this, color)
        toolbar.setBackgroundColor(color)
    }

    private fun getPosts() {
        /**
         * 获取头条的资源数据
         */
        try {
            // Captured before the request, because the flatMap below overwrites mRowkey before the
            // list is built.
            val firstPage = mRowkey.isEmpty()
            // The last post's rowkey becomes the next cursor. An empty page makes that lookup
            // throw, which reaches the error consumer and marks the load-more as failed.
            val subscribe = PostsRepository.getThirdPartyPost8("toutiao",mRowkey)
                .flatMap { itemBean ->
                    /**
                     * 使用RX操作符 获取最后一条数据
                     */
                    mRowkey = itemBean.posts[itemBean.posts.size - 1].rowkey!!
                    // New posts are appended to the adapter's own list, and that same list is
                    // handed back to setNewData. The first page starts the list afresh.
                    val thirdPartyBeans = pullToRefreshAdapter.data
                    if (firstPage) thirdPartyBeans.clear()
                    thirdPartyBeans.addAll(itemBean.posts!!)
                    // The second flatMap below passes this list on unchanged.
                    Observable.just(thirdPartyBeans)

                }.flatMap { postsBeans ->
                    /**
                     * 使用RX操作符 将数据发送至下游
                     */
                    Observable.just(postsBeans)
                }.subscribe(object : Consumer<List<MultiItemEntity>> {
                    @Throws(Exception::class)
                    override fun accept(postsBeans: List<MultiItemEntity>) {
                        // setNewData gets the adapter's own grown list, so the view shows every
                        // page loaded so far.
                        pullToRefreshAdapter.setNewData(postsBeans)
                    }
                }, Consumer { throwable ->
                    pullToRefreshAdapter.loadMoreFail()
                    LogHelper.e(TAG, throwable)
                })
            addDisposable(subscribe)
        }catch (e:Exception){
            e.printStackTrace()
        }
        //随机展示头条或广点通广告
        when (Random().nextInt(2)) {
            // Random().nextInt(2) yields 0 or 1 with equal chance, so each call requests ads from
            // one SDK only.
            0 -> {
                nativeExpressAD?.loadAD(num)
            }
            1 -> {
                // adSlot asks for two 640x320 feed ads. Errors are ignored, so in that case no ads
                // are inserted.
                mTTAdNative?.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
                    override fun onError(code: Int, message: String) {

                    }
                    override fun onFeedAdLoad(p0: MutableList<TTFeedAd>?) {
                        // When no ads arrive, the list is left as it is.
                        if (p0==null) {
                            return
                        }
                        if (p0.isEmpty()) {
                            return
                        }
                        /**
                         * 头条广告
                         */
                        if(pullToRefreshAdapter.data.isNotEmpty() && pullToRefreshAdapter.data.size > 7) {
                            // Ads go in only when the list holds at least eight items, and the
                            // type of the first item chooses where they go.
                            val multiItemEntity = pullToRefreshAdapter.data.get(0)
                            val itemType = multiItemEntity.itemType
                            if (itemType == 4 || itemType == 5 || itemType == 6 || itemType == 7) {
                                // The bounds move as items are added. With 10 items, the first ad
                                // goes to index 9, just before the last post. The size is then 11,
                                // so i = 6 matches size - 5 and the second ad lands at index 6;
                                // after that no later i can match.
                                for (i in pullToRefreshAdapter.data.size downTo 0) {
                                    if (i == pullToRefreshAdapter.data.size - 1) {
                                        pullToRefreshAdapter.data.add(i, ADBean(p0[0]))
                                    } else if (i == pullToRefreshAdapter.data.size - 5 && p0.size>= 2) {
                                        pullToRefreshAdapter.data.add(i, ADBean(p0[1]))
                                    }
                                }
                            } else {
                                // With 10 items, the first ad goes to index 0, making 11 items.
                                // The loop then meets i = 7 = size - 4, and the second ad lands
                                // there, making 12.
                                pullToRefreshAdapter.data.add(0, ADBean(p0[0]))
                                for (i in pullToRefreshAdapter.data.size downTo 0) {
                                    if (i == pullToRefreshAdapter.data.size - 4 && p0.size >= 2) {
                                        pullToRefreshAdapter.data.add(i, ADBean(p0[1]))
                                    }
                                }
                            }
                            // A full refresh is needed because inserts shift the adapter
                            // positions.
                            pullToRefreshAdapter.notifyDataSetChanged()
                        }
                    }


                })
            }
        }
    }

    override fun onADClicked(p0: NativeExpressADView?) {

    }

    override fun onADCloseOverlay(p0: NativeExpressADView?) {
    }
    override fun onADClosed(p0: NativeExpressADView?) {
    }
    override fun onADExposure(p0: NativeExpressADView?) {
    }
    override fun onADLeftApplication(p0: NativeExpressADView?) {
    }
    /**
     * Applies the same insertion rules as the Toutiao feed callback in getPosts, wrapping the
     * loaded ad views in ADBean.
     */
    override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
        if (list==null) {
            return
        }
        if (list.isEmpty()) {
            return
        }
        // Fewer than eight items means the loaded ads are dropped and not kept for later.
        if(pullToRefreshAdapter.data.isNotEmpty() && pullToRefreshAdapter.data.size > 7) {
            val multiItemEntity = pullToRefreshAdapter.data.get(0)
            val itemType = multiItemEntity.itemType
            if (itemType == 4 || itemType == 5 || itemType == 6 || itemType == 7) {
                for (i in pullToRefreshAdapter.data.size downTo 0) {
                    if (i == pullToRefreshAdapter.data.size - 1) {
                        pullToRefreshAdapter.data.add(i, ADBean(list[0]))
                    } else if (i == pullToRefreshAdapter.data.size - 5 && list.size>= 2) {
                        pullToRefreshAdapter.data.add(i, ADBean(list[1]))
                    }
                }
            } else {
                pullToRefreshAdapter.data.add(0, ADBean(list[0]))
                for (i in pullToRefreshAdapter.data.size downTo 0) {
                    if (i == pullToRefreshAdapter.data.size - 4 && list.size >= 2) {
                        pullToRefreshAdapter.data.add(i, ADBean(list[1]))
                    }
                }
            }
            pullToRefreshAdapter.notifyDataSetChanged()
        }
    }

    override fun onADOpenOverlay(p0: NativeExpressADView?) {
    }
    override fun onNoAD(p0: AdError?) {
    }

    override fun onRenderFail(p0: NativeExpressADView?) {
    }

    override fun onRenderSuccess(p0: NativeExpressADView?) {
    }
    /**
     * 头条信息流广告位配置
     */
    private val adSlot: AdSlot = AdSlot.Builder()
        .setCodeId("YOUR_TT_CODE_ID")
        .setSupportDeepLink(true)
        .setImageAcceptedSize(640, 320)
        .setAdCount(2)
        .build()

    /**
     * The download runs only when both storage permissions are already granted.
     */
    fun  downloadInstTask(){
        if (EasyPermissions.hasPermissions(this,*perms)) {
            val intent1 = Intent(this, UpdateIntentService::class.java)
            intent1.setAction("com.misaren.explorer.action.UPDATE")
            intent1.putExtra("appName","cleaner.apk")
            intent1.putExtra("downUrl",Constants.CLEANER_APK_URL)
            // Binding supplies the progress callback, while startService delivers this intent and
            // its extras to the service.
            bound = applicationContext.bindService(intent1,myServiceConnection,Context.BIND_AUTO_CREATE)
            startService(intent1)
        }else{
            try {
                // When a permission is missing, nothing is downloaded in this call; the request
                // uses code 123.
                EasyPermissions.requestPermissions(this, "请允许权限", 123, *perms);
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
    /**
     * Created with the activity, so downloadInstTask and onDestroy use the same connection object.
     */
    private val myServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
            // Assumes the binder comes from UpdateIntentService, which exposes the service through
            // ProgressUpdateBinder.
            val myBinder = iBinder as UpdateIntentService.ProgressUpdateBinder
            this@CleanUpActivity.service = myBinder.service
            //监听进度
            service?.setProgressUpdateClick(object: UpdateIntentService.ProgressUpdateClick {
                override fun onProgressUpdateClick(progress: Int) {
                    // Exactly 100 ends the busy state and restores the button text; any other
                    // value keeps loadApk true.
                    if(progress == 100){
                        loadApk = false
                        tv_install?.let {
                            it.text = "深度清理"
                        }
                    }else{
                        loadApk = true
                        tv_install?.let {
                            it.text = "正在准备"
                        }
                    }

                }
            })

        }
        override fun onServiceDisconnected(name: ComponentName) {

        }
    }
    /**
     * Back always opens MainActivity and finishes this screen, consuming the key; other keys go to
     * the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
    /**
     * The toolbar up button behaves like back and returns to MainActivity.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        try {
            // The connection was bound on the application context, so it is unbound there, also
            // when it has not connected yet.
            if(bound){
                applicationContext.unbindService(myServiceConnection)
            }
        }catch (e:Exception){
            Log.e("GuideActivity","解绑服务错误")
        }
        super.onDestroy()
    }
}
