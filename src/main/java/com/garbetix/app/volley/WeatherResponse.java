/*
 * Binds BasicRespone to Weather; getData and setData expose the inherited data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.Weather;

public class WeatherResponse extends BasicRespone<Weather> {

	public Weather getData() {
		return data;
	}

	public void setData(Weather data) {
		this.data = data;
	}
	
}
