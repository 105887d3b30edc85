/*
 * Binds CommentData items into list rows through BaseQuickAdapter. Each row gets the sender name,
 * time, text and a circular avatar, plus an optional quoted line for the comment being replied to.
 * The row's reply button passes its item to hfClickListener.
 */
package com.misaren.explorer.activity.general

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaren.explorer.R
import com.misaren.explorer.data.bean.wordpress.CommentData
import com.misaren.explorer.utils.app.GlideUtils

class CommentListAdapter(layoutResId: Int, data: MutableList<CommentData>?) : BaseQuickAdapter<CommentData, BaseViewHolder>(layoutResId, data) {
    var hfClickListener: HFClickListener? = null

    interface HFClickListener {
        fun onClick(item: CommentData?)
    }

    override fun convert(helper: BaseViewHolder, item: CommentData?) {
        helper.setText(R.id.tv_name, item?.from_user_nickname)
        helper.setText(R.id.tv_time, item?.create_time)
        helper.setText(R.id.rv_item_list_text, item?.content)
        GlideUtils.cropCircleLoadImageView(mContext, item?.from_user_avatar, helper.getView(R.id.iv_avatar))
        val mTvFContent = helper.getView<TextView>(R.id.tv_hf_content)
        // A null item or null f_id throws, so every bound item must carry an f_id.
        val fId = item?.f_id ?: throw NullPointerException()
        // Visibility is set in both branches because rows are recycled. For example, f_id 5 with
        // f_uname "a" shows a bold "@a：" followed by f_con.
        if (fId == 0 || TextUtils.isEmpty(item.f_uname)) {
            mTvFContent?.visibility = View.GONE
        } else {
            mTvFContent?.text = Html.fromHtml("<strong><font>@${item.f_uname}：</font></strong>${item.f_con}")
            mTvFContent?.visibility = View.VISIBLE
        }
        val tvHf = helper.getView<TextView>(R.id.tv_hf)
        // The listener is reassigned on each bind so a recycled row reports its current item.
        // hfClickListener is read at click time, so it may be set after binding; while it is null,
        // clicks do nothing.
        tvHf?.setOnClickListener {
            hfClickListener?.onClick(item)
        }
    }
}
