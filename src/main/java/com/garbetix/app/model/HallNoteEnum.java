/*
 * Groups three nested enums; their lower-case constants keep name() strings such as reply_time
 * exactly as written.
 */
package com.garbetix.app.model;

public class HallNoteEnum {
	public static enum OrderBy {
		reply_time, create_time, hot
	}

	public static enum HallNoteType {
		UserNear, Follow, All, User, Topic, Hot, Search, DynamicNear
	}

	public static enum NoteType {
		travel_notes, dynamic
	}
}
