package com.ralrarel.callbck;

import com.lzy.okgo.callback.AbsCallback;

/**
 * The reply body as text, read through JsonConvert; the caller parses it.
 */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return new JsonConvert<String>(String.class).convertResponse(response);
    }
}
