/*
 * Carries an invitation summary: a friend count plus an image and a link, each exposed through a
 * getter and setter pair.
 */
package com.misaren.explorer.data.bean.user;

/**
 * 裂变活动 (promotion/invite).
 */
public class Promotion {

    /**
     * An int, so the count reads 0 when never set.
     */
    private int friends;     // 已邀请好友数
    private String image;
    private String url;

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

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
