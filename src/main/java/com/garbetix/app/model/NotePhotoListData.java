/*
 * Carries a list of NotePhoto under notes plus size and total ints; neither count is derived from
 * or checked against the list's length.
 */
package com.garbetix.app.model;

import java.util.List;

public class NotePhotoListData {

    private List<NotePhoto> notes;
    private int size;
    private int total;

    public List<NotePhoto> getNotes() {
        return notes;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setNotes(List<NotePhoto> notes) {
        this.notes = notes;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
