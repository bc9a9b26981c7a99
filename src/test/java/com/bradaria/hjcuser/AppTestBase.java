package com.bradaria.hjcuser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.google.gson.JsonParser;
import com.ralrarel.UserUtils;
import com.ralrarel.utils.appSign.MD5;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;

/**
 * What the job tests share: the stand-in API server on a free loopback port with the app's hosts
 * pointed at it (the hjc.server setting), and a wait that runs the main looper while requests
 * complete on OkHttp's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ApiServer.start(0);
        System.setProperty("hjc.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("hjc.server");
        server.stop();
    }

    /** Lets the requests a test left running answer within it, so none reaches the next test. */
    @After
    public void finishRequests() {
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    /**
     * Lets every request in flight answer, and the requests those answers send, until none is left: so that a
     * screen's own start requests (and the dialogs they open) are done before the test clicks.
     */
    protected static void settle() {
        waitFor(() -> {
            if (requestsInFlight() > 0) return false;
            shadowOf(Looper.getMainLooper()).idle(); // answers already handed to the main thread may send more
            return requestsInFlight() == 0;
        });
    }

    private static int requestsInFlight() {
        okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount();
    }

    /** Runs the main looper until the condition holds, failing after 30 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs a phone in on the server (code, SMS, login) and stores the login as the app does. */
    protected static JsonObject signIn(String phone) throws IOException {
        JsonObject code = post("/login/verification", "phone", phone).getAsJsonObject("data");
        post("/login/new_login", "phone", phone, "verification", MD5.hexdigest("YOUR_SMS_SALT" + code.get("code").getAsString()));
        JsonObject user = post("/login/login", "phone", phone, "code", server.lastSmsCode(phone)).getAsJsonObject("data");
        UserUtils.login(user.get("user_id").getAsString(), user.get("head").getAsString(), user.get("nick").getAsString(), phone);
        return user;
    }

    /** Posts name/value pairs to the stand-in server as a signed-in test's setup, returning the reply. */
    protected static JsonObject post(String path, String... nameValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("timestamp", String.valueOf(System.currentTimeMillis()));
        for (int i = 0; i < nameValues.length; i += 2) form.add(nameValues[i], nameValues[i + 1]);
        Request request = new Request.Builder().url(server.url() + "/user" + path).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
