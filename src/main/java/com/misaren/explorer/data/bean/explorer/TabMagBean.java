/*
 * Describes one browser tab by its page title and URL, both given at construction and changeable
 * later through setters.
 */
package com.misaren.explorer.data.bean.explorer;

/**
 * 浏览器标签 (saved as the "tabList" preference): one open page.
 */
public class TabMagBean {

    /**
     * Either value may be null; nothing here checks them.
     */
    private String title;
    private String url;

    public TabMagBean(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
