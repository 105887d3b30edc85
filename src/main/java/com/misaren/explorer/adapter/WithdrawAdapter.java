/*
 * Shows withdrawal records as a two-level list built on the multi-item base adapter. The
 * constructor registers one layout per view type, and convert chooses the binding from the
 * holder's view type. Record rows show the time, the amount and a coloured status, and a tap
 * expands or collapses them through the base adapter. Detail rows show the source, the reviewer,
 * the user and review status, the review time and a remark. The expanded flag stored on each
 * WithdrawBean decides both the arrow icon and which action a tap takes.
 */
package com.misaren.explorer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.withdraw.WithdrawBean;
import com.misaren.explorer.data.bean.withdraw.WithdrawBeanMsg;
import com.misaren.explorer.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * WithdrawAdapter
 */
public class WithdrawAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_LEVEL_1 = 1;
    public static final int TYPE_PERSON = 2;

    /**
     * Each addItemType call pairs a view type with its layout. The value each item returns from
     * getItemType selects which layout and which case in convert it gets.
     */
    public WithdrawAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_LEVEL_1, R.layout.item_withdraw_reconding);
        addItemType(TYPE_PERSON, R.layout.item_withdraw_msg);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The cast in each case relies on items of that type being that class.
        int viewType = helper.getItemViewType();
        switch (viewType) {
            case TYPE_LEVEL_1:
                WithdrawBean withdraw = (WithdrawBean) item;
                TextView tvTimeOne = helper.itemView.findViewById(R.id.tv_time);
                TextView tvMoney = helper.itemView.findViewById(R.id.tv_money);
                TextView tvStatus = helper.itemView.findViewById(R.id.tv_status);
                ImageView ivImageHint = helper.itemView.findViewById(R.id.iv_image_hint);
                tvTimeOne.setText(TimeUtils.transferFormat(withdraw.getCreate_time()));
                // getTomato is divided by 1000 to get the amount shown. For example, 12345 becomes
                // 12.345.
                Double v = (double) (withdraw.getTomato() / 1000f);
                // The pattern #.### keeps at most three decimals and drops trailing zeros,
                // including the decimal point for whole values. So 5000 formats as "5" and gets
                // ".00" appended to read ￥5.00, while 1500 shows as ￥1.5 and 12345 as ￥12.345.
                DecimalFormat df3 = new DecimalFormat("#.###");
                if (df3.format(v).contains(".")) {
                    tvMoney.setText("￥" + df3.format(v));
                } else {
                    tvMoney.setText("￥" + df3.format(v) + ".00");
                }
                // Status 0 is under review, 1 is paid out, and any other value is shown as a
                // failed review. Each status has its own text colour.
                if (withdraw.getStatus() == 0) {
                    tvStatus.setText("审核中");
                    tvStatus.setTextColor(helper.itemView.getResources().getColor(R.color.text_color));
                } else if (withdraw.getStatus() == 1) {
                    tvStatus.setText("已提现");
                    tvStatus.setTextColor(helper.itemView.getResources().getColor(R.color.green));
                } else {
                    tvStatus.setText("审核失败");
                    tvStatus.setTextColor(helper.itemView.getResources().getColor(R.color.red));
                }
                // The arrow points down while the record is expanded and right while it is
                // collapsed. The icon is set on every bind, so the arrow changes when the base
                // adapter rebinds the row.
                if (withdraw.isExpanded()) {
                    ivImageHint.setImageResource(R.drawable.ic_botton_hf);
                } else {
                    ivImageHint.setImageResource(R.drawable.ic_right_hf);
                }
                // The flag is read when the tap happens and decides whether the record is
                // collapsed or expanded. The change is made without animation.
                helper.itemView.setOnClickListener(v1 -> {
                    int pos = helper.getAdapterPosition();
                    if (withdraw.isExpanded()) {
                        collapse(pos, false);
                    } else {
                        expand(pos, false);
                    }
                });
                break;
            case TYPE_PERSON:
                WithdrawBeanMsg withdrawMsg = (WithdrawBeanMsg) item;
                TextView tvFrom = helper.itemView.findViewById(R.id.tv_from);
                TextView tvCheckId = helper.itemView.findViewById(R.id.tv_check_id);
                TextView tvName = helper.itemView.findViewById(R.id.tv_name);
                TextView tvUserStatus = helper.itemView.findViewById(R.id.tv_user_status);
                TextView tvStatus1 = helper.itemView.findViewById(R.id.tv_status);
                TextView tvTimeTwo = helper.itemView.findViewById(R.id.tv_time);
                TextView tvMsg = helper.itemView.findViewById(R.id.tv_msg);
                tvName.setText(withdrawMsg.getRe_user_name());
                tvFrom.setText(withdrawMsg.getFrom());
                // User status 1 is shown as normal, and any other value as abnormal.
                if (withdrawMsg.getUser_status() == 1) {
                    tvUserStatus.setText("正常");
                } else {
                    tvUserStatus.setText("异常");
                }
                // Same status mapping as on record rows, but the text colour is left unchanged.
                if (withdrawMsg.getStatus() == 0) {
                    tvStatus1.setText("审核中");
                } else if (withdrawMsg.getStatus() == 1) {
                    tvStatus1.setText("已提现");
                } else {
                    tvStatus1.setText("审核失败");
                }
                tvTimeTwo.setText(withdrawMsg.getCheck_time());
                tvMsg.setText(withdrawMsg.getRemark());
                // An admin id of 0 clears the field explicitly, so a recycled row never shows a
                // previous item's id.
                if (withdrawMsg.getCheck_admin_id() == 0) {
                    tvCheckId.setText("");
                } else {
                    tvCheckId.setText(String.valueOf(withdrawMsg.getCheck_admin_id()));
                }
                break;
        }
    }
}
