/*
 * Base activity that sends multipart POST requests through OkGo and cancels them when it is
 * destroyed. Each request is tagged with the activity, which lets onDestroy find every request
 * still pending.
 */
package com.bradaria.hjcuser.activity;

import android.app.Activity;

import com.google.gson.Gson;
import com.ralrarel.base.BaseParamMap;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.HashMap;

public class RequestActivity extends Activity {
    public <T> void postData(String urlStr, HashMap map, Callback<T> callback) {
        BaseParamMap params = new BaseParamMap();
        // The caller's entries are merged into a BaseParamMap, which is logged as JSON and then
        // attached as the request parameters.
        params.putAll(map);
        OkLogger.e("参数:" + new Gson().toJson(params));
        PostRequest<T> tPostRequest = OkGo.<T>post("https://api.example//user/" + urlStr).tag(this).isMultipart(true);
        tPostRequest.getParams().put(params);
        tPostRequest.execute(callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the same tag that postData sets.
        OkGo.getInstance().cancelTag(this);
    }
}
