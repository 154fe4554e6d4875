/*
 * Wraps a single Comment in the reply field, with no logic beyond access.
 */
package com.garbetix.app.model;

public class CommentData {

    private Comment reply;

    public Comment getReply() {
        return reply;
    }

    public void setReply(Comment replies) {
        this.reply = replies;
    }

}
