// Stand-in for the VCamera SDK's MediaObject: one video being recorded, made of parts, in a working folder.
package com.yixia.weibo.sdk.model;

import java.io.File;
import java.util.LinkedList;

public class MediaObject {
	/** One recorded stretch: its file and start/end times (ms). */
	public static class MediaPart {
		public final String path;
		public final long start;
		public long end;

		public MediaPart(String path, long start) {
			this.path = path;
			this.start = start;
			this.end = start;
		}
	}

	private final String key;
	private final String folder;
	/** The part being recorded, if any. */
	public MediaPart f;
	/** The recorded parts, in order. */
	public LinkedList<MediaPart> g = new LinkedList<MediaPart>();

	public MediaObject(String key, String folder) {
		this.key = key;
		this.folder = folder;
	}

	public String getFolder() {
		return folder;
	}

	/** The encoded video, inside the working folder. */
	public String a() {
		return folder + File.separator + key + ".mp4";
	}

	/** Where the finished video goes: beside the working folder. */
	public String b() {
		return folder + ".mp4";
	}

	/** The recorded length in whole seconds. */
	public int c() {
		long ms = 0;
		for (MediaPart part : g) {
			ms += part.end - part.start;
		}
		return (int) (ms / 1000);
	}

	/** Removes the part, and its file when asked. */
	public void a(MediaPart part, boolean deleteFile) {
		g.remove(part);
		if (deleteFile) {
			new File(part.path).delete();
		}
	}

	/** Removes every part and its file. */
	public void f() {
		while (!g.isEmpty()) {
			a(g.getLast(), true);
		}
		f = null;
	}
}
