/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads / com.baidu.mobad.feeds, not served): a plain placeholder ad, no network. */
package com.baidu.mobad.feeds;

/** Reason type of onNativeFail; the placeholder never fails, so it holds no codes. */
public enum NativeErrorCode {
}
