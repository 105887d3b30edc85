/*
 * Builds the consent text shown before first use: two bracketed titles become underlined,
 * accent-coloured links that open the privacy policy and the service agreement with ACTION_VIEW,
 * and three permission headings are enlarged and coloured. All span positions are fixed character
 * offsets into the literal, so the text and the numbers must change together.
 */
package com.misaren.explorer.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.UnderlineSpan
import android.view.View
import com.misaren.explorer.R
import java.net.URLEncoder

object Privacy {
    /**
     * Span offsets index into the literal below and must be recounted if its wording changes.
     */
    fun getClickableSpan(context: Context): SpannableString {
        val spanableInfo =
            SpannableString("请您在使用前仔细阅读《隐私政策》与《服务协议》，开始使用即表示您已阅读并同意.\n由于手机系统升级，以及为了提供更优质的清理功能，届时会向你申请获得权限\n手机状态信息\n扫描更加精确\n存储\n为您提供精确的扫描，清理服务\n位置\n为您提供更优质的精彩内容\n")
        val privacyRoot = "https://api.provider.example/law/privacy/?p="
        val serviceRoot = "https://api.provider.example/law/privacy/service3.html?p="
        // The app name is UTF-8 URL-encoded because it is appended as the query value of both
        // links.
        val appName = URLEncoder.encode(context.resources.getString(R.string.app_name), "utf-8")
        // Both addresses are built once and captured by the two click handlers, so every tap opens
        // the same page.
        val privacyUrl = privacyRoot + appName
        val serviceUrl = serviceRoot + appName
        // 10..16 covers 《隐私政策》, brackets included.
        spanableInfo.setSpan(UnderlineSpan(), 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Underline, click and colour are three separate spans over one range. A ClickableSpan
        // only reacts to taps when the TextView showing it has a movement method such as
        // LinkMovementMethod.
        spanableInfo.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val uri = Uri.parse(privacyUrl)
                val it = Intent(Intent.ACTION_VIEW, uri)
                // ACTION_VIEW on the Uri lets the system choose the app that opens the page,
                // started from the context passed in.
                context.startActivity(it)
            }
        }, 10, 16, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanableInfo.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.colorAccent)),
            10,
            16,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 17..23 covers 《服务协议》, brackets included.
        spanableInfo.setSpan(UnderlineSpan(), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spanableInfo.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val uri = Uri.parse(serviceUrl)
                val it = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(it)
            }
        }, 17, 23, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanableInfo.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.colorAccent)),
            17,
            23,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Enlarges the permission headings: 75..82 spans the newline plus 手机状态信息, 90..92 is 存储,
        // 108..110 is 位置.
        spanableInfo.setSpan(RelativeSizeSpan(1.5f), 75, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 1.5f draws each heading at one and a half times the size of the surrounding text.
        spanableInfo.setSpan(RelativeSizeSpan(1.5f), 90, 92, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanableInfo.setSpan(RelativeSizeSpan(1.5f), 108, 110, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Same accent colour as the links, applied to the three headings.
        spanableInfo.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.colorAccent)),
            75,
            82,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanableInfo.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.colorAccent)),
            90,
            92,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanableInfo.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.colorAccent)),
            108,
            110,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The caller gets the finished text with all spans attached and only has to set it on a
        // view.
        return spanableInfo
    }
}
