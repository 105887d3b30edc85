/*
 * Top-level row of a withdrawal list built on BaseRecyclerViewAdapterHelper's expandable support:
 * it extends AbstractExpandableItem with WithdrawBeanMsg as its child type and reports item type 1
 * at level 0. Its thirteen fields match those of WithdrawBeanMsg by name and type, and its
 * accessors store and return values unchecked.
 */
package com.misaren.explorer.data.bean.withdraw;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class WithdrawBean extends AbstractExpandableItem<WithdrawBeanMsg>  implements MultiItemEntity {
    /**
     * openid is an int here, as it is in WithdrawBeanMsg, so values pass to that class's
     * constructor without conversion.
     */
    private int openid;
    private String remark;
    private int user_status;
    private String check_time;
    private int tomato;
    private String re_user_name;
    private int user_id;
    private String spbill_create_ip;
    private int id;
    private int check_admin_id;
    /**
     * status and user_status are separate ints, and nothing here maps either one to a meaning or
     * keeps them in step.
     */
    private int status;
    private String create_time;
    private String from;

    public int getOpenid() {
        return openid;
    }

    public void setOpenid(int openid) {
        this.openid = openid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getUser_status() {
        return user_status;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
    }

    public String getCheck_time() {
        return check_time;
    }

    public void setCheck_time(String check_time) {
        this.check_time = check_time;
    }

    public int getTomato() {
        return tomato;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }

    public String getRe_user_name() {
        return re_user_name;
    }

    public void setRe_user_name(String re_user_name) {
        this.re_user_name = re_user_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getSpbill_create_ip() {
        return spbill_create_ip;
    }

    public void setSpbill_create_ip(String spbill_create_ip) {
        this.spbill_create_ip = spbill_create_ip;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCheck_admin_id() {
        return check_admin_id;
    }

    public void setCheck_admin_id(int check_admin_id) {
        this.check_admin_id = check_admin_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * The multi-type adapter selects the row layout by this value, so it must stay different from
     * WithdrawBeanMsg's 2, or parent and child rows would share one view type.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * Level 0 marks this as the outermost expandable row, and its sub-items live in the list
     * inherited from AbstractExpandableItem.
     */
    @Override
    public int getLevel() {
        return 0;
    }
}
