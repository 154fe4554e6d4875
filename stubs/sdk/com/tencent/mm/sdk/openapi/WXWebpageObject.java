// Stand-in for the older WeChat SDK's openapi.WXWebpageObject: the same as modelmsg's.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject extends com.tencent.mm.sdk.modelmsg.WXWebpageObject {
}
