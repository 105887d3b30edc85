/*
 * Runs a one-tap junk scan and cleanup screen: for dealType 0 it builds seven groups in an
 * expandable list, starts ScanManager, and fills each group as LiveEventBus events arrive under
 * keys such as "scan_ram", "scan_log" and "scan_big". A "scan_state" event switches between the
 * scanning UI, where the radar runs and leaving goes through a stop-scan dialog, and the finished
 * UI. When the scan finishes, cleanData runs after one second for dealType 1, and otherwise waits
 * for the clean button. cleanData kills the listed background processes, deletes checked files and
 * records freed sizes per group in clean_map. It then raises the score and hands everything to
 * CleanUpActivity. The observers and cleanData share scanerAdapter, mRamList, clean_map, dealType
 * and easyEixt.
 */
package com.misaren.explorer.cleaner

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.support.annotation.ColorInt
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.misaren.explorer.R
import com.misaren.explorer.activity.MainActivity
import com.misaren.explorer.activity.base.BaseActivity
import com.misaren.explorer.cleaner.base.BaseViewHolder
import com.misaren.explorer.cleaner.bean.ExpandableGroupEntity
import com.misaren.explorer.cleaner.bean.JunkInfo
import com.misaren.explorer.cleaner.scan.AppRamInfo
import com.misaren.explorer.cleaner.scan.ScanManager
import com.misaren.explorer.cleaner.utils.StatusBarUtil
import com.misaren.explorer.event.LiveEventBus
import com.misaren.explorer.utils.FileUtil
import com.misaren.explorer.utils.Preference
import com.misaren.explorer.utils.StorageUtil
import com.misaren.explorer.utils.ToastUtils
import com.misaren.explorer.utils.app.AppUtils
import com.misaren.explorer.view.IOSMsgDialog
import kotlinx.android.synthetic.main.activity_scrolling.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.limuyang2.ldialog.LDialog
import top.limuyang2.ldialog.base.BaseLDialog
import top.limuyang2.ldialog.base.OnDialogDismissListener
import top.limuyang2.ldialog.base.ViewHandlerListener
import top.limuyang2.ldialog.base.ViewHolder
import top.limuyang2.ldialog.base.setText
import java.io.File
import java.text.SimpleDateFormat
import java.util.Random

class ScrollingActivity : BaseActivity() {

    /**
     * Created only in dealIntent when dealType is 0; every observer and cleanData check it for
     * null and do nothing while it is absent, and onDestroy sets it back to null.
     */
    internal var scanerAdapter: ExpandableAdapter? = null


    /**
     * When true, the back and menu keys and the home button leave normally; when false they show
     * iosMsgDialog instead. It is set false in onCreate and when a scan starts, and true once
     * scan_state reports the scan finished.
     */
    var easyEixt = true

    /**
     * These lazy titles act as group keys: each observer and cleanData finds its group by
     * comparing header with one of them, so the titles given to ExpandableGroupEntity in
     * dealIntent must be these same values.
     */
    private val scan_online_title: String by lazy { resources.getString(R.string.saft_online) }
    private val scan_ram_title: String by lazy { resources.getString(R.string.running_app) }
    private val scan_rom_title: String by lazy { resources.getString(R.string.scan_rom) }
    private val scan_log_title: String by lazy { resources.getString(R.string.log) }
    private val scan_m_apk_title: String by lazy { resources.getString(R.string.unuseful_apk) }
    private val scan_temp_file_title: String by lazy { resources.getString(R.string.temp_file) }
    private val scan_big_file_title: String by lazy { resources.getString(R.string.big_file) }
    /**
     * Read from the "dealType" extra, default 0. A value of 1 makes a finished scan clean by
     * itself, 2 keeps size extras out of the result intent, and the value is passed on as
     * "result_type".
     */
    internal var dealType: Int = 0

    /**
     * Replaced as a whole by each "scan_ram" event, so it holds only the latest list; cleanData
     * walks it to kill each package's background processes.
     */
    internal val mRamList: MutableList<AppRamInfo> = mutableListOf()

    /**
     * Maps a group header to the bytes freed for it, filled by cleanExDown; cleanData turns each
     * entry into an intent extra in megabytes.
     */
    internal val clean_map = LinkedHashMap<String, Float>()


    /**
     * Switches to the Main dispatcher because it changes views, starts an activity and finishes;
     * the scan_state handler calls it from an IO coroutine. Only the RAM group, the log, temp and
     * apk groups, and the big-file group are acted on; the online and ROM groups are left alone.
     */
    internal fun cleanData() {
        launch {
            withContext(Dispatchers.Main) {
                val intent = Intent(this@ScrollingActivity, CleanUpActivity::class.java)
                val adapter = scanerAdapter
                if (adapter != null) {
                    val datas = adapter.getDatas()
                    if (datas != null) {
                        for (clean_entity in datas) {
                            if (clean_entity?.header == scan_ram_title) {
                                //内存
                                var mem_size = 0f
                                // Sums sizes only for the log line below; this group adds no entry
                                // to clean_map.
                                for (appRamInfo in mRamList) {
                                    mem_size += appRamInfo.size
                                    AppUtils.killBackgroundProcesses(this@ScrollingActivity, appRamInfo.pkg)

                                }
                                Log.e(TAG, "发现内存  $mem_size")
                            } else if (clean_entity?.header == scan_log_title ||
                                    clean_entity?.header == scan_temp_file_title ||
                                    clean_entity?.header == scan_m_apk_title
                            ) {
                                // 日志文件  临时文件  无用安装包
                                if (clean_entity?.state == 3) {
                                    // State 3 is set by dealScanList only when a group received
                                    // children, so groups with nothing found are skipped.
                                    // cleanExDown deletes children one by one according to each
                                    // child's isCheck flag.
                                    cleanExDown(clean_entity, clean_entity.isSelcet)
                                }
                            } else if (clean_entity?.header == scan_big_file_title) {
                                //大文件
                                if (clean_entity?.state == 3) {
                                    // Deletes checked big files directly rather than through
                                    // cleanExDown, so their size never reaches clean_map and the
                                    // result screen gets no entry for this group.
                                    val childList = clean_entity.children
                                    for (info in childList) {
                                        if (info != null && info.isCheck) {
                                            Log.e(TAG, "delete big ${info.path}")
                                            // Built from the app's external cache folder plus the
                                            // Downloads folder name; a checked file at exactly
                                            // this path is skipped and kept.
                                            val explore = "${externalCacheDir.absolutePath}${File.separator}${Environment.DIRECTORY_DOWNLOADS}/explore.apk"

                                            if (info.path == explore) {
                                                continue
                                            }
                                            FileUtil.deleteTarget(info.path)
                                        }
                                    }
                                }
                            }
                        }

                    }
                }


                // With dealType 2 no size extras are sent. Otherwise each header becomes an extra
                // key with its value in megabytes; for example, 5242880 bytes arrives as 5.0.
                if (dealType != 2) {
                    for (clean_string in clean_map) {
                        intent.putExtra(clean_string.key, (clean_string.value / 1024 / 1024f))
                        Log.e(TAG, "clean mData " + clean_string.key + "    " + clean_string.value)
                    }

                }

                // Stored through the Preference delegate before ScanManager clears its data.
                last_claen_all_time = System.currentTimeMillis()
                ScanManager.getInstance().cleanData()
                // nextInt(3) yields 0 to 2, so the score rises by 2 to 4; for example, 78 becomes
                // 80, 81 or 82 before it is sent as "score".
                ScanManager.getInstance().score += (Random().nextInt(3) + 2)
                val score = ScanManager.getInstance().score
                intent.putExtra("result_type", dealType)
                intent.putExtra("score", score)
                // Finishing right after starting CleanUpActivity means pressing back there does
                // not return to this screen.
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }

    }

    /**
     * Adds up the sizes of checked children, deletes each checked path and stores the total under
     * the group header, replacing any earlier value for that header. For example, checked children
     * of 1 MB and 3 MB store 4194304f, and no checked child stores 0f.
     */
    internal fun cleanExDown(clean_entity: ExpandableGroupEntity, isClean: Boolean) {
        var clean_size = 0f
        val temlist = clean_entity.children
        for (appinfo in temlist) {
            if (appinfo != null && appinfo.isCheck) {
                Log.e(TAG, "delete file ${appinfo.path}")

                clean_size += appinfo.size
                FileUtil.deleteTarget(appinfo.path)

            }
        }
        clean_map.put(clean_entity.header, clean_size)

    }

    private val formatter: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }

    private var last_claen_ram_time by Preference("last_claen_ram_time", 0L)
    private var last_claen_all_time by Preference("last_claen_all_time", 0L)
    /**
     * The first-scan toast shows only while this persisted counter is 0; the increment after the
     * toast keeps it from showing again.
     */
    internal var first_scan_tips by Preference("first_scan_tips", 0)


    /**
     * Built lazily on first use, when the user tries to leave during a scan. The red button stops
     * ScanManager, opens MainActivity and finishes; the other button has an empty listener.
     * Outside taps do not cancel it, and the scan-finished handler dismisses it if it is still
     * showing.
     */
    internal val iosMsgDialog: IOSMsgDialog by lazy {

        IOSMsgDialog.init(getSupportFragmentManager())
                .setTitle("停止扫描")
                .setMessage("垃圾数据正在扫描中~确定要停止扫描吗？")
                .setAnimStyle(R.style.LDialogScaleAnimation)
                .setNegativeButton("停止扫描", View.OnClickListener {
                    ScanManager.getInstance().stopScan()
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()

                }, Color.RED)
                .setPositiveButton("继续扫描", View.OnClickListener { })

                .setDismissListener(object : OnDialogDismissListener() {
                    override fun onDismiss(dialog: DialogInterface) {
                    }
                })
                .setCancelableOutside(false)
    }


    private var memorySize = 0

    /**
     * Also sets RESULT_CANCELED with the score under "res", so a caller waiting for a result gets
     * the latest score. The bands are 90 and up for green, 80–89 and 70–79 for chocolate with
     * different tips, and below 70 for indianred. For example, 85 gives stateKeep in chocolate.
     */
    private fun setStateByScore(score: Int) {
        Log.e(TAG, "score $score")
        val intent = Intent()
        intent.putExtra("res", score)
        setResult(Activity.RESULT_CANCELED, intent)

        tv_score.text = score.toString()

        when {
            score >= 90 -> {
                tv_tips.text = resources.getString(R.string.stateGood)
                setStateColor(resources.getColor(R.color.green))

            }
            score >= 80 -> {
                tv_tips.text = resources.getString(R.string.stateKeep)
                setStateColor(resources.getColor(R.color.chocolate))
            }
            score >= 70 -> {
                tv_tips.text = resources.getString(R.string.stateNormal)
                setStateColor(resources.getColor(R.color.chocolate))
            }
            else -> {
                tv_tips.text = resources.getString(R.string.stateOptimize)
                setStateColor(resources.getColor(R.color.indianred))
            }
        }
    }

    /**
     * Set to true when the user taps through to the usage-access settings from permissionDialog.
     */
    internal var isRequestPermissions = false

    private val permissionDialog: LDialog by lazy {
        LDialog.init(supportFragmentManager)
                .setTag("centerTips")
                .setLayoutRes(R.layout.ldialog_center_tips)
                .setGravity(Gravity.CENTER)
                .setWidthScale(0.85f)
                .setKeepWidthScale(true)
                .setAnimStyle(R.style.LDialogScaleAnimation)
                .setViewHandlerListener(object : ViewHandlerListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseLDialog<*>) {
                        holder.setText(R.id.tv_title, "系统较新，需要开启权限")
                        holder.setText(R.id.tv_msg, "内存扫描，需要手动开启权限")
                        val btn = holder.getView<Button>(R.id.btn)
                        btn.text = "前往设置"
                        btn.setOnClickListener { v ->
                            isRequestPermissions = true
                            AppUtils.requestAppUsagePermission(this@ScrollingActivity)
                        }
                    }
                })
                .setDismissListener(object : OnDialogDismissListener() {
                    override fun onDismiss(dialog: DialogInterface) {
                        if (!AppUtils.checkAppUsagePermission(this@ScrollingActivity)) {
                            startActivity(Intent(this@ScrollingActivity, MainActivity::class.java))
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            finish()
                        }
                    }
                })
                .setCancelableOutside(false)
    }

    /**
     * Every observer is bound to this activity's lifecycle and registered before dealIntent calls
     * ScanManager.startScan, so they are in place when scan events begin.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scrolling)
        Log.e(TAG, "  oncreate     ! !")
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        easyEixt = false
        rv_result.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        LiveEventBus.get().with("scan_score", Int::class.java).observe(this, Observer { value ->
            value?.apply {
                this@ScrollingActivity.setStateByScore(this)

            }
        })

        // true sets the online group to state 1 and false to state 2; position 0 is that group's
        // index in the list built by dealIntent.
        LiveEventBus.get().with("scan_install", Boolean::class.java).observe(this, Observer { value ->
            value?.apply {
                val adapter = scanerAdapter
                if (adapter != null) {
                    for (data in adapter.getDatas()) {
                        if (data?.header == scan_online_title) {
                            if (this) {
                                data.setState(1)
                            } else {
                                data.setState(2)
                            }
                            adapter.notifyGroupChanged(0)
                        }
                    }
                }
            }
            return@Observer
        })


        // The list is cast to AppRamInfo without a check. The RAM group's state comes from
        // MemoryManager.getMemorySize: 80 and above gives state 2, 40 to 79 gives state 1, and
        // below 40 the state is left as it was. For example, 75 gives state 1. Position 1 matches
        // the group's index.
        LiveEventBus.get().with("scan_ram", MutableList::class.java).observe(this, Observer { a ->
            a?.apply {
                mRamList.clear()
                mRamList.addAll(a as MutableList<AppRamInfo>)
                val adapter = scanerAdapter
                if (adapter != null) {
                    for (data in adapter.getDatas()) {

                        if (data?.header == scan_ram_title) {

                            memorySize = MemoryManager.getMemorySize(this@ScrollingActivity)
                            when {
                                memorySize >= 90 -> {
                                    data.setState(2)
                                }
                                memorySize >= 85 -> {
                                    data.setState(2)
                                }
                                memorySize >= 80 -> {
                                    data.setState(2)
                                }
                                memorySize >= 70 -> {
                                    data.setState(1)
                                }
                                memorySize >= 60 -> {
                                    data.setState(1)
                                }
                                memorySize >= 50 -> {
                                    data.setState(1)
                                }
                                memorySize >= 40 -> {
                                    data.setState(1)
                                }
                            }

                            adapter.notifyGroupChanged(1)

                        }
                    }
                }
            }
        })

        // State 2 only when mPercent is above 90; exactly 90 or less gives state 1. Position 2
        // matches the ROM group's index.
        LiveEventBus.get().with("scan_rom", StorageUtil.SDCardInfo::class.java).observe(this, Observer { a ->
            a?.apply {
                val adapter = scanerAdapter
                if (adapter != null) {
                    for (data in adapter.getDatas()) {

                        if (data?.header == scan_rom_title) {

                            if (mPercent > 90) {
                                data.setState(2)
                            } else {
                                data.setState(1)
                            }

                            adapter.notifyGroupChanged(2)

                        }
                    }
                }
            }
        })
        // The four file groups share dealScanList. The number passed is each group's index in
        // dealIntent's list, used only for the refresh call.
        LiveEventBus.get().with("scan_apk", MutableList::class.java).observe(this, Observer { a ->
            dealScanList(a, scan_m_apk_title, 4)
        })
        LiveEventBus.get().with("scan_log", MutableList::class.java).observe(this, Observer { a ->
            dealScanList(a, scan_log_title, 3)
        })

        LiveEventBus.get().with("scan_temp", MutableList::class.java).observe(this, Observer { a ->
            dealScanList(a, scan_temp_file_title, 5)
        })
        LiveEventBus.get().with("scan_big", MutableList::class.java).observe(this, Observer { a ->
            dealScanList(a, scan_big_file_title, 6)
        })

        // true means a scan has started: every group returns to state 0, the clean button hides
        // and the radar runs. false means the scan has finished.
        LiveEventBus.get().with("scan_state", Boolean::class.java).observe(this, Observer { a ->
            a?.apply {
                if (this) {
                    easyEixt = false


//                    清空box   状态恢复原样
                    scanerAdapter?.getDatas()?.forEach {
                        it.setState(0)
                    }

                    btn_clean.visibility = View.GONE

                    radar.start()
                    radar.visibility = View.VISIBLE
                    tv_score.visibility = View.INVISIBLE
                    if (first_scan_tips == 0) {
                        ToastUtils.show("首次扫描，估计耗时1分钟")
                        first_scan_tips++
                    }
                } else {
                    // The finish branch changes several views and the dialog; any exception is
                    // only printed, and notifyDataChanged below still runs.
                    try {
                        easyEixt = true
                        radar.stop()
                        radar.visibility = View.INVISIBLE
                        tv_score.visibility = View.VISIBLE
                        val dialog = iosMsgDialog.dialog
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                        btn_clean.visibility = View.VISIBLE
                        // Waits one second on the IO dispatcher and then calls cleanData, which
                        // moves back to Main itself.
                        if (dealType == 1) {
                            btn_clean.text = "自动优化中"
                            launch {
                                withContext(Dispatchers.IO) {
                                    delay(1000)
                                    cleanData()
                                }
                            }
                        } else {
                            // Set each time a scan finishes, replacing the previous listener, so a
                            // tap runs cleanData once per click.
                            btn_clean.setOnClickListener { cleanData() }

                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                // Runs after both branches so every group is redrawn with its new state.
                scanerAdapter?.notifyDataChanged()

            }
        })
        // Writes progress text into tv_tips, which setStateByScore also writes; whichever event
        // arrives last stays on screen.
        LiveEventBus.get().with("scan_running", String::class.java).observe(this, Observer { a ->
            a?.apply {
                tv_tips.text = this
            }
        })
        dealIntent(intent)
    }

    /**
     * Only the first JunkInfo of the list is used. An empty list, or a first entry with no
     * children, gives state 1. Otherwise the group takes state 3, gains the children that
     * contains() does not already find, and shows the first entry's size in megabytes; for
     * example, 3145728 gives "3.0 MB". A null list does nothing, and any exception, including a
     * failed cast, shows a toast.
     */
    private fun dealScanList(a: MutableList<*>?, scan_title: String, localPosition: Int) {
        if (a != null) {
            try {
                val mData = a as MutableList<JunkInfo>
                val adapter = scanerAdapter
                if (adapter == null) return
                for (data in adapter.getDatas()) {

                    if (data?.header == scan_title) {
                        if (!mData.isEmpty()) {
                            if (mData[0] != null) {
                                if (mData[0].children.isEmpty()) {
                                    // 无列表数据
                                    data.setState(1)
                                } else {
                                    data.setState(3)
                                    for (info in mData[0].children) {
                                        if (data.children.contains(info)) {
                                            continue
                                        } else {
                                            data.children.add(info)
                                        }
                                    }

                                    val tip = java.lang.String.format("已发现 %.1f MB", mData[0].size / 1024 / 1024f)
                                    data.setRight_tip(tip)

                                }
                            }
                        } else {
                            data.setState(1)
                        }
                        adapter.notifyGroupChanged(localPosition)
                    }
                }
            } catch (ex: Exception) {
                Toast.makeText(this@ScrollingActivity, "扫描有误", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * During a scan easyEixt is false, so back and menu open the stop-scan dialog and the event is
     * consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK -> {
                if (easyEixt) {
                    return super.onKeyDown(keyCode, event)
                } else {
                    iosMsgDialog.show()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        dealIntent(intent)
    }

    /**
     * A null intent is ignored. Any other intent starts the radar, but only dealType 0 builds the
     * groups and starts a scan. Groups 0 to 6 here match the positions the observers refresh.
     */
    private fun dealIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        radar.start()
        dealType = intent.getIntExtra("dealType", 0)
        if (dealType == 0) {
            tv_title.text = "一键清理"

            val data = ArrayList<ExpandableGroupEntity>()
            data.add(ExpandableGroupEntity(0, scan_online_title, ArrayList(), false, 0))
            data.add(ExpandableGroupEntity(1, scan_ram_title, ArrayList(), false, 0))
            data.add(ExpandableGroupEntity(2, scan_rom_title, ArrayList(), false, 0))
            data.add(ExpandableGroupEntity(3, scan_log_title, ArrayList(), false, true, 0))
            data.add(ExpandableGroupEntity(4, scan_m_apk_title, ArrayList(), false, true, 0))
            data.add(ExpandableGroupEntity(5, scan_temp_file_title, ArrayList(), false, true, 0))
            data.add(ExpandableGroupEntity(6, scan_big_file_title, ArrayList(), false, 0))
            scanerAdapter = ExpandableAdapter(this, data)

            scanerAdapter?.apply {
                setOnHeaderClickListener(object : GroupedRecyclerViewAdapter.OnHeaderClickListener {
                    // Toggles the clicked group between expanded and collapsed.
                    override fun onHeaderClick(adapter: GroupedRecyclerViewAdapter?, holder: BaseViewHolder?, groupPosition: Int) {
                        val expandableAdapter = (adapter as ExpandableAdapter)
                        if (expandableAdapter.isExpand(groupPosition)) {
                            //当前分组打开状态，点击后关闭该分组
                            expandableAdapter.collapseGroup(groupPosition)
                        } else {
                            //当前分组关闭状态，点击后打开该分组
                            expandableAdapter.expandGroup(groupPosition)
                        }


                    }
                })
            }

            scanerAdapter?.setOnChildClickListener(object : GroupedRecyclerViewAdapter.OnChildClickListener {
                override fun onChildClick(adapter: GroupedRecyclerViewAdapter?, holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
                    Toast.makeText(this@ScrollingActivity, "子项：groupPosition = $groupPosition, childPosition = $childPosition", Toast.LENGTH_LONG).show()
                }
            })
            // Skips the refresh while RecyclerView is computing layout, since notifying during a
            // layout pass makes RecyclerView throw. A null childPosition refreshes the whole
            // group; otherwise only that child is refreshed.
            scanerAdapter?.setmOnItmeCheckBoxChangerListener(object : ExpandableAdapter.OnItmeCheckBoxChangerListener {
                override fun onSelectChange(isCheckAll: Boolean, localPosition: Int, childPosition: Int?) {
                    if (rv_result.isComputingLayout) {
                        return
                    }
                    if (childPosition == null) {
                        scanerAdapter?.notifyGroupChanged(localPosition)
                    } else {
                        scanerAdapter?.notifyChildChanged(localPosition, childPosition)
                    }

                }
            })

            rv_result.adapter = scanerAdapter


            // Called after the adapter is attached, so the first results find their groups in
            // place.
            ScanManager.getInstance().startScan()

        }

    }

    /**
     * The toolbar home button follows the same rule as the back key: leave for MainActivity when
     * easyEixt is true, otherwise show the stop-scan dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == android.R.id.home) {

            if (easyEixt) {
                startActivity(Intent(this, MainActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            } else {
                iosMsgDialog.show()

            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * The radar is stopped while the screen is hidden; onResume restarts it only if ScanManager
     * still reports a scan running.
     */
    override fun onPause() {
        radar.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (ScanManager.getInstance().isRunning) {
            radar.start()
        }
    }


    /**
     * Colours the status bar and the v_bg view alike, so the two stay matched.
     */
    private fun setStateColor(@ColorInt color: Int) {
        StatusBarUtil.setColorNoTranslucent(this, color)
        v_bg.setBackgroundColor(color)
    }

    /**
     * Stops any running scan before the adapter's data is removed and the adapter is dropped, so
     * the screen is not held after it closes.
     */
    override fun onDestroy() {
        ScanManager.getInstance().stopScan()
        scanerAdapter?.removeAll()
        scanerAdapter?.notifyDataRemoved()


        scanerAdapter = null
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        super.onDestroy()
    }
}
