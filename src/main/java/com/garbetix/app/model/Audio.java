/*
 * Both fields come in through setters. Being Serializable lets the clip travel inside bundles and
 * extras as a single object.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * An uploaded voice clip: its URL and its length in seconds; sent in a chat message extra.
 */
public class Audio implements Serializable {
	private static final long serialVersionUID = 1L;

	private String audio;
	private int audioLength;

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(int audioLength) {
		this.audioLength = audioLength;
	}

}
