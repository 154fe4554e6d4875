package com.garbetix.app.util;

import com.garbetix.app.volley.VolleyEntry;

import java.util.ArrayList;

/**
 * An ordered list of key and value pairs; a repeated key is kept once for each call.
 */
public class EntryList<K, V> extends ArrayList<VolleyEntry<K, V>> {

	private static final long serialVersionUID = 1L;

	public void addEntry(K key, V value) {
		add(new VolleyEntry<K, V>(key, value));
	}

	public void put(K key, V value) {
		addEntry(key, value);
	}

	public void add(K key, V value) {
		addEntry(key, value);
	}
}
