package com.bradaria.hjcuser;

import android.app.Application;
import android.text.TextUtils;

import com.ralrarel.Constants;
import com.ralrarel.utils.SpUtils;
import com.ralrarel.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.io.File;

/**
 * The application. It gives the shared helpers their context, sets up the default EventBus and
 * registers the app with WeChat. wxId is the WeChat app id the WeChat callback screens use: the
 * sign-in id until a payment reply sets the id it was made for. phone is the user's phone number
 * once the menu has loaded it.
 */
public class App extends Application {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static String wxId = WX_APP_ID;
    public static String phone;

    @Override
    public void onCreate() {
        super.onCreate();
        SpUtils.init(this);
        ToastUtils.init(this);
        // Many events (payment, login, order changes) are posted while no screen listens for
        // them, so that case is not logged or re-posted.
        try {
            EventBus.builder()
                    .logNoSubscriberMessages(false)
                    .sendNoSubscriberEvent(false)
                    .installDefaultEventBus();
        } catch (EventBusException e) {
            // The default bus already exists in this process, set up by an earlier onCreate.
        }
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxapi.registerApp(WX_APP_ID);
    }

    /**
     * Creates the directories the photo picker compresses into and the share image and
     * downloads are saved into. Safe to call any number of times.
     */
    public static void initApp() {
        makeDirs(Constants.IMAGE_CACHE_DIR);
        makeDirs(Constants.IMAGE_CACHE_DIR_TEMP);
    }

    private static void makeDirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
