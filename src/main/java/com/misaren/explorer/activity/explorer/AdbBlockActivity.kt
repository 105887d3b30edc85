/*
 * Shows the stored list of blocked hosts and a switch that turns interception on or off, with the
 * switch state saved through StorageHelper. onCreate reads all AdBlockingUserBean rows from
 * LiteOrm and reduces them to distinct hosts in first-seen order. It then binds those hosts to
 * AdBlockAdapter. Each row's unblock action asks for confirmation, deletes every stored record
 * with that host, and removes the row from the list.
 */
package com.misaren.explorer.activity.explorer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaren.explorer.R
import com.misaren.explorer.activity.base.BaseActivity
import com.misaren.explorer.data.bean.explorer.AdBlockingUserBean
import com.misaren.explorer.data.liteorm.LocalDataSource
import com.misaren.explorer.utils.app.StorageHelper
import kotlinx.android.synthetic.main.activity_adblock.*

class AdbBlockActivity :BaseActivity() {


    companion object {
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, AdbBlockActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adblock)
        setToolbar("广告拦截")
        // The switch gets its saved state before the listener is attached, so setting it here does
        // not save the value again.
        item_exit_intercept.getmRightIconSwitch().isChecked = StorageHelper.getInterceptStatus()
        item_exit_intercept.getmRightIconSwitch().setOnCheckedChangeListener{ _,isChecked ->
            StorageHelper.saveInterceptStatus(isChecked)
        }
        val dataList = LocalDataSource.getInstance().liteOrm.query(AdBlockingUserBean::class.java)
        // With no rows, no layout manager or adapter is set and the list stays blank.
        if (dataList.isEmpty()) return
        // Removes duplicate hosts and keeps their first order: rows a.com, b.com, a.com give
        // [a.com, b.com], and all null hosts merge into one empty entry.
        val set = LinkedHashSet<String>()
        dataList.forEach {
            set.add(it.host?:"")
        }
        val list = set.toMutableList()
        if (list.isEmpty()) return
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = AdBlockAdapter(this,list)
    }

    class AdBlockAdapter(private val activity:BaseActivity,list: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(
        R.layout.item_adblock_text, list){

        override fun convert(helper: BaseViewHolder, item: String?) {
            // The text view is kept for the click handler, which reads the host text at the moment
            // of the click.
            val textView = helper.itemView.findViewById<TextView>(R.id.tv_web_url).apply {
                text = item?:""
            }
            helper.itemView.findViewById<TextView>(R.id.action_unblock).apply {
                setOnClickListener {
                    val dialog = MaterialDialog.Builder(helper.itemView.context).apply {
                        content("确认取消对该网址的拦截吗？")
                        positiveText("确定")
                        negativeText("取消")
                        // Because the list holds each host only once, one confirmation deletes
                        // every stored record with that host.
                        onPositive { dialog, _ ->
                            LocalDataSource.getInstance().liteOrm.query(AdBlockingUserBean::class.java).forEach {
                                // Matches the whole host, as the row shows it (a null host as
                                // an empty string): unblocking "ads.com" leaves "img.ads.com".
                                if ((it.host ?: "") == textView.text.toString()){
                                    LocalDataSource.getInstance().liteOrm.delete(it)
                                }
                            }
                            // Uses the position at the time of the click, so earlier removals do
                            // not point this at the wrong row.
                            remove(helper.adapterPosition)
                            dialog.dismiss()
                        }
                    }.build()
                    dialog.show()
                }
            }
        }
    }
}
