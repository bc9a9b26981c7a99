/*
 * A LinearLayout that paints a backdrop beneath its children: a bitmap stretched over the whole
 * view, then a six-slice pie inset 80 pixels on each side, alternating two shades of red. Every
 * constructor calls setWillNotDraw(false), because a ViewGroup otherwise skips onDraw.
 */
package com.bradaria.hjcuser.newversion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LuckyPanBottomLayout extends LinearLayout {
    /**
     * dPaint fills the even-numbered slices and sPaint the odd-numbered ones.
     */
    private Paint dPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Context context;

    public LuckyPanBottomLayout(Context context) {
        super(context);
        this.context = context;
        setWillNotDraw(false);
    }

    public LuckyPanBottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
    }

    public LuckyPanBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is looked up by the name "bg" in the mipmap resources and decoded again on
        // every onDraw call.
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("bg", "mipmap", context.getPackageName()));
        RectF bgRect = new RectF(0, 0, getWidth(), getHeight());
        // The inset is in raw pixels, not dp. If the view is not square, the slices form an
        // ellipse.
        RectF rect = new RectF(80, 80, getWidth()-80, getHeight()-80);
        // 扇形画笔
        dPaint.setColor(Color.rgb(255, 133, 132));
        sPaint.setColor(Color.rgb(254, 104, 105));

        // 绘制背景
        canvas.drawBitmap(bgBitmap, null, bgRect, null);

        // Angles are in degrees clockwise from the 3 o'clock position. Six 60-degree sweeps
        // starting at 60 cover 60 to 420, so the pie is a full circle. useCenter true makes each
        // arc a wedge.
        float currentAngle = 60.0f;

        for (int i = 0; i < 6; i++) {
            if (i % 2 == 0) {
                canvas.drawArc(rect, currentAngle, 60, true, dPaint);
            }else {
                canvas.drawArc(rect, currentAngle, 60, true, sPaint);
            }
            currentAngle += 60;
        }
        // Children are drawn after this in dispatchDraw, so they appear over the pie.
        super.onDraw(canvas);
    }
}
