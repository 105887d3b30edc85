package com.misaren.explorer.event;

import com.misaren.explorer.data.bean.wordpress.Comment;

/**
 * A comment changed (new reply or thumbs-up).
 */
public class UpdateCommentEvent {
    public Comment comment;

    public UpdateCommentEvent(Comment comment) {
        this.comment = comment;
    }
}
