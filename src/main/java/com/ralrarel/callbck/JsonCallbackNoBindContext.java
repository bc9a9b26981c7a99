package com.ralrarel.callbck;

/**
 * A JsonCallback for callers that are not a BaseActivity (receivers, plain activities): errors are only
 * passed to onError, nothing is shown.
 */
public abstract class JsonCallbackNoBindContext<T> extends JsonCallback<T> {
    public JsonCallbackNoBindContext() {
        super(null);
    }
}
