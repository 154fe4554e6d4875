/*
 * A VolleyEntry fixed to String keys and values, with an explicit serialVersionUID.
 */
package com.garbetix.app.volley;

public class RequestEntry extends VolleyEntry<String, String> {
	
	public RequestEntry(String key, String value) {
		super(key, value);
		
	}

	private static final long serialVersionUID = 5036707144355652225L;
	
	
}
