/*
 * Carries a list of Comment replies with separate size and total ints; nothing ties either count
 * to the list's actual length, so a reader must not assume size equals getReplies().size().
 */
package com.garbetix.app.model;

import java.util.ArrayList;

public class CommentListData {

    private ArrayList<Comment> replies;
    private int size;
    private int total;

    public ArrayList<Comment> getReplies() {
        return replies;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setReplies(ArrayList<Comment> replies) {
        this.replies = replies;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
