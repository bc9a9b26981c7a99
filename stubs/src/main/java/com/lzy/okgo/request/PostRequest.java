/*
 * Stand-in for OkGo's com.lzy.okgo.request.PostRequest (see com.lzy.okgo.OkGo): a POST of the params.
 * With isMultipart(true) or any file the body is multipart/form-data (text fields, then files with
 * their file names); otherwise it is an url-encoded form.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds the request body from the collected params only when execute calls generateRequest,
 * choosing an url-encoded or multipart body at that moment. Unlike OkGo's PostRequest, only files
 * and a map of text fields can be added.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private final HttpParams params = new HttpParams();
    private boolean isMultipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        params.put(key, file, file == null ? null : file.getName());
        return this;
    }

    public PostRequest<T> params(Map<String, String> map) {
        params.put(map);
        return this;
    }

    public HttpParams getParams() {
        return params;
    }

    @Override
    protected okhttp3.Request generateRequest() {
        return new okhttp3.Request.Builder().url(url).post(body()).tag(tag).build();
    }

    private RequestBody body() {
        if (!isMultipart && params.fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            return form.build();
        }
        if (params.urlParamsMap.isEmpty() && params.fileParams.isEmpty()) {
            // a multipart body needs at least one part
            return new FormBody.Builder().build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (HttpParams.FileWrapper wrapper : params.fileParams) {
            String type = URLConnection.guessContentTypeFromName(wrapper.fileName);
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            multipart.addFormDataPart(wrapper.key, wrapper.fileName, RequestBody.create(mediaType, wrapper.file));
        }
        return multipart.build();
    }
}
