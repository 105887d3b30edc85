/*
 * Runs a device scan on an IO coroutine in fixed stages and posts each stage's result on a
 * LiveEventBus channel: the install check, which also sets score, then per-package RAM use, then
 * storage info, then a depth-limited walk of external storage. The walk sorts files into APK, log,
 * temp and big-file groups. scanState records the last stage reached, so startScan resumes there
 * and re-posts cached results for the stages before it. cleanData or reSetState sends it back to a
 * full scan. isRunning is shared between the walk, which polls it, and stopScan, which clears it.
 */
package com.misaren.explorer.cleaner.scan

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Debug
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.misaren.explorer.MainApp
import com.misaren.explorer.cleaner.bean.JunkInfo
import com.misaren.explorer.cleaner.preview.MimeTypes
import com.misaren.explorer.cleaner.process.AndroidAppProcess
import com.misaren.explorer.cleaner.process.AndroidProcesses
import com.misaren.explorer.event.LiveEventBus
import com.misaren.explorer.utils.FileUtil
import com.misaren.explorer.utils.Preference
import com.misaren.explorer.utils.StorageUtil
import com.misaren.explorer.utils.app.AppUtils
import com.misaren.explorer.utils.UpdateUtils.checkAppInstalled
import java.io.File
import java.text.SimpleDateFormat
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScanManager private constructor() {

    /**
     * Polled by travelPath before each entry. It is cleared by stopScan and by the end of every
     * scan, and set again by scanFile, cleanData and reSetState.
     */
    var isRunning = true
    /**
     * Set in the finally block of each scan, so it becomes true even when a stage throws.
     */
    var isFinish = false
    var isClean = false
    /**
     * Resume point read by doInBackground. 0 and 6 run every stage, 1 and 2 start at RAM, 3 at
     * storage, 4 at the file walk, and 5 only re-posts cached results. scanRam sets 3, scanRom
     * sets 4, and scanFile sets 5 when the walk was not stopped.
     */
    var scanState = 0
    /**
     * Starts below 10, and the setter only runs on assignment, so the first scanInstall on a full
     * scan always rolls a new value.
     */
    var score = 10
        set(value) {
            // Clamps every assignment and posts the result on "scan_score". Anything under 10
            // becomes 18, while 10 to 17 pass unchanged. The cap is 100 when com.misaren.cleaner is
            // installed and 90 otherwise. For example, 5 becomes 18, and 95 becomes 90 without
            // that package.
            field = if (checkAppInstalled(MainApp.getInstance(), "com.misaren.cleaner")) {
                when {
                    value > 100 -> {
                        100
                    }

                    value < 10 -> {
                        18
                    }

                    else -> {
                        value
                    }
                }
            } else {
                when {
                    value > 90 -> {
                        90
                    }

                    value < 10 -> {
                        18
                    }

                    else -> {
                        value
                    }
                }
            }
            LiveEventBus.get().with("scan_score", Int::class.java).postValue(field)
        }
    /**
     * Cached install result, re-posted on "scan_install" when a resumed scan skips scanInstall.
     */
    private var checkAppInstalled = false

    private var mCurrentTime: Long = 0//当前时间

    private var item: ClipData.Item? = null

    private var mUsageStatsManager: UsageStatsManager? = null

    /**
     * Maximum directory depth. The root is level 0 and subdirectories are entered only while level
     * < 5, so files as deep as level 5 are listed and folders at level 5 are not opened.
     */
    private var SCAN_LEVEL = 5

    private var sdCardInfo: StorageUtil.SDCardInfo? = null

    private var mIsOverTime = true

    /**
     * Group nodes that collect matching files as children and keep a running total size. cleanList
     * replaces them before each walk.
     */
    private var mApkInfo = JunkInfo()
    private var mLogInfo = JunkInfo()
    private var mTempInfo = JunkInfo()
    private var mBigFileInfo = JunkInfo()

    private val timeFormat = "yyyy-MM-dd HH:mm:ss"
    /**
     * Persisted through the Preference delegate and overwritten with the current time at the end
     * of each scan.
     */
    private var lastScan: Long by Preference("lastScan", 1557749760761L)
    private val formatter by lazy { SimpleDateFormat(timeFormat) }

    /**
     * Filled only by scanRam, which appends. It is re-posted unchanged when a scan resumes at
     * state 3 or later.
     */
    private val mRamDatas by lazy { mutableListOf<AppRamInfo>() }

    /**
     * Each list holds at most one entry, its group node, and only when that group's total size is
     * above zero.
     */
    private val mApkList = mutableListOf<JunkInfo>()
    private val mLogList = mutableListOf<JunkInfo>()
    private val mTempList = mutableListOf<JunkInfo>()
    private val mBigFileList = mutableListOf<JunkInfo>()

    companion object {
        const val TAG = "ScanManager"

        // The default lazy on the holder object creates the single instance once, under its own
        // lock, on first use.
        fun getInstance(): ScanManager = InnerClass.Instance
    }

    private object InnerClass {
        val Instance: ScanManager by lazy {
            ScanManager()
        }

    }

    /**
     * Depth-first walk. Each file lands in the first matching category, in the order APK, log,
     * temp, big. A large APK therefore counts only as an APK.
     */
    private suspend fun travelPath(root: File?, level: Int) {
        if (root != null && root.exists()) {
            if (level > SCAN_LEVEL) return
            // An unreadable or non-directory entry yields null from listFiles and ends this level
            // quietly.
            val files = root.listFiles() ?: return
            for (file in files) {
                // Returns from this level only. Each caller's loop checks the same flag before its
                // next entry, so the whole recursion unwinds.
                if (!isRunning) {
                    return
                }

                if (file.isFile) {
                    var junkInfo: JunkInfo? = null
                    when {
                        MimeTypes.isApk(file) -> {

                            try {
                                // If building the entry throws, junkInfo stays null, so the file
                                // gets no check flag and no progress post.
                                val info = getJunkInfo(file)
                                junkInfo = info
                                mApkInfo.children.add(info)
                                mApkInfo.setSize(mApkInfo.size + info.size)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // The archive is read again for its package data. A null result or an
                            // empty package name leaves the default checked state from
                            // getJunkInfo.
                            val apkInfo = FileUtil.getApkInfo(file.absolutePath)
                            if (apkInfo != null) {
                                if (!TextUtils.isEmpty(apkInfo.packageName)) {
                                    // Each APK is checked for cleaning only when an equal or newer version is installed.
                                    junkInfo?.isCheck(
                                        compareToInstall(
                                            versionCode = apkInfo.versionCode,
                                            packageName = apkInfo.packageName
                                        )
                                    )
                                }
                            }

                        }
                        MimeTypes.isLog(file) -> {
                            try {
                                val info = getJunkInfo(file)
                                junkInfo = info
                                mLogInfo.children.add(info)
                                mLogInfo.setSize(mLogInfo.size + info.size)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        MimeTypes.isTempFile(file) -> {
                            try {
                                val info = getJunkInfo(file)
                                junkInfo = info
                                mTempInfo.children.add(info)
                                mTempInfo.setSize(mTempInfo.size + info.size)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        MimeTypes.isBigFile(file) -> {
                            try {
                                val info = getJunkInfo(file)
                                junkInfo = info
                                // Unlike the other groups, big files start unchecked, so they are
                                // only cleaned when selected by hand.
                                info.isCheck(false)
                                mBigFileInfo.children.add(info)
                                mBigFileInfo.setSize(mBigFileInfo.size + info.size)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        else -> {

                        }
                    }
                    val name = junkInfo?.name
                    if (name != null) {
                        // Switches to the main thread for every found file and posts its name as
                        // scan progress.
                        withContext(Dispatchers.Main) {
                            LiveEventBus.get().with("scan_running", String::class.java)
                                .postValue(name)
                        }
                    }

                } else {
                    if (level < SCAN_LEVEL) {
                        travelPath(file, level + 1)
                    }
                }

            }
        }
    }

    /**
     * Every entry starts visible and checked, with its size taken from File.length().
     */
    private fun getJunkInfo(file: File): JunkInfo {
        val info = JunkInfo()
        info.setSize(file.length()).setName(file.name).setChild(false).setPath(file.absolutePath)
            .setVisible(true).isCheck(true)
        return info
    }

    /**
     * 开始搜索
     */
    @Synchronized
    private fun doInBackground() {
        CoroutineScope(Dispatchers.IO).launch {
            delay(30000)
            if (mIsOverTime) {
            }
        }
        // Runs the stages for the current scanState one after another. The @Synchronized lock
        // covers only the launch, not this coroutine's run.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.e(TAG, "开始扫描 $scanState")
                // The true/false pair brackets the stages. False is posted only when they return
                // normally; an exception skips it and goes straight to finally.
                LiveEventBus.get().with("scan_state", Boolean::class.java).postValue(true)

                // After a completed scan scanState is 5, so calling startScan again just re-posts
                // cached data. For example, a walk stopped by stopScan leaves 4, and the next
                // startScan re-posts install, RAM and storage, then walks again.
                when (scanState) {
                    0, 6 -> {
                        scanInstall()
                        scanRam()
                        scanRom()
                        scanFile()
                    }
                    // States 1 and 2 skip scanInstall, so score is not rolled again and the cached
                    // install flag is posted instead.
                    1 -> {
                        LiveEventBus.get().with("scan_install", Boolean::class.java)
                            .postValue(checkAppInstalled)
                        scanRam()
                        scanRom()
                        scanFile()
                    }

                    2 -> {
                        LiveEventBus.get().with("scan_install", Boolean::class.java)
                            .postValue(checkAppInstalled)
                        scanRam()
                        scanRom()
                        scanFile()
                    }
                    3 -> {
                        LiveEventBus.get().with("scan_install", Boolean::class.java)
                            .postValue(checkAppInstalled)

                        // Reuses the mRamDatas gathered by an earlier run rather than measuring
                        // again.
                        LiveEventBus.get().with("scan_ram", MutableList::class.java)
                            .postValue(mRamDatas)
                        scanRom()
                        scanFile()
                    }
                    4 -> {
                        LiveEventBus.get().with("scan_install", Boolean::class.java)
                            .postValue(checkAppInstalled)

                        LiveEventBus.get().with("scan_ram", MutableList::class.java)
                            .postValue(mRamDatas)
                        LiveEventBus.get().with("scan_rom", StorageUtil.SDCardInfo::class.java).postValue(sdCardInfo)
                        scanFile()
                    }

                    5 -> {
                        LiveEventBus.get().with("scan_install", Boolean::class.java)
                            .postValue(checkAppInstalled)

                        LiveEventBus.get().with("scan_ram", MutableList::class.java)
                            .postValue(mRamDatas)
                        LiveEventBus.get().with("scan_rom", StorageUtil.SDCardInfo::class.java).postValue(sdCardInfo)
                        LiveEventBus.get().with("scan_apk", MutableList::class.java)
                            .postValue(mApkList)
                        LiveEventBus.get().with("scan_log", MutableList::class.java)
                            .postValue(mLogList)
                        LiveEventBus.get().with("scan_temp", MutableList::class.java)
                            .postValue(mTempList)
                        LiveEventBus.get().with("scan_big", MutableList::class.java)
                            .postValue(mBigFileList)
                    }
                }
                LiveEventBus.get().with("scan_state", Boolean::class.java).postValue(false)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Always reached, so a failed scan still counts as finished, stops the walk flag
                // and updates lastScan.
                isFinish = true
                isRunning = false
                mIsOverTime = false
                lastScan = System.currentTimeMillis()
            }
        }
    }

    private suspend fun cleanList() {
        withContext(Dispatchers.Main) {
            // A new walk starts from empty groups, so files of an earlier scan are not shown or counted again.
            mApkInfo = JunkInfo()
            mLogInfo = JunkInfo()
            mTempInfo = JunkInfo()
            mBigFileInfo = JunkInfo()
            mApkList.clear()
            mTempList.clear()
            mLogList.clear()
            mBigFileList.clear()
        }
    }

    /**
     * 扫描文件
     */
    private suspend fun scanFile() {
        // Must run before the walk, since travelPath adds into the current group nodes.
        cleanList()

        delay(50)
        val file = Environment.getExternalStorageDirectory()
        if (file != null) {
            // Sets again the flag that travelPath polls, so a stopScan issued during the walk ends
            // it.
            isRunning = true
            travelPath(file, 0)
        }

        // A group is listed only when its total size is above zero. A category with no files, or
        // only empty files, is posted as an empty list.
        if (mApkInfo.size > 0) {
            if (mApkInfo.children.isNotEmpty()) {
                // Sorting and then reversing inverts JunkInfo's own ordering of the children.
                mApkInfo.children.sort()
                mApkInfo.children.reverse()
            }
            mApkList.add(mApkInfo)
        }
        LiveEventBus.get().with("scan_apk", MutableList::class.java)
            .postValue(mApkList)

        if (mLogInfo.size > 0) {
            if (mLogInfo.children.isNotEmpty()) {
                mLogInfo.children.sort()
                mLogInfo.children.reverse()
            }
            mLogList.add(mLogInfo)
        }

        LiveEventBus.get().with("scan_log", MutableList::class.java)
            .postValue(mLogList)

        if (mTempInfo.size > 0) {
            if (mTempInfo.children.isNotEmpty()) {
                mTempInfo.children.sort()
                mTempInfo.children.reverse()
            }
            mTempList.add(mTempInfo)
        }
        LiveEventBus.get().with("scan_temp", MutableList::class.java)
            .postValue(mTempList)

        if (mBigFileInfo.size > 0) {
            if (mBigFileInfo.children.isNotEmpty()) {
                mBigFileInfo.children.sort()
                mBigFileInfo.children.reverse()
            }
            mBigFileList.add(mBigFileInfo)
        }

        // Set before the last list is posted, so a listener on "scan_big" already sees the file
        // stage as done. A walk ended by stopScan is not a finished stage, so the next scan walks again.
        if (isRunning) scanState = 5
        LiveEventBus.get().with("scan_big", MutableList::class.java)
            .postValue(mBigFileList)

        // Assigning the same value runs the setter again, which clamps the score and posts it on
        // "scan_score".
        score = score + 0
    }

    private suspend fun scanRom() {
        try {
            delay(50)
            // On failure sdCardInfo keeps its previous value, which is null on the first scan.
            // State 4 is posted either way.
            sdCardInfo = StorageUtil.getSDCardInfo(MainApp.getInstance())
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }

        scanState = 4
        LiveEventBus.get().with("scan_rom", StorageUtil.SDCardInfo::class.java).postValue(sdCardInfo)
    }

    private suspend fun scanRam() {
        delay(50)
        var appProcessInfoList = AndroidProcesses.getRunningAppProcesses()
        if (appProcessInfoList.isEmpty()) {
            Log.e(TAG, "size  == 0 内存为空 ")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUsageStatsManager = MainApp.getInstance().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                mCurrentTime = System.currentTimeMillis()
                // The query window is mCurrentTime - 10 * 1000 to mCurrentTime, that is, the last
                // ten seconds of usage stats.
                val mUsageStatsList = mUsageStatsManager?.queryUsageStats(UsageStatsManager.INTERVAL_BEST, mCurrentTime - 10 * 1000, mCurrentTime)
                if (mUsageStatsList != null) {
                    for (usageStats in mUsageStatsList) {
                        val pkgName = usageStats.packageName
                        try {
                            MainApp.getInstance().packageManager.getApplicationInfo(pkgName, 0)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } else if (appProcessInfoList.size == 1) {
            if (appProcessInfoList[0].packageName == "com.misaren.explorer") {
                Log.e(TAG, "size  == 1  ")

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUsageStatsManager = MainApp.getInstance().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                    mCurrentTime = System.currentTimeMillis()
                    val mUsageStatsList = mUsageStatsManager?.queryUsageStats(UsageStatsManager.INTERVAL_BEST, mCurrentTime - 10 * 1000, mCurrentTime)
                    if (mUsageStatsList != null) {
                        for (usageStats in mUsageStatsList) {
                            val pkgName = usageStats.packageName
                            try {
                                MainApp.getInstance().packageManager.getApplicationInfo(pkgName, 0)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }

        // Sorting by package name keeps the insertion-ordered map, and therefore mRamDatas, in
        // alphabetical package order.
        appProcessInfoList.sortWith(Comparator { o1: AndroidAppProcess, o2: AndroidAppProcess -> o1.packageName.compareTo(o2.packageName) })
        // 按包名合并进程
        val mapApps = mutableMapOf<String, ArrayList<AndroidAppProcess>>()
        for (androidAppProcess in appProcessInfoList) {
            // System apps and this app itself are left out. Processes of one package are grouped
            // into a single entry.
            // A process whose package is unknown to the package manager is skipped, not left to end the scan.
            val packageInfo = try { androidAppProcess.getPackageInfo(MainApp.getInstance(), 0) } catch (e: PackageManager.NameNotFoundException) { continue }
            if (!AppUtils.isSystemApp(packageInfo.applicationInfo)) {
                if (androidAppProcess.packageName != "com.misaren.explorer") {
                    if (mapApps.containsKey(androidAppProcess.packageName)) {
                        mapApps[androidAppProcess.packageName]?.add(androidAppProcess)
                    } else {
                        val list = arrayListOf<AndroidAppProcess>()
                        list.add(androidAppProcess)
                        mapApps[androidAppProcess.packageName] = list
                    }
                }
            }
        }

        // Memory is summed per package over all of its grouped processes.
        val mActivityManager = MainApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        mapApps.forEach { (packageName, list) ->
            var totalPss = 0L
            list.forEach {
                // One pid is passed, so the returned array has one element.
                val memoryInfo: Debug.MemoryInfo = mActivityManager.getProcessMemoryInfo(intArrayOf(it.pid))[0]
                // The sum is private dirty memory in kB, multiplied by 1024 to give bytes. For
                // example, processes of 30,000 kB and 10,000 kB give 40,960,000 bytes.
                totalPss += (memoryInfo.totalPrivateDirty * 1024).toLong()
            }
            Log.e(TAG, "  ram   $packageName   $list")
            val appName = AppUtils.getName(MainApp.getInstance(), list[0])
            // Bytes divided by 1024 twice give MB: the 40,960,000 bytes above become 39.0625. The
            // app name and icon come from the first process and the package.
            mRamDatas.add(AppRamInfo(appName, packageName, totalPss.toFloat() / 1024 / 1024, AppUtils.getIconByPkgname(MainApp.getInstance(), packageName), list))
        }

        // Set before the post, so a listener on "scan_ram" already sees the RAM stage as done.
        scanState = 3
        LiveEventBus.get().with("scan_ram", MutableList::class.java).postValue(mRamDatas)
    }

    private suspend fun scanClipboard() {
        withContext(Dispatchers.Main) {
            val clipboardManager: ClipboardManager = MainApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (clipboardManager.hasPrimaryClip()) {
                // Only the first clip item is kept. When there is no clip, item keeps whatever an
                // earlier call stored.
                val primaryClip = clipboardManager.primaryClip
                item = primaryClip!!.getItemAt(0)
            }

            scanState = 2
            LiveEventBus.get().with("scan_clipboard", ClipData.Item::class.java).postValue(item)
        }
    }

    /**
     * 扫描安装包
     */
    private suspend fun scanInstall() {
        delay(50)
        // The name resolves to the imported function, since the Boolean field cannot be called.
        // The result is cached in that field for resumed scans.
        checkAppInstalled = checkAppInstalled(MainApp.getInstance(), "com.misaren.cleaner")
        if (checkAppInstalled) {
            // A score is rolled only while below 20, so it is set once and then kept. nextInt(6)
            // gives 0 to 5, so the result is 85 to 90 when the package is installed and 75 to 80
            // when not. Both are within the setter's caps.
            if (score < 20) {
                score = 100 - (Random().nextInt(6) + 10)
            }
        } else if (score < 20) {
            score = 100 - (Random().nextInt(6) + 20)
        }

        LiveEventBus.get().with("scan_install", Boolean::class.java)
            .postValue(checkAppInstalled)
    }

    /**
     * 判断当前安装包与已安装的安装包 版本
     *
     * @param versionCode
     * @param packageName
     */
    private fun compareToInstall(versionCode: Int, packageName: String): Boolean {
        // Returns true when the archive's version is not newer than the installed one. For
        // example, archive 12 against installed 15 gives true. A package that is not installed
        // gives false.
        try {
            val packageInfo = MainApp.getInstance().packageManager.getPackageInfo(packageName, 0)
            return versionCode <= packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    /**
     * 重置扫描数据
     */
    @Synchronized
    fun cleanData() {
        // State 6 takes the same full path as 0, so the next startScan runs every stage again.
        scanState = 6
        isClean = true
        isFinish = false
        isRunning = true
        mRamDatas.clear()
        Log.e(TAG, "cleanData")
    }

    /**
     * Also forces a full rescan, and clears mRamDatas as cleanData does, since scanRam appends to it.
     */
    fun reSetState() {
        scanState = 0
        isClean = true
        isFinish = false
        isRunning = true
        mRamDatas.clear()
    }

    fun startScan() {
        // Results arrive only through the LiveEventBus channels; nothing is returned here.
        doInBackground()
    }

    fun stopScan() {
        Log.e(TAG, "stopScan")
        // Only the file walk checks this flag, between entries. The RAM and storage stages run to
        // their end, and the finally block still runs.
        isRunning = false
    }
}
