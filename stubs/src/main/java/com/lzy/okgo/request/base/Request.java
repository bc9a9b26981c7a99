/*
 * Stand-in for OkGo's com.lzy.okgo.request.base.Request (see com.lzy.okgo.OkGo): a request being built,
 * sent by execute(Callback) through OkHttp.
 *
 * Order of the callbacks, all on the main thread: onStart (before the call is sent), then onSuccess with
 * the converted body or onError with the exception, then onFinish. A status of 404 or 500 and above is an
 * error without conversion; otherwise Callback.convertResponse runs on the worker thread and anything it
 * throws becomes the error. A call cancelled through OkGo.cancelTag gets only onFinish.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The OkHttp request to send, with url, method, body and tag. */
    protected abstract okhttp3.Request generateRequest();

    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okGo.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                final Call call;
                try {
                    call = okGo.getOkHttpClient().newCall(generateRequest());
                } catch (RuntimeException e) {
                    // e.g. a malformed url
                    callback.onError(Response.<T>error(e, null));
                    callback.onFinish();
                    return;
                }
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(okGo, call, callback, Response.<T>error(e, null), false);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) {
                        try {
                            int code = response.code();
                            if (code == 404 || code >= 500) {
                                deliver(okGo, call, callback,
                                        Response.<T>error(new IOException("HTTP " + code + " " + response.message()), response), false);
                                return;
                            }
                            T body;
                            try {
                                body = callback.convertResponse(response);
                            } catch (Throwable t) {
                                deliver(okGo, call, callback, Response.<T>error(t, response), false);
                                return;
                            }
                            deliver(okGo, call, callback, Response.success(body, response), true);
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        });
    }

    private static <T> void deliver(OkGo okGo, final Call call, final Callback<T> callback,
                                    final Response<T> response, final boolean success) {
        okGo.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    if (success) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                }
                callback.onFinish();
            }
        });
    }
}
