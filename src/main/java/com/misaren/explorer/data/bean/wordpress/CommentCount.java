/*
 * Pairs a total count with one page of comments; nothing ties count to comments.size(), so the
 * total can be larger than the page.
 */
package com.misaren.explorer.data.bean.wordpress;

import java.util.List;

/**
 * 一页评论 (v2/post/comments, v2/post/replies) with the total count.
 */
public class CommentCount {

    private int count;
    private List<Comment> comments;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
