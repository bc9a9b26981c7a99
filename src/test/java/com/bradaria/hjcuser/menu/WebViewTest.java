package com.bradaria.hjcuser.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowWebView;

/** The web page screen: its address loaded and its title kept over the page's. */
public class WebViewTest extends AppTestBase {

    @Test
    public void loadsAddressAndKeepsTitle() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "服务协议").putExtra("url", "https://portal.example//yinsi/");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = (WebView) ((FrameLayout) screen.findViewById(R.id.webViewContainnerFL)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://portal.example//yinsi/", shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onReceivedTitle(web, "页面自己的标题");
        assertEquals("服务协议", ((TextView) screen.findViewById(R.id.center_text)).getText().toString());

    }
}
