/*
 * Shows the status of a companion cleaner app and lets the user launch it, install its downloaded
 * APK or download it. On every resume, changeView picks the button label and the green or red
 * status styling from two checks: whether the package in pkg is installed, and whether the APK
 * file exists. The click handler follows the same decision. Downloads go through downloadInstTask,
 * which needs storage permissions, then binds and starts UpdateIntentService; the bound connection
 * registers a progress callback that rewrites the button. onDestroy releases that binding.
 */
package com.misaren.explorer.activity.explorer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v4.content.ContextCompat
import android.util.Log
import com.misaren.explorer.R
import com.misaren.explorer.activity.base.PermissionsActivity
import com.misaren.explorer.data.Constants
import com.misaren.explorer.management.statistics.StatisticsManagement
import com.misaren.explorer.services.UpdateIntentService
import com.misaren.explorer.utils.OpenFileUtil
import com.misaren.explorer.utils.UpdateUtils.checkAppInstalled
import com.misaren.explorer.utils.app.StorageHelper
import java.io.File
import kotlinx.android.synthetic.main.activity_guide.*
import pub.devrel.easypermissions.EasyPermissions

class GuideActivity : PermissionsActivity() {
    companion object {
        /**
         * The show count is recorded only when the screen is opened through this helper.
         */
        fun start(context: Context) {
            val intent = Intent().apply {
                setClass(context, GuideActivity::class.java)
            }
            context.startActivity(intent)
            StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.CLEANER)
        }
    }

    var service: UpdateIntentService? = null
    private var bound = false
    private var instance: GuideActivity = this
    val pkg = "com.misaren.cleaner"
    /**
     * Both permissions must be granted before a download starts; otherwise they are requested
     * under RC_PERMISSIONS.
     */
    val perms = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

    private val myServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
            // The cast assumes the service returns a ProgressUpdateBinder; any other binder type
            // would throw ClassCastException here.
            val binder = iBinder as UpdateIntentService.ProgressUpdateBinder
            service = binder.service
            service?.setProgressUpdateClick(object : UpdateIntentService.ProgressUpdateClick {
                // i is a percentage: 42 shows "42%" with clicks blocked, while 100 re-enables
                // clicks and shows the same label changeView uses for a ready APK, so the next
                // click takes the install branch.
                override fun onProgressUpdateClick(i: Int) {
                    actionCleaner.text = "$i%"
                    actionCleaner.isClickable = false
                    if (i == 100) {
                        actionCleaner.isClickable = true
                        actionCleaner.text = "已下载到本地,点击安装"
                    }
                }

            })
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        setToolbar("手机深度清理")
        actionCleaner.setOnClickListener {
            if (checkAppInstalled(this, pkg)) {
                // With no launch intent the lambda returns early, so this click is not counted at
                // the end.
                val launchIntent = packageManager.getLaunchIntentForPackage(pkg) ?: return@setOnClickListener
                startActivity(launchIntent)
            } else {
                val filePath = StorageHelper.getApkFilePath()
                val file = File(filePath)
                // A file that exists but lacks the .apk suffix is handled like a missing file and
                // downloaded again.
                if (file.exists()) {
                    if (filePath.endsWith(".apk")) OpenFileUtil.openFile(instance, filePath)
                    else
                        downloadInstTask()
                } else {
                    downloadInstTask()
                }
            }
            StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.CLEANER)
        }
    }

    fun changeView() {
        val filePath = StorageHelper.getApkFilePath()
        // filePath is read before the branch but is only used when the package is not installed.
        if (checkAppInstalled(this, pkg)) {
            actionCleaner.text = "开始深度清理"
            ivStatusBg.background = ContextCompat.getDrawable(instance, R.drawable.corner_shape_green)
            ivStatusStroke.background = ContextCompat.getDrawable(instance, R.drawable.corner_stroke_shape_green)
            tvStatus.text = "深度清理已开启"
            tvStatus.setTextColor(ContextCompat.getColor(instance, R.color.green))
        } else {
            // These conditions mirror the click handler, so the label always names the action a
            // click will take.
            actionCleaner.text = if (File(filePath).exists()) {
                if (filePath.endsWith(".apk")) "已下载到本地,点击安装"
                else
                    "安装极速通清理大师"
            } else {
                "安装极速通清理大师"
            }
            ivStatusBg.background = ContextCompat.getDrawable(instance, R.drawable.corner_shape_red)
            ivStatusStroke.background = ContextCompat.getDrawable(instance, R.drawable.corner_stroke_shape_red)
            tvStatus.text = "深度清理未开启"
            tvStatus.setTextColor(ContextCompat.getColor(instance, R.color.red))
        }
    }


    fun downloadInstTask() {
        if (EasyPermissions.hasPermissions(instance, *perms)) {
            val intent = Intent(instance, UpdateIntentService::class.java).apply {
                action = "com.misaren.explorer.action.UPDATE"
                putExtra("appName", "cleaner.apk")
                putExtra("downUrl", Constants.CLEANER_APK_URL)
            }
            // bound records whether bindService succeeded; onDestroy unbinds only when it is true.
            bound = applicationContext.bindService(intent, myServiceConnection, Context.BIND_AUTO_CREATE)
            // The service is also started, so it keeps running on its own terms and not only while
            // bound.
            startService(intent)
        } else {
            try {
                // A failed request is only printed, and this method does not start the download
                // after asking.
                EasyPermissions.requestPermissions(instance, "请允许权限", RC_PERMISSIONS, *perms)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume updates the status after the user returns from launching or
        // installing the app.
        changeView()
    }


    override fun onDestroy() {
        try {
            if (bound) {
                // The connection was bound on the application context, so it must be unbound there,
                // also when it has not connected yet
                applicationContext.unbindService(myServiceConnection)
            }
        } catch (e: Exception) {
            // An unbind failure is only logged, and super.onDestroy still runs.
            Log.e("GuideActivity", "解绑服务错误")
        }
        super.onDestroy()
    }
}
