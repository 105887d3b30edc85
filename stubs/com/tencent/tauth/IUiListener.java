/* Stand-in for the QQ Connect SDK (com.tencent.tauth.IUiListener): the callback of Tencent's share calls.
 * The app's QQShareListener implements it. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
