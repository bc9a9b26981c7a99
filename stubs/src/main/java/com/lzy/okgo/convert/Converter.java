/*
 * Stand-in for OkGo's com.lzy.okgo.convert.Converter (see com.lzy.okgo.OkGo): turns the OkHttp response
 * into the callback's model. Runs on the OkHttp worker thread; anything it throws reaches onError.
 */
package com.lzy.okgo.convert;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
