package com.misaren.explorer.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log

object UpdateUtils {

    private val appMarkets = arrayListOf<String>()

    /**
     * The order of these adds is the order in which getInstallMarkets reports installed stores.
     */
    init {
        appMarkets.add("com.tencent.android.qqdownloader")  //应用宝
        appMarkets.add("com.qihoo.appstore")  // 360
        appMarkets.add("com.baidu.appsearch")  // 百度
        appMarkets.add("com.xiaomi.market")  // 小米
        appMarkets.add("com.huawei.appmarket") //  华为
        appMarkets.add("com.wandoujia.phoenix2") //   豌豆夹
        appMarkets.add("com.hiapk.marketpho")
        appMarkets.add("com.yingyonghui.market") //  应用汇
        appMarkets.add("com.tencent.qqpimsecure")  // 腾讯手机管家
        appMarkets.add("com.mappn.gfan")
        appMarkets.add("com.pp.assistant")
        appMarkets.add("com.oppo.market") // oppo 应用商店
        appMarkets.add("cn.goapk.market")  //  goapk 应用市场
        appMarkets.add("zte.com.market")  //  中兴应用市场
        appMarkets.add("com.yulong.android.coolmart")  //  酷派应用市场
        appMarkets.add("com.lenovo.leos.appstore")  //  联想应用市场
        appMarkets.add("com.coolapk.marketcool")  // 酷安
    }

    /**
     * 检测用户已安装的应用市场
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getInstallMarkets(context: Context): List<ApplicationInfo> {
        val markets = ArrayList<ApplicationInfo>()
        // Each candidate goes through checkAppInstalled, so the installed-package list is fetched
        // again for every entry.
        val it: MutableIterator<String> = appMarkets.iterator()
        while (it.hasNext()) {
            val pkg = it.next()
            if (checkAppInstalled(context, pkg)) {
                // This call can throw NameNotFoundException, as declared by @Throws, if the
                // package disappears after the check.
                val info = context.packageManager.getApplicationInfo(pkg, 0)
                markets.add(info)
            }
        }
        // This only logs the label, package name and icon id of each found store; the result does
        // not depend on it.
        for (info in markets) {
            Log.e("jh", " 已安装的应用市场： ${info.loadLabel(context.packageManager)}   ${info.packageName}   ${info.icon}")
        }
        return markets
    }


    /**
     * 获取已安装的应用商店，系统登记的排在前面，其后补上默认列表
     */
    fun getInstallAppMarkets(context: Context?): ArrayList<String> {
        val defaultMarkets = arrayListOf("com.xiaomi.market", "com.qihoo.appstore", "com.wandoujia.phoenix2", "com.tencent.android.qqdownloader", "com.taptap")
        val appMarkets = arrayListOf<String>()
        if (context == null) {
            return appMarkets
        }
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_APP_MARKET)
        val pm = context.packageManager
        // Each matching activity yields one entry, so a store with several market-category
        // activities is added once per activity.
        val infos = pm.queryIntentActivities(intent, 0)
        if (infos == null || infos.size == 0) {
            return appMarkets
        }
        val size = infos.size
        for (i in 0 until size) {
            var pkg = ""
            pkg = try {
                infos[i].activityInfo.packageName
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            if (!TextUtils.isEmpty(pkg)) {
                appMarkets.add(pkg)
            }
        }
        // Example: if the system reports com.xiaomi.market and com.example.store, the result is
        // those two, then com.qihoo.appstore, com.wandoujia.phoenix2,
        // com.tencent.android.qqdownloader and com.taptap, in that order. removeAll keeps any
        // default already reported from appearing twice.
        defaultMarkets.removeAll(appMarkets)
        appMarkets.addAll(defaultMarkets)
        return appMarkets
    }


    /**
     * 对比已安装的应用与给定的包名，返回的列表不会被填充
     */
    fun getFilterInstallMarkets(context: Context?, pkgs: ArrayList<String>?): ArrayList<String> {
        val appMarkets = arrayListOf<String>()
        // A null context, or a null or empty package list, returns an empty list right away.
        if (context == null) {
            return appMarkets
        }
        if (pkgs == null || pkgs.size == 0) {
            return appMarkets
        }
        val pm = context.packageManager
        val infos = pm.getInstalledPackages(0)
        val instsize = infos.size
        val size = pkgs.size
        for (i in 0 until size) {
            for (j in 0 until instsize) {
                val pkg = pkgs[i]
                val info = infos[j]
                var pkg2 = ""
                pkg2 = try {
                    info.packageName
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                if (!TextUtils.isEmpty(pkg2) && pkg2 == pkg) {
                    val flags = info.applicationInfo.flags
                    break
                }
            }
        }
        return appMarkets
    }

    /***
     * 在应用市场中打开指定应用的详情页
     */
    fun launchAppDetail(context: Context, appPkg: String, marketPkg: String) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return
            }
            val uri: Uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /***
     * 检查包名相关的App是否已安装,包名若为null或blank,返回false
     */
    fun checkAppInstalled(context: Context, pkgName: String?): Boolean {
        // Blank names return false before the package list is queried.
        if (pkgName.isNullOrBlank()) return false
        val packageInfoList = context.packageManager.getInstalledPackages(0)
        if (packageInfoList.isNullOrEmpty()) return false
        // forEach is inline, so this return exits checkAppInstalled on the first exact match.
        packageInfoList.forEach { if (pkgName == it.packageName) return true }
        return false
    }
}
