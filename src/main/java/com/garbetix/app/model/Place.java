/*
 * Uses one recursive type for both levels of the place tree, so no separate city class is needed.
 */
package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A province or city; a province holds its cities in places.
 */
public class Place implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * Nests the next level as Place again; nothing here limits the depth or fills the list.
	 */
	private List<Place> places;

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

	public List<Place> getPlaces() {
		return places;
	}

	public void setPlaces(List<Place> places) {
		this.places = places;
	}

}
