/*
 * Checks the promotion screen. A share tapped before the share info has arrived is refused. The QR
 * code drawn on the screen is then read back with ZXing and must hold the user's share link. Last,
 * sharing to QQ and saving the picture are tried from the share panel.
 */
package com.bradaria.hjcuser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.PopularizeAppActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Promotion: the QR code of the user's share link, sharing through QQ, and saving the picture. */
public class PopularizeTest extends AppTestBase {

    @Test
    public void drawsShareCodeAndShares() throws Exception {
        String me = signIn("13800006001").get("user_id").getAsString();
        // External storage is reported as mounted so that saving the picture has somewhere to
        // write.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PopularizeAppActivity screen;
        synchronized (server) { // holds the server's answers: a share tapped before the share info has come waits for it
            screen = Robolectric.buildActivity(PopularizeAppActivity.class).setup().get();
            screen.findViewById(R.id.right_img).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.image_share_qq).performClick();
            // This toast can only appear while the share info is still held back by the lock.
            assertEquals("分享信息加载中,请稍后再试", ShadowToast.getTextOfLatestToast());
        }
        View loading = screen.findViewById(R.id.share_ecode_loading);
        // The loading view turns GONE once the code is drawn. Idling the looper in 250 ms steps
        // lets delayed work run in the meantime.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return loading.getVisibility() == View.GONE;
        });
        assertTrue(screen.getShareBean().getShare_title().endsWith("邀请您：城际拼车，一键出发"));
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.share_ecode)).getDrawable()).getBitmap();
        // The code is copied onto a white frame 40 px larger in each dimension, with 20 px on
        // every side. This gives the reader a quiet zone around the finder patterns.
        Bitmap framed = Bitmap.createBitmap(code.getWidth() + 40, code.getHeight() + 40, Bitmap.Config.ARGB_8888);
        framed.eraseColor(0xFFFFFFFF);
        new android.graphics.Canvas(framed).drawBitmap(code, 20, 20, null);
        int[] px = new int[framed.getWidth() * framed.getHeight()];
        // getPixels fills the array with ARGB ints row by row, the layout RGBLuminanceSource
        // expects.
        framed.getPixels(px, 0, framed.getWidth(), 0, 0, framed.getWidth(), framed.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(framed.getWidth(), framed.getHeight(), px)))).getText();
        // The decoded text must be the share URL ending in this user's id.
        assertEquals("http://android.share.example/user/share/" + me, text);

        screen.findViewById(R.id.right_img).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.image_share_qq).performClick();
        // The QQ share reports success through a toast, which may come later than the click.
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        panel.findViewById(R.id.image_share_down).performClick();
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved.startsWith("已保存到系统相册："));
        // The toast carries the saved file path after its prefix, and a file must exist at that
        // path.
        assertTrue(saved, new java.io.File(saved.substring("已保存到系统相册：".length())).isFile());
    }
}
