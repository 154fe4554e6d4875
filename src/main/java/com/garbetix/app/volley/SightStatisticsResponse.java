/*
 * Binds BasicRespone to SightStatistics; getData and setData simply read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.SightStatistics;

public class SightStatisticsResponse extends BasicRespone<SightStatistics> {

	@Override
	public SightStatistics getData() {
		return data;
	}

	@Override
	public void setData(SightStatistics data) {
		this.data = data;
	}

	
}
