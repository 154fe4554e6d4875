// Stand-in for the VCamera SDK's MediaRecorderNative: the native-encoder recorder; here the same device as its base.
package com.yixia.weibo.sdk;

public class MediaRecorderNative extends MediaRecorderBase {
}
