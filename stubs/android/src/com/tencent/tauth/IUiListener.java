// Stand-in for the Tencent QQ open SDK com.tencent.tauth.IUiListener (result of login and other calls).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
