/*
 * Wraps the clip returned after an upload; audio is null when the reply has no audio key.
 */
package com.garbetix.app.model;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key audio: the uploaded clip.
 */
public class AudioData {
	private Audio audio;

	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

}
