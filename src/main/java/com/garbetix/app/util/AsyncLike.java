/*
 * Keeps a second like or unlike request for a note from starting while one for the same note is
 * already running. Each call records the note id in a static set and starts the matching task. The
 * id is removed when the task's listener receives the "id" entry of its result Bundle.
 */
package com.garbetix.app.util;

import android.content.Context;
import android.os.Bundle;

import com.garbetix.app.model.SimpleNote;
import com.garbetix.app.task.NoteLikeTask;
import com.garbetix.app.task.NoteUnLikeTask;
import com.garbetix.app.task.TaskListener;

import java.util.HashSet;
import java.util.Set;

public class AsyncLike {

	/**
	 * These static sets are only read or written from callers and onResult, and are not
	 * synchronized.
	 */
	private static Set<Long> likes = new HashSet<Long>();
	private static Set<Long> unlikes = new HashSet<Long>();

	public static void noteLike(Context context, int userId, long noteId,
			SimpleNote travleNote) {
		// A repeated call for the same id before its result returns is dropped silently; likes and
		// unlikes are tracked in separate sets, so a like and an unlike for one note can run at
		// the same time.
		if (!likes.contains(noteId)) {
			likes.add(noteId);

			TaskListener internListener = new TaskListener() {

				@Override
				public void onResult(boolean isSuccess, Bundle bundle) {
					long resultId = bundle.getLong("id");
					likes.remove(resultId);
				}
			};
			new NoteLikeTask(context, internListener, userId, noteId,
					travleNote).execute();
		}
	}

	public static void noteUnlike(Context context, long noteId) {
		if (!unlikes.contains(noteId)) {
			unlikes.add(noteId);
			TaskListener internListener = new TaskListener() {

				@Override
				public void onResult(boolean isSuccess, Bundle bundle) {
					long resultId = bundle.getLong("id");
					unlikes.remove(resultId);

				}
			};
			new NoteUnLikeTask(context, internListener, noteId).execute();
		}
	}
}
