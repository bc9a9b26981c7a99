/*
 * Draws a list of strings as a vertical wheel that the user can drag or fling. One pixel offset,
 * scrollPos, drives drawing: onDraw places item i at i × itemHeight − scrollPos from the centre.
 * Touch input either moves scrollPos directly or starts the Scroller, which computeScroll advances
 * frame by frame. settle then animates to the nearest whole item and, once aligned, fixes
 * selectedIndex and notifies the listener. setItems replaces the list, stops any motion and
 * reports its chosen index at once.
 */
package com.bradaria.hjcuser.newversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The selected item sits in the middle between two lines, with
 * offset items visible above and below it. Dragging or flinging scrolls the wheel; when it stops
 * it settles on the nearest item and reports it to the OnWheelViewListener.
 */
public class WheelView extends View {

    public interface OnWheelViewListener {
        /**
         * isUserScroll is true when the user's drag or fling chose the item, false when setItems
         * did.
         */
        void onSelected(boolean isUserScroll, int selectedIndex, String item);
    }

    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private float textSizePx;
    private int textColorNormal = 0xFF999999;
    private int textColorFocus = 0xFF000000;
    private boolean lineVisible = true;
    private int lineColor = 0xFFE5E5E5;
    private String textPaddingType = "";

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel height of one slot, 2.4 × the text size in pixels. For example, 16sp at a scale of 2
     * is 32px, giving 76.
     */
    private int itemHeight;
    /** Scroll position in pixels: item i is in the middle when scrollPos == i * itemHeight. */
    private int scrollPos;
    /**
     * Changes only when setItems runs or settle lands on an item. During a drag or fling it still
     * holds the last settled index.
     */
    private int selectedIndex;
    /**
     * Set on touch down and cleared once settle has reported. This way settle notifies only after
     * user input, and setItems can drop a pending report.
     */
    private boolean userScrolling;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float lastTouchY;
    private float downTouchY;
    private boolean dragging;

    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        linePaint.setStrokeWidth(Math.max(1f, dp(1) / 2f));
        // Gives itemHeight a value before any caller sets a size, so measuring and settle start
        // with a non-zero slot.
        setTextSize(16);
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int sp) {
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSizePx);
        itemHeight = (int) (textSizePx * 2.4f);
        // Rescales the position so the same item stays centred at the new height.
        scrollPos = selectedIndex * itemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * Colours of the other items and of the selected item.
     */
    public void setTextColor(int normal, int focus) {
        textColorNormal = normal;
        textColorFocus = focus;
        invalidate();
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    /**
     * Number of items visible above and below the selected one.
     */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        requestLayout();
        invalidate();
    }

    /**
     * Horizontal placement of the item text: "1" at the left, "2" at the right, any other value
     * centred.
     */
    public void setTextPaddingType(String textPaddingType) {
        this.textPaddingType = textPaddingType == null ? "" : textPaddingType;
        invalidate();
    }

    public void setItems(List<String> list) {
        setItems(list, 0);
    }

    /**
     * Replaces the items and selects selectedIndex (clamped to the list).
     */
    public void setItems(List<String> list, int selectedIndex) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Stops a running fling or snap, so computeScroll does not carry the old motion into the
        // new list.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        userScrolling = false;
        this.selectedIndex = clampIndex(selectedIndex);
        scrollPos = this.selectedIndex * itemHeight;
        invalidate();
        if (!items.isEmpty()) {
            // The listener runs synchronously inside setItems with the clamped index. An empty
            // list reports nothing.
            notifySelected(false);
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height for 2 × offset + 1 slots. itemHeight 76 and offset 2 need 380px plus padding;
        // resolveSize then respects the parent's limit.
        int wantedHeight = itemHeight * (offset * 2 + 1) + getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = dp(120);
        }
        setMeasuredDimension(width, resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();

        if (lineVisible) {
            linePaint.setColor(lineColor);
            // The lines sit half a slot above and below the centre, framing the selected slot.
            canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, linePaint);
            canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, linePaint);
        }
        // The lines are drawn even with no items. The itemHeight check avoids a division by zero
        // below.
        if (items.isEmpty() || itemHeight == 0) {
            return;
        }

        float textX;
        if ("1".equals(textPaddingType)) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textX = left + dp(16);
        } else if ("2".equals(textPaddingType)) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textX = right - dp(16);
        } else {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textX = (left + right) / 2f;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so this shift moves the baseline down until the
        // glyphs are centred on the item centre.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;

        // Index of the item nearest the centre. The loop goes one past offset on each side, so
        // items half scrolled into view are drawn too.
        int middle = Math.round((float) scrollPos / itemHeight);
        for (int i = middle - offset - 1; i <= middle + offset + 1; i++) {
            if (i < 0 || i >= items.size()) {
                continue;
            }
            float itemCenter = centerY + i * itemHeight - scrollPos;
            float distance = Math.abs(itemCenter - centerY) / itemHeight;
            if (distance > offset + 0.5f) {
                continue;
            }
            // Only the item within half a slot of the centre gets the focus colour.
            textPaint.setColor(distance < 0.5f ? textColorFocus : textColorNormal);
            // Items fade out towards the edges of the wheel.
            int alpha = (int) (255 * (1f - 0.6f * Math.min(1f, distance / (offset + 1))));
            // setAlpha must follow setColor, which replaces the alpha. With offset 2, an item one
            // slot away gets 255 × (1 − 0.6 × 1/3) = 204, and one at the 2.5-slot limit gets 127.
            textPaint.setAlpha(alpha);
            String text = items.get(i);
            canvas.drawText(text == null ? "" : text, textX, itemCenter + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to pick, or when disabled, touches get the default View handling.
        if (items.isEmpty() || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    // A touch stops a fling at its current position; the release then settles from
                    // there.
                    scroller.forceFinished(true);
                }
                downTouchY = event.getY();
                lastTouchY = downTouchY;
                dragging = false;
                // Marks the coming settle as user-driven, even for a plain tap. A tap without
                // dragging leaves scrollPos on an item, so the release reports that same item
                // again.
                userScrolling = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // Movement up to touchSlop from the down point is ignored, so a tap does not nudge
                // the wheel.
                if (!dragging && Math.abs(y - downTouchY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger down by 10px lowers scrollPos by 10, bringing earlier
                    // items towards the centre. The result stays between 0 and maxScroll.
                    scrollPos = clampScroll(scrollPos - Math.round(y - lastTouchY));
                    invalidate();
                }
                lastTouchY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                recycleVelocityTracker();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because scrollPos runs opposite to the finger. The
                    // fling is bounded by 0 and maxScroll, and computeScroll settles it when it
                    // ends.
                    scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, maxScroll());
                    invalidate();
                } else {
                    settle();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                settle();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each step copies the scroller's position, and invalidate asks for the next frame,
            // which calls this again.
            scrollPos = clampScroll(scroller.getCurrY());
            invalidate();
            if (scroller.isFinished()) {
                // After a fling this starts the snap animation. After the snap, scrollPos is on an
                // item, so settle reports it.
                settle();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleVelocityTracker();
    }

    /**
     * Scrolls to the nearest item, or reports it when the wheel is already on it.
     */
    private void settle() {
        if (itemHeight == 0) {
            return;
        }
        // For example, itemHeight 76 and scrollPos 190 give 190/76 = 2.5, which rounds to 3 with
        // target 228, so a 200 ms scroll of 38px starts.
        int index = clampIndex(Math.round((float) scrollPos / itemHeight));
        int target = index * itemHeight;
        if (target != scrollPos) {
            scroller.startScroll(0, scrollPos, 0, target - scrollPos, 200);
            invalidate();
            return;
        }
        // Only an aligned wheel updates the selection. The user report fires once because the flag
        // is cleared right after it.
        selectedIndex = index;
        if (userScrolling) {
            notifySelected(true);
            userScrolling = false;
        }
    }

    private void notifySelected(boolean isUserScroll) {
        if (onWheelViewListener != null) {
            // items.get needs a non-empty list. Callers reach this only after setItems found
            // items, or through touch handling, which requires them.
            onWheelViewListener.onSelected(isUserScroll, selectedIndex, items.get(selectedIndex));
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int maxScroll() {
        // Zero for an empty or one-item list, so neither can scroll.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    private int clampScroll(int pos) {
        return Math.max(0, Math.min(maxScroll(), pos));
    }

    private int clampIndex(int index) {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
