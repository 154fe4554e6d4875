/*
 * Pairs a name with a list of StoreVideo; the list reference is stored and returned directly, so
 * any change made through either side is shared.
 */
package com.garbetix.app.model;

import java.util.List;

public class StoreVideoFolder {

    private String name;
    private List<StoreVideo> videoList;

    public String getName() {
        return name;
    }

    public List<StoreVideo> getVideoList() {
        return videoList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideoList(List<StoreVideo> videoList) {
        this.videoList = videoList;
    }
}
