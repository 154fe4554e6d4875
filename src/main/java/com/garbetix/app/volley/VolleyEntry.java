package com.garbetix.app.volley;

import java.io.Serializable;

/**
 * A key and value pair: a request parameter, an upload part or a queued item.
 */
public class VolleyEntry<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private K key;
	private V value;

	public VolleyEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
