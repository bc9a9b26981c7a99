/*
 * Tests WebViewActivity built with a title and an address. The WebView must load the address, a
 * page title must not replace the given one, and a download must be queued with DownloadManager.
 * The WebView is read as the first child of its container. The config swaps in PlatformRequest so
 * that the download request's public-directory call runs the platform's own code.
 */
package com.bradaria.hjcuser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The web page screen: its address loaded, its title kept over the page's, and a download handed to DownloadManager. */
@Config(shadows = WebViewTest.PlatformRequest.class)
public class WebViewTest extends AppTestBase {

    /**
     * Robolectric's Request shadow refuses a non-standard public directory on every SDK from 29, whatever the app's
     * target; this one runs the platform's own code, which lets an app targeting 28 (legacy storage) use one.
     */
    @Implements(DownloadManager.Request.class)
    public static class PlatformRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Gets the real Request behind the shadow and calls the platform method on it. The
         * destination is then set as the framework sets it, and getDestination later returns it.
         */
        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            return Shadow.directlyOn(ReflectionHelpers.<DownloadManager.Request>getField(this, "realObject"), DownloadManager.Request.class, "setDestinationInExternalPublicDir",
                    ClassParameter.from(String.class, dirType), ClassParameter.from(String.class, subPath));
        }
    }

    private WebViewActivity open() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "服务协议").putExtra("url", "https://portal.example//yinsi/");
        return Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
    }

    private static WebView web(WebViewActivity screen) {
        // The WebView is reached as the container's first child, not by an id of its own.
        return (WebView) ((FrameLayout) screen.findViewById(R.id.webViewContainnerFL)).getChildAt(0);
    }

    @Test
    public void loadsAddressAndKeepsTitle() {
        WebViewActivity screen = open();
        ShadowWebView shadow = shadowOf(web(screen));
        assertEquals("https://portal.example//yinsi/", shadow.getLastLoadedUrl());
        // Feeding a page title through the chrome client checks that the screen keeps the title
        // from the Intent.
        shadow.getWebChromeClient().onReceivedTitle(web(screen), "页面自己的标题");
        assertEquals("服务协议", ((TextView) screen.findViewById(R.id.center_text)).getText().toString());
    }

    @Test
    public void downloadGoesToDownloadManager() {
        // Legacy external storage, together with PlatformRequest, lets the request use a public
        // directory as its destination.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        WebViewActivity screen = open();
        // The last path segment is percent-encoded and no content disposition is given. The title
        // and path asserted below carry that segment in decoded form.
        shadowOf(web(screen)).getDownloadListener().onDownloadStart(
                "https://portal.example/files/%E8%AF%B4%E6%98%8E.pdf", "agent", "", "application/pdf", 10);
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager manager = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // One request shows the download was queued exactly once.
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals("说明.pdf", request.getTitle().toString());
        // The destination must end in the app's download folder under the decoded file name.
        assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith("/hjcuser/download/说明.pdf"));
    }
}
