// Stand-in for the older WeChat SDK's openapi.WXMediaMessage: the same as modelmsg's.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage extends com.tencent.mm.sdk.modelmsg.WXMediaMessage {
	public WXMediaMessage(IMediaObject mediaObject) {
		super(mediaObject);
	}
}
