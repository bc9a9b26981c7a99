// Stand-in for QMUI 1.x (com.qmuiteam.qmui.util.QMUIDrawableHelper): renders a view into a Bitmap.
package com.qmuiteam.qmui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public final class QMUIDrawableHelper {

    private QMUIDrawableHelper() {
    }

    /**
     * An ImageView showing a bitmap gives that bitmap; any other view is drawn, at its laid-out
     * size, on white into a new ARGB_8888 bitmap. Null when the view has no size yet or memory runs
     * out.
     */
    public static Bitmap createBitmapFromView(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        view.clearFocus();
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
