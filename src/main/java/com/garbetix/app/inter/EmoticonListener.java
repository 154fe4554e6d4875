/*
 * One-method callback that hands an Emoticon object to whichever class implements it.
 */
package com.garbetix.app.inter;

import com.garbetix.app.model.Emoticon;

public interface EmoticonListener {
	public void onEmoticonClick(Emoticon emoticon);

}
