/*
 * Holds an image URL and a target URL in a plain mutable bean; both stay null until set.
 */
package com.misaren.explorer.data.bean.user;

/**
 * 红包 (redbag).
 */
public class RedBag {

    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
