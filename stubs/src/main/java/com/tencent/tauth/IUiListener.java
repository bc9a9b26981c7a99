// Stand-in for the QQ open SDK (com.tencent.tauth.IUiListener): the answer of a sign-in, user-info or
// share call.
package com.tencent.tauth;

public interface IUiListener {
    /** {@code response} is a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
