/*
 * Stand-in for OkGo 3 (com.lzy.okgo), the HTTP library the app was written against; it is not served by
 * any registry. Only the members the app calls are here, and they hand the real work on to OkHttp 3:
 * OkGo.get/post build requests, execute(Callback) sends them asynchronously, Callback.convertResponse runs
 * on the OkHttp worker thread, and onStart / onSuccess or onError / onFinish (and downloadProgress) are
 * delivered on the Android main thread. OkGo.getInstance().cancelTag(tag) cancels the calls sent with that
 * tag; a cancelled call gets only onFinish.
 *
 * Local server setting: when the Java system property "hjc.server" is set (for example
 * "http://127.0.0.1:40123"), every request whose host ends with ".example" or is "api.weixin.qq.com" is
 * sent to that scheme, host and port instead, with path and query unchanged (LocalServerInterceptor
 * below). Without the property the addresses in the app's code are used as they are.
 */
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkGo {
    /** Name of the system property that points the app's hosts at a local server. */
    public static final String SERVER_PROPERTY = "hjc.server";

    private static final long TIMEOUT_SECONDS = 60;
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;
    private Handler delivery;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .addInterceptor(new LocalServerInterceptor())
                    .build();
        }
        return okHttpClient;
    }

    /** Runs the task on the main thread: at once when already there, else posted to it. */
    public void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            synchronized (this) {
                if (delivery == null) {
                    delivery = new Handler(Looper.getMainLooper());
                }
            }
            delivery.post(task);
        }
    }

    /** Cancels every queued or running call that was sent with this tag. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        OkHttpClient client = getOkHttpClient();
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Sends requests for the app's hosts to the server named by the "hjc.server" property, if set. */
    static final class LocalServerInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            String server = System.getProperty(SERVER_PROPERTY);
            if (server != null && !server.trim().isEmpty()) {
                HttpUrl target = HttpUrl.parse(server.trim());
                HttpUrl url = request.url();
                String host = url.host();
                if (target != null && (host.endsWith(".example") || host.equals("api.weixin.qq.com"))) {
                    HttpUrl redirected = url.newBuilder()
                            .scheme(target.scheme())
                            .host(target.host())
                            .port(target.port())
                            .build();
                    request = request.newBuilder().url(redirected).build();
                }
            }
            return chain.proceed(request);
        }
    }
}
