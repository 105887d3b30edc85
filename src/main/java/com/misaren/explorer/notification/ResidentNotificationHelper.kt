/*
 * Builds and posts an ongoing custom-layout notification showing the current city's weather and
 * memory usage, plus either a random hot search term or a row of shortcuts with an update count,
 * depending on StorageHelper.getNoticeStyle(). showNotice chains an IP location lookup into a
 * weather fetch, computes memory usage on the main thread and hands the results to
 * sendResidentNoticeType0. That method fills a RemoteViews and attaches broadcast PendingIntents;
 * each carries ACTION_EXPLORER plus a NOTICE_ID_KEY extra naming the tapped area. Every post uses
 * one fixed id, so each call replaces the previous notification. The remaining helpers collapse
 * the status bar by reflection and bring this app's task to the front.
 */
package com.misaren.explorer.notification

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.RemoteViews

import com.misaren.explorer.MainApp
import com.misaren.explorer.R
import com.misaren.explorer.config.WebConfig
import com.misaren.explorer.data.Constants
import com.misaren.explorer.data.bean.app.UpdateApps
import com.misaren.explorer.data.bean.explorer.Weather
import com.misaren.explorer.data.liteorm.LocalDataSource
import com.misaren.explorer.data.location.Location
import com.misaren.explorer.data.repository.ExplorerRepository
import com.misaren.explorer.data.repository.LocationRepository
import com.misaren.explorer.data.repository.PostsRepository
import com.misaren.explorer.utils.LogHelper
import com.misaren.explorer.utils.app.AppUtils
import com.misaren.explorer.utils.app.StorageHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Method

/**
 * Extending ContextWrapper lets the helper call getSystemService, packageName and resource lookups
 * on itself, all resolved against the wrapped context.
 */
class ResidentNotificationHelper constructor(context: Context) : ContextWrapper(context) {

    companion object {
        val ACTION_EXPLORER = "com.action_explorer_notice"
        /**
         * The extra stored under this key is a String, one of the ACTION_* values below, not an
         * int.
         */
        val NOTICE_ID_KEY = "NOTICE_ID"
        val ACTION_WEATHER = "cn.explorer.action.weather"
        val ACTION_CLEANER = "cn.explorer.action.cleaner"

        val ACTION_POSTS = "cn.explorer.action.posts"
        val ACTION_APP = "cn.explorer.action.apps"
        val ACTION_SEARCH = "cn.explorer.action.search"
        val ACTION_NOTICE = "cn.explorer.action.notice_search"
        /**
         * The notification id is a string resource id, so it is a fixed int within one build;
         * clearNotification needs this same value to remove the notification.
         */
        val NOTICE_ID_TYPE_0 = R.string.app_name

        /**
         * The channel id and name are used only on Android O and above.
         */
        val sID = "channel_123"
        val sName = "天气情况"
    }

    private val manager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    fun showNotice() {
        // No schedulers are set on the location step here, so it runs wherever getIPLocation's
        // observable runs; only the weather step is moved to io, with results delivered on the
        // main thread.
        LocationRepository.getIPLocation()
                .subscribe({ location: Location ->

                    PostsRepository.getWeather(location.city)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ weather: Weather ->
                                if (!StorageHelper.getNoticeStyle()){
                                    // In shortcut mode this fetch's return value is not used; the
                                    // update count shown later comes from whatever UpdateApps rows
                                    // are stored when sendResidentNoticeType0 queries them.
                                    ExplorerRepository.getUpdateApps(this)
                                }
                                val availMemory = AppUtils.getAvailMemory(this)
                                val totalMemory = AppUtils.getTotalMemory(this)
                                // Integer percent of memory in use, truncated: total 4000 and
                                // available 1000 give 3000 / 4000 * 100 = 75.0, shown as 75.
                                val usage = ((totalMemory - availMemory).toDouble() / totalMemory.toDouble() * 100).toInt()
                                sendResidentNoticeType0(weather, usage, location.city)
                            }, { LogHelper.i("error", it) })

                }, {
                    // If the location lookup fails, the error is only logged and no notification
                    // is posted.
                    LogHelper.i("error", it)

                })

    }

    fun sendResidentNoticeType0(weather: Weather, usage: Int, city: String) {
        val remoteViews = RemoteViews(packageName, R.layout.view_notification_type_0)

        // Only the first day of the first value entry is shown, so both lists must be non-empty or
        // indexing throws.
        val weathersBeanList = weather.value[0].weathers
        remoteViews.setTextViewText(R.id.tv_weather_c, weathersBeanList[0].temp_day_c + "°")
        remoteViews.setTextViewText(R.id.tv_city, city)
        remoteViews.setTextViewText(R.id.tv_weather, weathersBeanList[0].weather)

        remoteViews.setTextViewText(R.id.tv_usage, usage.toString() + "")
        // Usage of 80 or more switches the text and icon to red; 79 stays white.
        if (usage >= 80) {
            remoteViews.setTextColor(R.id.tv_usage, ContextCompat.getColor(this, R.color.notice_red))
            remoteViews.setImageViewResource(R.id.iv_notice, R.drawable.ic_notice_red)
        } else {
            remoteViews.setTextColor(R.id.tv_usage, ContextCompat.getColor(this, R.color.white_f))
            remoteViews.setImageViewResource(R.id.iv_notice, R.drawable.ic_notice_write)
        }


        // Hot-search mode hides the shortcut row and shows a single text line instead.
        if (StorageHelper.getNoticeStyle()) {
            remoteViews.setViewVisibility(R.id.ll_features, View.GONE)
            remoteViews.setViewVisibility(R.id.tv_news_name, View.VISIBLE)
            val searchBeanList = StorageHelper.getSearchBeanList()
            // With a null or empty list the text line keeps its layout default and gets no click
            // handler.
            if (searchBeanList != null && searchBeanList.isNotEmpty()) {
                // A new term is picked on every post; MainApp keeps it, because the intent below
                // carries only ACTION_NOTICE, not the term.
                val searchBean = searchBeanList.random()
                remoteViews.setTextViewText(R.id.tv_news_name, searchBean)
                MainApp.setHotSearch(searchBean)

                val intent = Intent(ACTION_EXPLORER).setPackage(packageName)
                intent.putExtra(NOTICE_ID_KEY, ACTION_NOTICE)
                LogHelper.i("woyaodayi", "ACTION_EXPLORER==" + MainApp.getHotSearch())
                // Android matches PendingIntents by action and request code and ignores extras, so
                // the distinct codes 1 to 6 keep each tap target's NOTICE_ID_KEY from being
                // overwritten by another.
                val pendingIntent6 = PendingIntent.getBroadcast(this, 6, intent, 0)
                remoteViews.setOnClickPendingIntent(R.id.tv_news_name, pendingIntent6)
            }

        } else {
            remoteViews.setViewVisibility(R.id.ll_features, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tv_news_name, View.GONE)
            val dataSource = LocalDataSource.getInstance()
            //查询语句
            val query = dataSource.liteOrm.query(UpdateApps::class.java)
            // Package names are joined with a trailing comma, for example a and b give "a,b,".
            val s = StringBuilder()
            for (i in query) {
                s.append(i.pkg).append(",")
            }
            // With no rows, the count view's visibility is left as the layout defines it.
            if (query.size != 0) {
                remoteViews.setViewVisibility(R.id.tv_update_size, View.VISIBLE)
                remoteViews.setTextViewText(R.id.tv_update_size, query.size.toString())

                // Runs only when there is at least one row, so s is non-empty and the substring
                // removes just the trailing comma, turning "a,b," into "a,b".
                WebConfig.setUpdateList(this, Constants.APP_UPDATE_URL_WEB, s.toString().substring(0, s.length - 1))
            }

            val intent = Intent(ACTION_EXPLORER).setPackage(packageName)
            intent.putExtra(NOTICE_ID_KEY, ACTION_APP)
            val pendingIntent3 = PendingIntent.getBroadcast(this, 3, intent, 0)
            remoteViews.setOnClickPendingIntent(R.id.ll_apps, pendingIntent3)
            val intent1 = Intent(ACTION_EXPLORER).setPackage(packageName)
            intent1.putExtra(NOTICE_ID_KEY, ACTION_SEARCH)
            val pendingIntent4 = PendingIntent.getBroadcast(this, 4, intent1, 0)
            remoteViews.setOnClickPendingIntent(R.id.ll_search, pendingIntent4)
            val intent2 = Intent(ACTION_EXPLORER).setPackage(packageName)
            intent2.putExtra(NOTICE_ID_KEY, ACTION_POSTS)
            val pendingIntent5 = PendingIntent.getBroadcast(this, 5, intent2, 0)
            remoteViews.setOnClickPendingIntent(R.id.ll_posts, pendingIntent5)
        }
        val intent = Intent(ACTION_EXPLORER).setPackage(packageName)
        intent.putExtra(NOTICE_ID_KEY, ACTION_WEATHER)
        val pendingIntent1 = PendingIntent.getBroadcast(this, 1, intent, 0)
        remoteViews.setOnClickPendingIntent(R.id.rl_weather, pendingIntent1)

        val intent1 = Intent(ACTION_EXPLORER).setPackage(packageName)
        intent1.putExtra(NOTICE_ID_KEY, ACTION_CLEANER)
        val pendingIntent2 = PendingIntent.getBroadcast(this, 2, intent1, 0)
        remoteViews.setOnClickPendingIntent(R.id.ll_usage, pendingIntent2)

        val notificationCompat: Notification
        // Android O and above require a channel; vibration and sound are turned off on the channel
        // because channel settings govern alerts there, while older versions use PRIORITY_MAX on
        // the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(sID, sName, NotificationManager.IMPORTANCE_DEFAULT)
            //禁止震动
            channel.enableVibration(false)
            channel.setSound(null, null)
            manager.createNotificationChannel(channel)
            notificationCompat = NotificationCompat.Builder(this, sID)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setSmallIcon(R.drawable.ic_notice_weather)
                    .setCustomContentView(remoteViews)
                    .setNumber(1)
                    .build()
        } else {
            notificationCompat = NotificationCompat.Builder(this)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(R.drawable.ic_notice_weather)
                    .setCustomContentView(remoteViews)
                    .build()
        }
        // Posting under the same id updates the existing notification in place.
        manager.notify(NOTICE_ID_TYPE_0, notificationCompat)
    }


    /**
     * Pass NOTICE_ID_TYPE_0 to remove the notification posted by sendResidentNoticeType0.
     */
    fun clearNotification(noticeId: Int) {
        manager.cancel(noticeId)
    }

    fun collapseStatusBar(context: Context) {
        // Does nothing when the "statusbar" service is unavailable; any reflection failure is
        // printed and ignored.
        val service = context.getSystemService("statusbar")
        if (service != null) {
            try {
                val statusbarManager = Class.forName("android.app.StatusBarManager")
                val collapse: Method
                // Up to JELLY_BEAN the hidden method is named collapse, later versions use
                // collapsePanels.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    collapse = statusbarManager.getMethod("collapse")
                } else {
                    collapse = statusbarManager.getMethod("collapsePanels")
                }
                collapse.setAccessible(true)
                collapse.invoke(service)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * 置顶应用
     */
    fun setTopApp(context: Context) {
        // Returns early when this app's process is already in the foreground, leaving task order
        // unchanged.
        if (isRunningForeground(context)) {
            return
        }
        val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        /**获取Android设备中所有正在运行的App */
        val appTaskList = activityManager.getRunningTasks(100)
        for (appTask in appTaskList) {
            if (appTask.topActivity.packageName == context.packageName) {
                activityManager.moveTaskToFront(appTask.id, 0)
            }
        }
    }

    /**
     * 判断本应用是否已经位于最前端
     *
     * @param context
     * @return 本应用已经位于最前端时，返回 true；否则返回 false
     */
    fun isRunningForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val appProcessInfoList = activityManager.runningAppProcesses
        /**枚举进程 */
        for (appProcessInfo in appProcessInfoList) {
            // A match needs both foreground importance and the application's default process name,
            // so other processes of the same app are not counted.
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName == context.applicationInfo.processName) {
                    return true
                }
            }
        }
        return false
    }
}
