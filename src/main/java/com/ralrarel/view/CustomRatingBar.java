/*
 * Draws five stars from one cached path, each first in grey and then, clipped to the filled
 * fraction of the score, in amber. onMeasure sizes the view to the row of stars plus padding, and
 * setStar clamps the score and redraws. Touches map the x position to a whole star count, which
 * goes through setStar and, when it differs from the score, to the listener.
 */
package com.ralrarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars showing a score from 0 to 5 (parts of a star are filled for fractions). Unless
 * setClickable(false) is called, touching the stars sets a whole score from 1 to 5 and tells the listener.
 */
public class CustomRatingBar extends View {
    private static final int STAR_COUNT = 5;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int starSize;
    private final int starSpacing;
    private float star;
    /**
     * Mirrors clickable and starts true, so touch rating works until setClickable(false) is
     * called.
     */
    private boolean rateable = true;
    private OnRatingChangeListener onRatingChangeListener;

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
        fillPaint.setColor(Color.parseColor("#FFB400"));
        starSize = dp(20);
        starSpacing = dp(4);
    }

    public void setStar(float star) {
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        rateable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 20dp stars and 4dp gaps the natural width is 5 × 20 + 4 × 4 = 116dp plus padding;
        // resolveSize lets the parent's spec cap or override it.
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpacing;
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        buildStar();
        // Centres the row vertically when the view is taller than one star.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starSpacing);
            canvas.save();
            canvas.translate(left, top);
            canvas.drawPath(starPath, emptyPaint);
            // The filled share of star i, e.g. score 3.5 gives 1 for stars 0 to 2, 0.5 for star 3
            // and 0 for star 4.
            float part = Math.max(0, Math.min(1, star - i));
            if (part > 0) {
                // The clip cuts off the right side of the fill; restore below removes both clip
                // and translation before the next star.
                canvas.clipRect(0, 0, starSize * part, starSize);
                canvas.drawPath(starPath, fillPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rateable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float slot = starSize + starSpacing;
                // Each star plus its gap is one slot; e.g. with a 20px star, a 4px gap and no
                // padding, x = 30 gives ceil(30 / 24) = 2 stars.
                int count = (int) Math.ceil((event.getX() - getPaddingLeft()) / slot);
                // Touches left of the first star give 0 or less and become 1; touches past the
                // last star become 5.
                count = Math.max(1, Math.min(STAR_COUNT, count));
                // Compares the whole count with the stored score, so dragging within one star does
                // not call the listener again.
                if (count != star) {
                    setStar(count);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onRatingChange(count);
                    }
                }
                // Returning true for ACTION_DOWN is what keeps the later MOVE and UP events of the
                // gesture coming to this view.
                return true;
            default:
                return true;
        }
    }

    /** A five-pointed star filling a starSize square. */
    private void buildStar() {
        if (!starPath.isEmpty()) {
            return;
        }
        float r = starSize / 2f;
        float inner = r * 0.4f;
        // Ten points alternate between the outer radius and 0.4 of it, 36 degrees apart, starting
        // at the top (-90 degrees) around the square's centre.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : inner;
            float x = r + (float) (radius * Math.cos(angle));
            float y = r + (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
