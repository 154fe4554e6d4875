/*
 * Receives the outcome of an owner's photo-note load, keyed by owner id.
 */
package com.garbetix.app.task;

import com.garbetix.app.model.NotePhoto;

import java.util.List;

public interface NotePhotoLoader$CallBack{
	public void onSuccess(int ownerId, List<NotePhoto> notes);
	public void onFailure(int ownerId);
}
