/*
 * Plain holder for a note's id, creation time, links, Photo list, video image and video status,
 * with no parceling and no checks on any value.
 */
package com.garbetix.app.model;

import java.util.List;

public class NotePhoto {

    private long create_time;
    private int id;
    private List<Links> links;
    /**
     * Holds Photo objects, not the NestedPhoto type that ExpandMedia uses.
     */
    private List<Photo> photos;
    private String video_img;
    /**
     * Reuses ExpandMedia.Status, so the same four constants apply; a null reference is allowed
     * here and is not the same as Status.NULL.
     */
    private ExpandMedia.Status video_status;

    public long getCreate_time() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    public List<Links> getLinks() {
        return links;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public String getVideo_img() {
        return video_img;
    }

    public ExpandMedia.Status getVideo_status() {
        return video_status;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLinks(List<Links> links) {
        this.links = links;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }

    public void setVideo_status(ExpandMedia.Status video_status) {
        this.video_status = video_status;
    }

}
