/*
 * Overrides the inherited data accessors so they read and write AudioData directly.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.AudioData;

public class AudioResponse extends BasicResponse<AudioData> {

	@Override
	public AudioData getData() {
		return data;
	}

	@Override
	public void setData(AudioData data) {
		this.data = data;
	}

}
