/*
 * Wraps a TimeLine list; timeLine stays null until the setter runs.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * A user's photo time line.
 */
public class TimeLineData {
	private List<TimeLine> timeLine;

	public List<TimeLine> getTimeLine() {
		return timeLine;
	}

	public void setTimeLine(List<TimeLine> timeLine) {
		this.timeLine = timeLine;
	}

}
