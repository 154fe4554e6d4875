/*
 * Persists a latitude/longitude pair and its address with ORMLite, and converts to and from the
 * map library's LatLng.
 */
package com.garbetix.app.model;

import com.amap.api.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A point with its address; stored in its own table, rows are referred to by id.
 */
@DatabaseTable
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * generatedId means the database assigns id when the row is created, so a new Location keeps
	 * id 0 until it is saved.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	@DatabaseField(columnName = "lat")
	private double lat;
	@DatabaseField(columnName = "lng")
	private double lng;
	/**
	 * No columnName is given, so the column takes the field name, address.
	 */
	@DatabaseField
	private String address;

	public Location() {
	}

	/**
	 * Copies the two coordinates out of latLng; passing null throws NullPointerException.
	 */
	public Location(LatLng latLng, String address) {
		this.lat = latLng.latitude;
		this.lng = latLng.longitude;
		this.address = address;
	}

	/**
	 * Builds a new LatLng from the stored doubles on each call, so a pair passed to the
	 * constructor comes back unchanged.
	 */
	public LatLng toLatLng() {
		return new LatLng(lat, lng);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
