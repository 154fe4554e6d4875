/*
 * Callback with a single method that receives the NotePhoto an event concerns.
 */
package com.garbetix.app.inter;

import com.garbetix.app.model.NotePhoto;

public interface NotePhotoListener {
	public void onNotePhotoClick(NotePhoto notePhoto);
}
