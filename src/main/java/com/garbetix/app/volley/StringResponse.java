/*
 * Binds BasicRespone to StringData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.StringData;

public class StringResponse extends BasicRespone<StringData> {
	
	@Override
	public StringData getData() {
		
		return data;
	}

	@Override
	public void setData(StringData data) {
		this.data = data;
	}

 
}
