/*
 * Plain holder for one income record: an id, a text remark, an int timeline, a tomato count and
 * the owning user_id, each read and written through its own accessor.
 */
package com.misaren.explorer.data.bean.user;

public class Income {
    private int id;
    private String remark;
    private int timeline;
    private int tomato;
    private int user_id;

    public void setId(int id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * timeline is a bare int with no unit or range check, so any value, including zero or a
     * negative one, is stored as given.
     */
    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public int getTimeline() {
        return timeline;
    }

    public int getTomato() {
        return tomato;
    }

    public int getUser_id() {
        return user_id;
    }
}
