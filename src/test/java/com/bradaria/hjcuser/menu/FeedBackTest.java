/*
 * Exercises the feedback form. The first test fills in the keyword and description, adds a picture
 * through the photo slot and submits. The second submits with fields missing and checks the toast
 * for each case. A picture is added through an Intent started for a result, and the test answers
 * that request with a content Uri whose bytes it registers itself.
 */
package com.bradaria.hjcuser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.FeedBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Feedback: keyword, description and a photo sent to /menu/suggest; missing fields refused first. */
public class FeedBackTest extends AppTestBase {

    @Test
    public void sendsKeywordDescriptionAndPhoto() throws Exception {
        signIn("13800003001");
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feed_back_title)).setText("座位");
        ((EditText) screen.findViewById(R.id.feed_back_feedback)).setText("座位太挤");
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // The photo grid has to be bound before its add button at position 0 can be clicked.
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // The storage and camera permissions are granted before the click, so the tap can go
        // straight on to start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.feedback_add).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // The request is taken off the queue, not just peeked, so the result below answers this
        // same request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;

        // A real 40 by 40 PNG is encoded, so whatever decodes the picked stream gets valid image
        // data.
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://gallery.example/pictures/7");
        // Registering the stream makes the content resolver answer reads of this Uri with the PNG
        // bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Returning RESULT_OK with the Uri as data completes the pick.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // An item count of 2 shows the picked picture was added to the grid.
        assertEquals(2, rv.getAdapter().getItemCount());

        screen.findViewById(R.id.right_bar).performClick();
        // The screen finishing marks the end of the submit round trip, and the toast is read only
        // after that.
        waitFor(screen::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingKeywordOrDescriptionRefusedBeforeSending() throws Exception {
        signIn("13800003002");
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        screen.findViewById(R.id.right_bar).performClick();
        // With both fields empty, the keyword check answers first.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.feed_back_title)).setText("座位");
        screen.findViewById(R.id.right_bar).performClick();
        // With a keyword but no description, the description check answers.
        assertEquals("输入意见具体描述", ShadowToast.getTextOfLatestToast());
        // The submit button stays enabled and the screen stays open, so a refused submit leaves
        // the form usable.
        assertTrue(screen.findViewById(R.id.right_text).isEnabled());
        assertFalse(screen.isFinishing());
    }
}
