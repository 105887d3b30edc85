/*
 * Plain holder for one invitation entry: the entry's id and user_id, the invited user's id,
 * nickname and avatar string, and a tomato count. Setters store values without checks, and getters
 * return them unchanged.
 */
package com.misaren.explorer.data.bean.user;

public class InvitationBenefits {
    /**
     * The three be_invited_user_ fields are separate from user_id, and setting one never changes
     * the other.
     */
    private int be_invited_user_id;
    private String be_invited_user_avatar;
    private int tomato;
    private int id;
    private int user_id;
    private String be_invited_user_nickname;

    public void setBe_invited_user_id(int be_invited_user_id) {
        this.be_invited_user_id = be_invited_user_id;
    }

    /**
     * The avatar is held as a plain String, so a null or empty value is stored without any check.
     */
    public void setBe_invited_user_avatar(String be_invited_user_avatar) {
        this.be_invited_user_avatar = be_invited_user_avatar;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setBe_invited_user_nickname(String be_invited_user_nickname) {
        this.be_invited_user_nickname = be_invited_user_nickname;
    }

    public int getBe_invited_user_id() {
        return be_invited_user_id;
    }

    public String getBe_invited_user_avatar() {
        return be_invited_user_avatar;
    }

    public int getTomato() {
        return tomato;
    }

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getBe_invited_user_nickname() {
        return be_invited_user_nickname;
    }
}
