package com.ralrarel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A card laid over the map: touches on it stay with it and never reach the map underneath.
 */
public class MaskViewGroup extends FrameLayout {
    public MaskViewGroup(Context context) {
        super(context);
    }

    public MaskViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
