/*
 * Serializable sight record with no database mapping. It nests a Location and a Photo list, and
 * holds the want-to and been-there figures.
 */
package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A sight: names, cover, photos, place, descriptions and the want-to/been-there counts and flags.
 */
public class Sight implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * en_name is held apart from name; either may be null.
	 */
	private String en_name;
	private String small_img;
	private List<Photo> photos;
	/**
	 * The nested Location travels inside this object; its id stays 0 unless the data carries one.
	 */
	private Location location;
	private String more_desc;
	private String sketch_desc;
	/**
	 * want_to and been_there are plain counts that the setters change on their own. Toggling want
	 * or been does not change them, so a caller that flips a flag must adjust the matching count
	 * itself. For example, want false to true leaves want_to unchanged.
	 */
	private int want_to;
	private int been_there;
	/**
	 * Both flags start false and change only through setWant and setBeen.
	 */
	private boolean want;
	private boolean been;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public String getSmall_img() {
		return small_img;
	}

	public void setSmall_img(String small_img) {
		this.small_img = small_img;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getMore_desc() {
		return more_desc;
	}

	public void setMore_desc(String more_desc) {
		this.more_desc = more_desc;
	}

	public String getSketch_desc() {
		return sketch_desc;
	}

	public void setSketch_desc(String sketch_desc) {
		this.sketch_desc = sketch_desc;
	}

	public int getWant_to() {
		return want_to;
	}

	public void setWant_to(int want_to) {
		this.want_to = want_to;
	}

	public int getBeen_there() {
		return been_there;
	}

	public void setBeen_there(int been_there) {
		this.been_there = been_there;
	}

	public boolean isWant() {
		return want;
	}

	public void setWant(boolean want) {
		this.want = want;
	}

	public boolean isBeen() {
		return been;
	}

	public void setBeen(boolean been) {
		this.been = been;
	}

}
