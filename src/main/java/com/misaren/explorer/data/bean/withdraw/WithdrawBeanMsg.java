/*
 * Child row for the expandable withdrawal list: it implements MultiItemEntity with item type 2 and
 * carries the same thirteen fields as WithdrawBean. Unlike WithdrawBean it has no no-argument
 * constructor, so every instance is built through the thirteen-argument constructor and can then
 * be changed through its setters. It does not extend AbstractExpandableItem, so it holds no
 * sub-items and reports no level of its own.
 */
package com.misaren.explorer.data.bean.withdraw;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class WithdrawBeanMsg implements MultiItemEntity {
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
        private int status;
        private String create_time;
        private String from;

    /**
     * Arguments are positional, and seven are ints and six are Strings. Swapping two arguments of
     * the same type, such as user_id and id, still compiles but stores each value in the wrong
     * field. The order is openid, remark, user_status, check_time, tomato, re_user_name, user_id,
     * spbill_create_ip, id, check_admin_id, status, create_time, from.
     */
    public WithdrawBeanMsg(int openid, String remark, int user_status, String check_time, int tomato, String re_user_name, int user_id, String spbill_create_ip, int id, int check_admin_id, int status, String create_time, String from) {
        this.openid = openid;
        this.remark = remark;
        this.user_status = user_status;
        this.check_time = check_time;
        this.tomato = tomato;
        this.re_user_name = re_user_name;
        this.user_id = user_id;
        this.spbill_create_ip = spbill_create_ip;
        this.id = id;
        this.check_admin_id = check_admin_id;
        this.status = status;
        this.create_time = create_time;
        this.from = from;
    }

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
     * Type 2 keeps these rows distinct from WithdrawBean's type 1 in a multi-type adapter, and
     * changing it to 1 would make the two share a view type.
     */
    @Override
    public int getItemType() {
        return 2;
    }
}
