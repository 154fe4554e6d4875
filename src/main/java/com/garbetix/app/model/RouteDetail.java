/*
 * Serializable detail of a route with no database mapping: its name, description, day count,
 * per-day DayPath list, photos and the collected flag.
 */
package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A route with its days, photos and whether the user collected it.
 */
public class RouteDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String description;
	/**
	 * days is a separate number from day_paths. Nothing here keeps days equal to day_paths.size(),
	 * so code that reads one should not assume the other.
	 */
	private int days;
	private List<DayPath> day_paths;
	private List<Photo> photos;
	/**
	 * collected starts false and changes only through setCollected.
	 */
	private boolean collected;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public List<DayPath> getDay_paths() {
		return day_paths;
	}

	public void setDay_paths(List<DayPath> day_paths) {
		this.day_paths = day_paths;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

}
