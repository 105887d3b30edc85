/*
 * Wraps one page of posts with two int time markers; the list may be null, and both markers read 0
 * when never set.
 */
package com.misaren.explorer.data.bean.wordpress;

import java.util.List;

/**
 * 一页文章 (post/category, videos, api/posts). maxTime/minTime are sent back with the next page.
 */
public class CategoryPost {

    /**
     * Nothing here guarantees a non-null list, so check before iterating.
     */
    private List<PostsBean> posts;
    private int maxTime;
    private int minTime;

    public List<PostsBean> getPosts() {
        return posts;
    }

    public void setPosts(List<PostsBean> posts) {
        this.posts = posts;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }
}
