package com.ralrarel.callbck;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.ralrarel.base.BaseActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the reply as the type the subclass fixes (new JsonCallback&lt;ResponseBean&lt;Foo&gt;&gt;(activity) {...}),
 * through JsonConvert; a ResponseBean whose code is not 0 arrives in onError as a MyException. Errors go
 * to the activity's handleError; a null activity is allowed and then errors are only passed on.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private final BaseActivity activity;

    public JsonCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        return new JsonConvert<T>(modelType()).convertResponse(response);
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        if (activity != null) {
            activity.handleError(response);
        }
    }

    /** Package-private, so it never hides getActivity() of a Fragment that holds a callback. */
    BaseActivity boundActivity() {
        return activity;
    }

    /**
     * The type argument of the nearest parameterized superclass of the concrete callback class.
     */
    private Type modelType() {
        Type type = getClass().getGenericSuperclass();
        while (type instanceof Class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException(getClass().getName() + " does not fix the type of the reply");
        }
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
