/*
 * Starts the launcher activity and follows the activities each screen starts, settling requests
 * after each. It stops when a screen shows a dialog, when no further screen is started, or after
 * five steps. It then prints the visible texts of the screen and of the dialog, and renders both
 * into one PNG. NATIVE graphics mode makes the views really draw into the bitmap.
 */
package com.bradaria.hjcuser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradaria.hjcuser.activity.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the stand-in API server comes up, Robolectric creates App from the
 * manifest and launches the launcher activity as Android would, following the screens it starts;
 * then the visible texts of the screen shown are printed and a PNG of it is written to
 * target/start.png. Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Dialog dialog = shownDialog();
        // At most five further screens, so a chain of starts always ends.
        for (int i = 0; i < 5 && dialog == null; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            // The recorded intent names the next screen by class; asSubclass throws if it is not
            // an Activity, and the intent is passed on so the screen gets its extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            dialog = shownDialog();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + (dialog != null ? " with a dialog" : ""));
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        if (dialog != null) printTexts(dialog.getWindow().getDecorView());
        File png = new File("target/start.png");
        writePng(screen, dialog, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** Lets the screen's first requests answer; returns the dialog it shows, if any. */
    private static Dialog shownDialog() {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be one an earlier screen already closed, so only a showing one
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees print
        // nothing; the walk is depth-first in child order.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void writePng(View screen, Dialog dialog, File file) throws Exception {
        // Bitmap.createBitmap rejects zero sizes, so a screen that was never laid out still gets a
        // 1 by 1 picture.
        int width = Math.max(screen.getWidth(), 1), height = Math.max(screen.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, since areas the views leave undrawn would otherwise stay transparent in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // A translucent black layer goes over the screen, then the dialog's window is drawn
            // centred; save and restore confine the shift to the dialog.
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
