/*
 * A rating bar whose measured height is replaced by the height of ProgressBar's private tile
 * bitmap, read by reflection after normal measuring, while the width is kept.
 */
package com.ralrarel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class SDRatingBar extends AppCompatRatingBar {
    public SDRatingBar(Context context) {
        super(context);
    }

    public SDRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SDRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            Class<?> classProgressBar = Class.forName("android.widget.ProgressBar"); // 类的路径
            Field field = classProgressBar.getDeclaredField("mSampleTile");
            field.setAccessible(true); // 获取私有权限

            // Any failure here, such as a missing field or a null tile, is caught and printed,
            // leaving the standard measurement in place.
            Bitmap tile = (Bitmap) field.get(this);
            int height = tile.getHeight();

            if (height > 0) {
                int measureWidth = getMeasuredWidth();
                setMeasuredDimension(measureWidth, resolveSizeAndState(height, heightMeasureSpec, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
