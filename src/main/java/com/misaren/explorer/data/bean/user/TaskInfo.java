/*
 * Plain holder of five int counters, check_in, view_count, be_thumbs_up_count, share_count and
 * tomato, each with a setter and a getter and no value derived from another.
 */
package com.misaren.explorer.data.bean.user;

public class TaskInfo {
    /**
     * check_in is an int rather than a boolean, so callers read it as a number, and if never set
     * it reads 0 like every other field here.
     */
    private int check_in;
    private int view_count;
    private int be_thumbs_up_count;
    private int share_count;
    private int tomato;

    public void setCheck_in(int check_in) {
        this.check_in = check_in;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public void setBe_thumbs_up_count(int be_thumbs_up_count) {
        this.be_thumbs_up_count = be_thumbs_up_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }

    public int getCheck_in() {
        return check_in;
    }

    public int getView_count() {
        return view_count;
    }

    public int getBe_thumbs_up_count() {
        return be_thumbs_up_count;
    }

    public int getShare_count() {
        return share_count;
    }

    public int getTomato() {
        return tomato;
    }
}
