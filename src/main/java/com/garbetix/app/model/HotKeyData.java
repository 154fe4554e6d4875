/*
 * Wraps a list of strings; the setter stores the reference given.
 */
package com.garbetix.app.model;

import java.util.List;

public class HotKeyData {

	private List<String> hotkey;

	public List<String> getHotkey() {
		return hotkey;
	}

	public void setHotkey(List<String> hotkey) {
		this.hotkey = hotkey;
	}
	
	
}
