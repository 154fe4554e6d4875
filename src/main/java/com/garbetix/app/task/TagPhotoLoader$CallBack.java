/*
 * Receives a tag photo load's outcome, reported by tag only, without the city.
 */
package com.garbetix.app.task;

import com.garbetix.app.model.NotePhoto;

import java.util.List;

public interface TagPhotoLoader$CallBack{
	public void onSuccess(String tag, List<NotePhoto> notes);
	public void onFailure(String tag);
}
