/*
 * Builds and shows the app's dialogs: a loading view, a cleanup prompt, an update prompt, two
 * share sheets, a phone-binding form and an exit confirmation. Each function is independent and
 * creates a fresh dialog on every call, then wires listeners that open other screens, call
 * PostsRepository, or write to PreferencesHelper, StorageHelper and LocalDataSource. The object
 * keeps no state between calls. The functions that use IOSMsgDialog or LDialog need a BaseActivity
 * for its supportFragmentManager. The phone-binding form adds its network subscriptions to a
 * CompositeDisposable that the caller owns.
 */
package com.misaren.explorer.utils.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.SimpleAdapter
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.misaren.explorer.MainApp
import com.misaren.explorer.R
import com.misaren.explorer.activity.base.BaseActivity
import com.misaren.explorer.activity.mine.FeedbackActivity
import com.misaren.explorer.cleaner.ScrollingActivity
import com.misaren.explorer.cleaner.scan.ScanManager
import com.misaren.explorer.config.AppSetting
import com.misaren.explorer.data.bean.app.AppUpdate
import com.misaren.explorer.data.bean.app.AppUpdateRecord
import com.misaren.explorer.data.bean.explorer.WebViewHistory
import com.misaren.explorer.data.liteorm.LocalDataSource
import com.misaren.explorer.data.repository.PostsRepository
import com.misaren.explorer.event.UpdateBindEvent
import com.misaren.explorer.net.ResponseWrapper
import com.misaren.explorer.utils.AppUpdateUtils
import com.misaren.explorer.utils.CountDownTimerUtil
import com.misaren.explorer.utils.DrawableUtils
import com.misaren.explorer.utils.LogHelper
import com.misaren.explorer.utils.PreferencesHelper
import com.misaren.explorer.utils.RxBus
import com.misaren.explorer.utils.StringUtils
import com.misaren.explorer.utils.ToastUtils
import com.misaren.explorer.utils.UpdateUtils
import com.misaren.explorer.view.CustomDialog
import com.misaren.explorer.view.IOSMsgDialog
import com.misaren.explorer.view.app.AppMarketsDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import top.limuyang2.ldialog.LDialog
import top.limuyang2.ldialog.base.BaseLDialog
import top.limuyang2.ldialog.base.OnDialogDismissListener
import top.limuyang2.ldialog.base.ViewHandlerListener
import top.limuyang2.ldialog.base.ViewHolder
import top.limuyang2.ldialog.base.setText

/**
 * Stateless singleton, so callers may invoke any function in any order; each call builds its own
 * dialog and listeners.
 */
object DialogUtils {
    /**
     * Returns the built CustomDialog so the caller controls when it is shown and dismissed;
     * nothing here stores a reference to it.
     */
    fun showLoadingDialog(context: Context): CustomDialog {
        val builder = CustomDialog.Builder(context)
        builder.style(R.style.LoginProgressDialog)
                .view(R.layout.dialog_loading)
        // With touch-outside cancelling off, a tap beside the loading view does not close it while
        // the caller's work is still running.
        builder.cancelTouchout(false)
        return builder.build()
    }

    /**
     * The positive button opens ScrollingActivity and the negative one runs an empty block, so it
     * only closes the dialog.
     */
    fun showCleanerDialog(context: BaseActivity) {
        IOSMsgDialog.init(context.supportFragmentManager)
                .setTitle("推荐清理")
                .setMessage("发现手机存在垃圾数据,建议立即清理？")
                .setAnimStyle(R.style.LDialogScaleAnimation)
                .setNegativeButton("我要上网", {}, Color.GRAY)
                .setPositiveButton("立即清理", {
                    context.startActivity(Intent(context, ScrollingActivity::class.java))
                })
                .setDismissListener(object : OnDialogDismissListener() {
                    // The hint toast is raised from the dismiss listener, so it appears after
                    // either button as well as after any other dismissal the dialog reports.
                    override fun onDismiss(dialog: DialogInterface?) {
                        Toast.makeText(context, "一键清理可以在菜单栏中找到", Toast.LENGTH_SHORT).show()
                    }
                })
                .show()
    }

    /**
     * Shows nothing unless version_code exceeds 36; otherwise builds a custom alert whose buttons
     * postpone or quit, open a market list, open feedback, or start the download through listener.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun showUpdateDialog(context: BaseActivity, appUpdate: AppUpdate, listener: AppUpdateUtils.OnSelectUpdateListener?) {
        if (appUpdate.version_code > 36) {
            //构造对话框布局
            val view = context.layoutInflater.inflate(R.layout.popup_dialog, null)

            //对话框
            val dialog = AlertDialog.Builder(context).setView(view).create()
            // Together with the key listener near the end, this leaves only the dialog's own
            // buttons as a way to close it.
            dialog.setCanceledOnTouchOutside(false)

            //绑定View
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
            val tvLater = view.findViewById<TextView>(R.id.tv_later)
            val tvAppmarket = view.findViewById<TextView>(R.id.tv_appmarket)
            val tvFh = view.findViewById<TextView>(R.id.tv_fh)
            val tvSure = view.findViewById<TextView>(R.id.tv_sure)

            //标题
            tvTitle.text = "发现新版本！ V2.2.5 -> V ${appUpdate.version_name}"

            //更新描述
            if (!TextUtils.isEmpty(appUpdate.description))
                // With an empty or null description, tv_msg keeps whatever text the layout gives
                // it.
                tvMsg.text = appUpdate.description

            //更新方式
            if (!appUpdate.must_update) { //非强制更新
                // Optional update: the button persists an AppUpdateRecord holding this
                // version_code under the key "app_update_record" and then closes the dialog.
                tvLater.text = "下次提醒"
                tvLater.setOnClickListener { //记录还差和忽略的信息
                    val record = AppUpdateRecord(appUpdate.version_code)
                    PreferencesHelper.getInstance().putObject("app_update_record", record)
                    dialog.dismiss()
                }
            } else { //强制更新
                // Forced update: the only non-update choice closes the dialog, finishes the
                // activity and ends the process with System.exit(0).
                tvLater.text = "退出"
                tvLater.setOnClickListener {
                    dialog.dismiss()
                    if (context is BaseActivity) {
                        context.finish()
                        System.exit(0)
                    }
                }
            }

            //应用市场
            val installMarkets = UpdateUtils.getInstallMarkets(context)
            // The market button is shown only when getInstallMarkets finds at least one entry;
            // AppMarketsDialog receives that list and the fixed string "2.2.5".
            if (installMarkets.size > 0) {
                tvAppmarket.visibility = View.VISIBLE
                tvAppmarket.setOnClickListener { AppMarketsDialog(context, installMarkets, "2.2.5").show() }
            } else {
                tvAppmarket.visibility = View.GONE
            }

            tvFh.setOnClickListener { _ -> FeedbackActivity.start(context) }
            // Confirming shows a top banner and passes appUpdate to the listener; this handler
            // does not dismiss the update dialog itself.
            tvSure.setOnClickListener { _ ->
                LDialog.init(context.supportFragmentManager)
                        .setTag("topTips")
                        .setLayoutRes(R.layout.ldialog_top_tips)
                        .setGravity(Gravity.TOP)
                        .setWidthScale(1f)
                        .setKeepWidthScale(true)
                        .setAnimStyle(R.style.LDialogHorizontalAnimation)
                        .setViewHandlerListener(object : ViewHandlerListener() {
                            // The banner is coloured green and labelled, then schedules its own
                            // dismissal on the text view 3000 ms later.
                            override fun convertView(holder: ViewHolder, dialog: BaseLDialog<*>) {
                                val view = holder.getView<TextView>(R.id.tv_msg)
                                view.setBackgroundColor(context.resources.getColor(R.color.green))
                                holder.setText(R.id.tv_msg, "正在更新……")
                                view.postDelayed({
                                    // Any exception raised while dismissing after the delay, for
                                    // example when the host screen has already gone, is swallowed.
                                    try {
                                        dialog.dismiss()
                                    } catch (e: Exception) {
                                    }
                                }, 3000)
                            }
                        })
                        .show()

                // With a null listener the banner still appears, but no download is started from
                // here.
                if (listener != null)
                    listener.onDownloadManager(appUpdate)
            }
            // Returning true for BACK and MENU consumes those keys, so neither closes the dialog;
            // every other key returns false and is handled normally.
            dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU }
            dialog.show()
        }
    }

    /**
     * Share sheet for a post: builds the share link, fills a five-cell grid, shares to the chosen
     * target and reports the share for post pid.
     */
    fun shareUDialog(activity: Activity, title: String, url: String, imageUrl: String?, context: String, pid: Int, isShare: Boolean) {
        var Surl = url
        //增加分享分成连接
        if (Utils.isLogin() && !isShare) {
            val p = if (Surl.contains("?")) "&" else "?"
            Surl = url + p + "uid=" + MainApp.getUserInfo().id + "&sid=" + MainApp.getUserInfo().share_id
        }
        val dataList = ArrayList<HashMap<String, Any>>()
        val dialog = BottomSheetDialog(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog_share, null)
        val gvShare = view.findViewById<GridView>(R.id.gv_share)
        val btnBack = view.findViewById<Button>(R.id.btn_discount)

        // Icons pair with share_array entries by index; the loop runs over the strings, so
        // share_array must not have more than five entries or image[i] throws.
        val image = intArrayOf(R.drawable.ic_weichat_friend, R.drawable.ic_weichat, R.drawable.ic_qq, R.drawable.ic_qqzone, R.drawable.ic_copy)
        val text = activity.resources.getStringArray(R.array.share_array)
        for (i in text.indices) {
            val map = HashMap<String, Any>()
            map.put("image", image[i])
            map.put("text", text[i])
            dataList.add(map)
        }

        val from = arrayOf("image", "text")
        // Each map's "image" and "text" values are bound to R.id.image and R.id.text in every
        // item_gridview_share cell.
        val simpleAdapter = SimpleAdapter(activity, dataList, R.layout.item_gridview_share, from,
                intArrayOf(R.id.image, R.id.text))
        gvShare.adapter = simpleAdapter

        btnBack.setOnClickListener { _ -> dialog.dismiss() }
        gvShare.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                dialog.dismiss()
                // Positions follow the icon order: 0 and 1 call shareToWeichat with 1 and 0 as the
                // second argument, 2 targets QQ, 3 targets QZone and 4 copies the link.
                when (position) {
                    0 -> {
                        ShareUtils.shareToWeichat(activity, 1, title, imageUrl, context, Surl, false)
                        addShare()
                    }
                    1 -> {
                        ShareUtils.shareToWeichat(activity, 0, title, imageUrl, context, Surl, false)
                        addShare()
                    }
                    2 -> {
                        // When title is empty, the link itself is passed as the title.
                        if (TextUtils.isEmpty(title))
                            ShareUtils.shareToQQ(activity, Surl, Surl, imageUrl, context)
                        else
                            ShareUtils.shareToQQ(activity, title, Surl, imageUrl, context)
                        addShare()
                    }
                    3 -> {
                        if (TextUtils.isEmpty(title))
                            ShareUtils.shareToQZone(activity, Surl, Surl, imageUrl, context)
                        else
                            ShareUtils.shareToQZone(activity, title, Surl, imageUrl, context)
                        addShare()
                    }
                    // Copying the link does not call addShare, so only the four share targets are
                    // reported.
                    4 -> {
                        StringUtils.copyText(activity, Surl)
                    }
                }
            }

            // Reports only when the user is logged in and pid is nonzero; on success it logs the
            // server msg and dismisses the already-dismissed dialog, and on error it only logs.
            private fun addShare() {
                if (Utils.isLogin()) {
                    if (pid != 0) {
                        PostsRepository.addShare(pid).subscribe({ wrapper -> LogHelper.e("msg", wrapper.msg); dialog.dismiss() }) {
                            e ->
                            LogHelper.e("error", e)
                        }
                    }
                }
            }
        }

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * 分享类型构造
     * @param activity
     * @param title
     * @param shareUrl
     * @param isShareImage
     * @param imageUrl
     */
    fun shareUDialog(activity: Activity, title: String?, shareUrl: String?, isShareImage: Boolean, imageUrl: String?) {
        // Empty or null inputs fall back to a fixed icon URL and the official_website string, so
        // surl is never empty here; a page with no title yet is shared under its link.
        val imgUrl: String? = if (TextUtils.isEmpty(imageUrl)) "http://cdn.example/img/share_icon.png" else imageUrl
        val surl: String? = if (TextUtils.isEmpty(shareUrl))
            activity.resources.getString(R.string.official_website)
        else
            shareUrl
        val stitle: String? = if (TextUtils.isEmpty(title)) surl else title

        val dataList = ArrayList<HashMap<String, Any>>()

        val dialog = BottomSheetDialog(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog_share, null)
        val gvShare = view.findViewById<GridView>(R.id.gv_share)
        val btnBack = view.findViewById<Button>(R.id.btn_discount)

        // Same five-cell grid as the other overload, with the same limit on the length of
        // share_array.
        val image = intArrayOf(R.drawable.ic_weichat_friend, R.drawable.ic_weichat, R.drawable.ic_qq, R.drawable.ic_qqzone, R.drawable.ic_copy)
        val text = activity.resources.getStringArray(R.array.share_array)
        for (i in text.indices) {
            val map = HashMap<String, Any>()
            map.put("image", image[i])
            map.put("text", text[i])
            dataList.add(map)
        }

        val from = arrayOf("image", "text")
        val simpleAdapter = SimpleAdapter(activity, dataList, R.layout.item_gridview_share, from, intArrayOf(R.id.image, R.id.text))
        gvShare.adapter = simpleAdapter

        btnBack.setOnClickListener { _ -> dialog.dismiss() }
        gvShare.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                dialog.dismiss()
                when (position) {
                    // Unlike the other overload, surl fills both the link and the description
                    // argument, isShareImage is passed through to WeChat, and no share is
                    // reported.
                    0 -> ShareUtils.shareToWeichat(activity, 1, stitle, imgUrl, surl, surl, isShareImage)
                    1 -> ShareUtils.shareToWeichat(activity, 0, stitle, imgUrl, surl, surl, isShareImage)
                    2 -> ShareUtils.shareToQQ(activity, stitle, surl, imgUrl, surl)
                    3 -> ShareUtils.shareToQZone(activity, stitle, surl, imgUrl, surl)
                    4 -> StringUtils.copyText(activity, surl)
                }
            }
        }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Every request made from this form is added to compositeDisposable, so clearing it in the
     * caller cancels any code or bind call still pending.
     */
    fun showBindPhoneDialog(context: Context, compositeDisposable: CompositeDisposable) {
        val dialog: AlertDialog
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context).inflate(R.layout.phone_layout, null)
        val etPhone = view.findViewById<TextInputEditText>(R.id.et_phone)
        val etCode = view.findViewById<TextInputEditText>(R.id.et_code)
        val btnSendCode = view.findViewById<Button>(R.id.btn_send_code)
        val btnLogin = view.findViewById<Button>(R.id.btn_login)
        btnLogin.text = "绑定"
        builder.setTitle("绑定手机号码")
        builder.setView(view)
        // builder.show() creates and shows the dialog in one step, so it already exists when the
        // click handlers below capture it.
        dialog = builder.show()
        dialog.setCanceledOnTouchOutside(false)

        // While the field has focus, its leading icon is tinted with colorAccent; on losing focus,
        // the untinted icon is set back. API 17 and above uses the start-relative setter.
        etPhone.setOnFocusChangeListener { v, hasFocus ->
            var drawable = ContextCompat.getDrawable(v.context, R.drawable.ic_phone)
            if (drawable != null && hasFocus) {
                drawable = DrawableUtils.setTint(drawable, ContextCompat.getColor(context, R.color.colorAccent))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                (v as EditText).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        drawable, null, null, null)
            } else {
                (v as EditText).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
        }
        etCode.setOnFocusChangeListener { v, hasFocus ->
            var drawable = ContextCompat.getDrawable(v.context, R.drawable.ic_code)
            if (drawable != null && hasFocus) {
                drawable = DrawableUtils.setTint(drawable, ContextCompat.getColor(context, R.color.colorAccent))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                (v as EditText).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        drawable, null, null, null)
            } else {
                (v as EditText).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
        }
        // Only the length is checked: exactly 11 characters are required, whatever they are,
        // before the code is requested.
        btnSendCode.setOnClickListener { _ ->
            if (etPhone.getText().length != 11) {
                etPhone.setError("请输入正确手机号码")
                return@setOnClickListener
            }
            btnSendCode.setText("发送中...")
            // The timer is created up front but started only after the request succeeds, with a
            // 60000 ms duration and 1000 ms ticks bound to this button.
            val countDown = CountDownTimerUtil(btnSendCode, 60000, 1000)
            val disposable = PostsRepository.getPhoneCode(etPhone.getText().toString())
                    .subscribe({ wrapper: ResponseWrapper<Any> ->
                        countDown.start()
                    }) { e: Throwable ->
                        countDown.onFinish()
                        // On failure onFinish is called directly instead of waiting out a timer
                        // that never started, and the error message is toasted.
                        ToastUtils.show(e.message)
                        LogHelper.e("error", e)
                    }
            compositeDisposable.add(disposable)
        }

        // Validates an 11-character phone and a non-empty code in that order; the first failing
        // field shows an error and stops the click.
        btnLogin.setOnClickListener { _ ->
            if (etPhone.getText().length != 11) {
                etPhone.setError("请输入正确的手机号码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(etCode.getText().toString())) {
                etCode.setError("请输入验证码")
                return@setOnClickListener
            }
            btnLogin.setText("绑定中....")

            val disposable = PostsRepository.bindPhone(etPhone.getText().toString(), etCode.getText().toString())
                    .subscribe({ wrapper: ResponseWrapper<Any> ->
                        //更新本地缓存
                        val user = StorageHelper.getUserMsg()
                        user.isPhone_is_bind = true
                        StorageHelper.saveUserMsg(user)

                        btnLogin.setText("绑定成功")
                        dialog.dismiss()
                        RxBus.post(UpdateBindEvent())
                    }) { e: Throwable ->
                        dialog.dismiss()
                        ToastUtils.show(e.message)
                        LogHelper.e("error", e)
                    }
            compositeDisposable.add(disposable)
        }

    }

    /**
     * Exit confirmation with two checkable items; the callback acts on the texts of the selected
     * items and then closes the activity.
     */
    fun exitAppDialog(context: Context) {
        MaterialDialog.Builder(context)
                .title("退出浏览器")
                .positiveText("退出")
                .negativeText("取消")
                .items(context.getString(R.string.clear_browsing_history), context.getString(R.string.do_not_show_again))
                .itemsCallbackMultiChoice(null, { dialog, which, text ->
                    for (i in text.indices) {
                        // Items are matched by their display text against the same string
                        // resources, so the result does not depend on which one is checked first;
                        // "do not show again" saves exit type 1.
                        if (text.get(i) == context.getString(R.string.do_not_show_again)) {
                            StorageHelper.saveExitType(1)
                        }
                        if (text.get(i) == context.getString(R.string.clear_browsing_history)) {
                            // Clearing history deletes every stored WebViewHistory row, clears
                            // AppSetting's history, and saves null for both the tab list and the
                            // history.
                            LocalDataSource.getInstance().delete(WebViewHistory::class.java)
                            AppSetting.getInstance().clearBrowsingHistory()
                            StorageHelper.saveTabList(null)
                            StorageHelper.saveHistory(null)
                        }
                    }
                    // Closing waits 500 ms and then runs on the main thread: it dismisses the
                    // dialog, resets ScanManager, and finishes the context, which must be an
                    // Activity or the cast throws.
                    Observable
                            .timer(500, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                dialog.dismiss()
                                ScanManager.getInstance().reSetState()
                                (context as Activity).finish()
                            })
                    // Returns true from the multi-choice callback to accept the selection.
                    true
                })
                .show()
    }
}
