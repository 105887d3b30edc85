/*
 * Holds one advertisement's title, click target, image URL and description, all given to the
 * constructor and replaceable through setters; no value is checked.
 */
package com.misaren.explorer.data.bean.explorer.configuration;

/**
 * 一条360广告, built from HttpConnectionUtil slot 0.
 */
public class Ad360 {

    private String title;
    private String adUrl;     // 点击地址
    private String imageUrl;
    private String desc;

    /**
     * Argument order is title, click URL, image URL, description; three of them are URL strings of
     * one type, so swapping two still compiles.
     */
    public Ad360(String title, String adUrl, String imageUrl, String desc) {
        this.title = title;
        this.adUrl = adUrl;
        this.imageUrl = imageUrl;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
