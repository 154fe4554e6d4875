/*
 * Holds a list of TravelTheme objects in the field topics, null until set.
 */
package com.garbetix.app.model;

import java.util.List;

public class TravelThemeListData {
	private List<TravelTheme> topics;

	public List<TravelTheme> getTopics() {
		return topics;
	}

	public void setTopics(List<TravelTheme> topics) {
		this.topics = topics;
	}
}
