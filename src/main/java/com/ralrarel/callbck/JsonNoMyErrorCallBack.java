package com.ralrarel.callbck;

import com.lzy.okgo.model.Response;
import com.ralrarel.base.BaseActivity;

/**
 * A JsonCallback whose errors go to handleErrorNoMyError, so the server's own error messages
 * (MyException) are never shown.
 */
public abstract class JsonNoMyErrorCallBack<T> extends JsonCallback<T> {
    public JsonNoMyErrorCallBack(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onError(Response<T> response) {
        if (boundActivity() != null) {
            boundActivity().handleErrorNoMyError(response);
        }
    }
}
