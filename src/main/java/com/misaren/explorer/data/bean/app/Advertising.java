/*
 * Carries one advertising record as six plain fields with matching getters and setters and no
 * other logic.
 */
package com.misaren.explorer.data.bean.app;

public class Advertising {

    /**
     * Every field starts as null or 0 and changes only through its setter, so string fields must
     * be checked for null before use.
     */
    private String url;
    private String msg;
    private String img;
    private int typeid;
    private String business;
    private int id;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getUrl() {
        return url;
    }

    public String getMsg() {
        return msg;
    }

    public String getImg() {
        return img;
    }

    public int getTypeid() {
        return typeid;
    }

    public String getBusiness() {
        return business;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
