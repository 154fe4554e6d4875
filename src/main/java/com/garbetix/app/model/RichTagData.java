/*
 * Holds a list of RichTag under tag, with no logic.
 */
package com.garbetix.app.model;

import java.util.List;

public class RichTagData {

	private List<RichTag> tag;

	public List<RichTag> getTag() {
		return tag;
	}

	public void setTag(List<RichTag> tag) {
		this.tag = tag;
	}

}
