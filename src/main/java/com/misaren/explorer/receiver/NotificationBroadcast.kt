/*
 * Opens a screen when a resident notification button is tapped, but only while the app is not in
 * the foreground. It collapses the status bar and reads which button was pressed from the
 * NOTICE_ID_KEY extra. It then reuses the incoming intent, pointed with setClass at MainActivity
 * or ScrollingActivity, to start that screen, and for most actions records a click count with
 * StatisticsManagement. Extras such as webViewUrl and toSearchView tell MainActivity what to show.
 */
package com.misaren.explorer.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.misaren.explorer.MainApp
import com.misaren.explorer.activity.MainActivity
import com.misaren.explorer.cleaner.ScrollingActivity
import com.misaren.explorer.config.AppSetting
import com.misaren.explorer.data.Constants
import com.misaren.explorer.data.bean.app.UpdateApps
import com.misaren.explorer.data.liteorm.LocalDataSource
import com.misaren.explorer.management.statistics.StatisticsManagement
import com.misaren.explorer.notification.ResidentNotificationHelper

class NotificationBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val isRunningForeground = ResidentNotificationHelper(context).isRunningForeground(MainApp.getInstance())
        // If the app is in the foreground, the broadcast does nothing at all: no screen is opened
        // and no click is counted.
        if (!isRunningForeground) {
            ResidentNotificationHelper(context).collapseStatusBar(context)
            val noticeAction = intent.getStringExtra(ResidentNotificationHelper.NOTICE_ID_KEY)
            // The receiver's Context is not an Activity, so a new task is required to start an
            // activity from here. The flag is set once on the shared intent before any branch uses
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // An action value that matches no branch still collapses the status bar, but starts
            // nothing.
            if (noticeAction == ResidentNotificationHelper.ACTION_POSTS) {
                context.startActivity(intent.setClass(context, MainActivity::class.java))
                StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.NEWS)
            } else if (noticeAction == ResidentNotificationHelper.ACTION_APP) {
                var updateApps = LocalDataSource.getInstance().getLiteOrm().query(UpdateApps::class.java)
                // The web page depends on stored data. If any UpdateApps row exists, the app
                // update page is shown. If the table is empty, the store page is shown and counted
                // under APPS instead of UPDATE_APPS.
                if (updateApps.size >= 1) {
                    intent.putExtra("webViewUrl", Constants.APP_UPDATE_URL_WEB)
                    context.startActivity(intent.setClass(context, MainActivity::class.java))
                    StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.UPDATE_APPS)
                }else{
                    intent.putExtra("webViewUrl", "http://store.example/h5/appstore/")
                    context.startActivity(intent.setClass(context, MainActivity::class.java))
                    StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.APPS)
                }
            } else if (noticeAction == ResidentNotificationHelper.ACTION_SEARCH) {
                // The search action only sets a marker extra for MainActivity and records no click
                // count.
                intent.putExtra("toSearchView", "toSearchView")
                context.startActivity(intent.setClass(context, MainActivity::class.java))
            } else if (noticeAction == ResidentNotificationHelper.ACTION_CLEANER) {
                context.startActivity(intent.setClass(context, ScrollingActivity::class.java))
                StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.CLEAN)
            } else if (noticeAction == ResidentNotificationHelper.ACTION_WEATHER) {
                // The URL is the user's default search prefix with a fixed query term appended, so
                // MainActivity shows a search results page.
                intent.putExtra("webViewUrl", AppSetting.getInstance().defaultSearch + "天气")
                context.startActivity(intent.setClass(context, MainActivity::class.java))
                StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.WEATHER)
            } else if (noticeAction == ResidentNotificationHelper.ACTION_NOTICE) {
                // The notice action searches for the current hot-search term instead of a fixed
                // term.
                intent.putExtra("webViewUrl", AppSetting.getInstance().defaultSearch + MainApp.getHotSearch())
                context.startActivity(intent.setClass(context, MainActivity::class.java))
                StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.WEATHER)
                ResidentNotificationHelper(context).showNotice()
            }
        }
    }
}
