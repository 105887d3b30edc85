/*
 * Mutable holder for one user's profile: ids, contact and account-link strings, counters, city
 * data and four boolean flags, each with its own accessor. Nothing is computed here, and every
 * getter returns exactly what its setter last stored, or the field default (0, false or null) if
 * it was never set. The boolean fields use is-prefixed getters, so the accessor for phone_is_bind
 * is isPhone_is_bind.
 */
package com.misaren.explorer.data.bean.user;

public class UserInfoDetail {
    /**
     * city_id and city_name are independent fields, and setting one never updates the other, so
     * callers must keep them consistent.
     */
    private int city_id;
    private String avatar;
    private String alipay_user_id;
    /**
     * invite_user_id reads 0 when never set, so an explicit 0 cannot be told apart from an unset
     * value.
     */
    private int invite_user_id;
    private String share_id;
    /**
     * birthday and create_time are kept as raw Strings, and no date parsing or format check
     * happens here.
     */
    private String birthday;
    private String phone;
    private String wx_open_id;
    private String description;
    private String create_time;
    private int favorite_count;
    /**
     * sex is an int with no range check, so any value is stored as given.
     */
    private int sex;
    /**
     * password is stored and returned as a plain String, with no transformation in this class.
     */
    private String password;
    private String nickname;
    /**
     * tomato and total_tomato are separate ints, and neither setter touches the other, so this
     * class keeps no relation between them.
     */
    private int tomato;
    private int id;
    private int follow_count;
    private String wx_union_id;
    private int total_tomato;
    private String city_name;
    /**
     * These four flags are stored apart from phone, wx_open_id and alipay_user_id, so a flag can
     * be true while the matching id field is null, because nothing here links them.
     */
    private boolean first_withdraw;
    private boolean phone_is_bind;
    private boolean wx_is_bind;
    private boolean ali_is_bind;

    public int getTotal_tomato() {
        return total_tomato;
    }

    public void setTotal_tomato(int total_tomato) {
        this.total_tomato = total_tomato;
    }

    public boolean isFirst_withdraw() {
        return first_withdraw;
    }

    public void setFirst_withdraw(boolean first_withdraw) {
        this.first_withdraw = first_withdraw;
    }

    public boolean isPhone_is_bind() {
        return phone_is_bind;
    }

    public void setPhone_is_bind(boolean phone_is_bind) {
        this.phone_is_bind = phone_is_bind;
    }

    public boolean isWx_is_bind() {
        return wx_is_bind;
    }

    public void setWx_is_bind(boolean wx_is_bind) {
        this.wx_is_bind = wx_is_bind;
    }

    public boolean isAli_is_bind() {
        return ali_is_bind;
    }

    public void setAli_is_bind(boolean ali_is_bind) {
        this.ali_is_bind = ali_is_bind;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    /**
     * Setters appear out of field order, and each assigns one field and leaves all others
     * unchanged.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public void setWx_union_id(String wx_union_id) {
        this.wx_union_id = wx_union_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAlipay_user_id(String alipay_user_id) {
        this.alipay_user_id = alipay_user_id;
    }

    public void setInvite_user_id(int invite_user_id) {
        this.invite_user_id = invite_user_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWx_open_id(String wx_open_id) {
        this.wx_open_id = wx_open_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }

    public int getTomato() {
        return tomato;
    }

    public int getId() {
        return id;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public String getWx_union_id() {
        return wx_union_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAlipay_user_id() {
        return alipay_user_id;
    }

    public int getInvite_user_id() {
        return invite_user_id;
    }

    public String getShare_id() {
        return share_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getWx_open_id() {
        return wx_open_id;
    }

    public String getDescription() {
        return description;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public int getSex() {
        return sex;
    }
}
