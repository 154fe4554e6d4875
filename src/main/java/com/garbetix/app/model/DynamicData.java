/*
 * Wraps one post of a reply; dynamic is null when the reply lacks that key.
 */
package com.garbetix.app.model;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key dynamic.
 */
public class DynamicData {
	private Dynamic dynamic;

	public Dynamic getDynamic() {
		return dynamic;
	}

	public void setDynamic(Dynamic dynamic) {
		this.dynamic = dynamic;
	}

}
