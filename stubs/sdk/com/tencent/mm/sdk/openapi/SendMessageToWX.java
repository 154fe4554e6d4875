// Stand-in for the older WeChat SDK's openapi.SendMessageToWX: the same as modelmsg's.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX extends com.tencent.mm.sdk.modelmsg.SendMessageToWX {
}
