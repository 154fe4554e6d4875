package com.garbetix.app.util;

import com.yixia.weibo.sdk.MediaRecorderNative;

/**
 * The video SDK's native recorder as CameraAct uses it; its members are the SDK's own.
 */
public class MediaRecorderFix extends MediaRecorderNative {
}
