// Stand-in for Android-PickerView's wheel (com.contrarywind.view.WheelView): a View, usable from XML,
// that shows a list of items with the current one in the middle between two divider lines. Dragging
// moves through the items (a tap above or below the middle moves one step); the listener hears the
// index the wheel rests on when the finger lifts. setCurrentItem moves it from code without telling
// the listener.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.Collections;
import java.util.List;

public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint();
    private final int itemHeight;
    private final int touchSlop;

    private List<?> items = Collections.emptyList();
    private int currentIndex;
    private OnItemSelectedListener onItemSelectedListener;

    private float dragOffset;
    private float lastY;
    private float downY;
    private int indexAtDown;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size, colours and divider colour are fixed here, and the AttributeSet is only
        // handed to View; the library's WheelView reads its own XML attributes (such as text sizes
        // and colours) and also has setters for the outer text colour and the text size.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paintCenter.setTextSize(textSize);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(0xff2a2a2a);
        paintOuter.setTextSize(textSize);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setColor(0xffa8a8a8);
        paintDivider.setColor(0xffd5d5d5);
        paintDivider.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        itemHeight = (int) (textSize * 2.2f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The items to show; IPickerViewData items show getPickerViewText(), others toString(). */
    public void setItems(List<?> items) {
        this.items = items == null ? Collections.emptyList() : items;
        currentIndex = clamp(currentIndex);
        dragOffset = 0;
        invalidate();
    }

    public void setCurrentItem(int index) {
        currentIndex = clamp(index);
        dragOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setTextColorCenter(int color) {
        paintCenter.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        paintDivider.setColor(color);
        invalidate();
    }

    private int clamp(int index) {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private static String textOf(Object item) {
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, paintDivider);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, paintDivider);
        int reach = getHeight() / (2 * itemHeight) + 2;
        for (int i = -reach; i <= reach; i++) {
            int index = currentIndex + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float rowCenter = centerY + i * itemHeight + dragOffset;
            Paint paint = Math.abs(rowCenter - centerY) < half ? paintCenter : paintOuter;
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(textOf(items.get(index)), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = event.getY();
                indexAtDown = currentIndex;
                dragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                while (dragOffset > itemHeight / 2f && currentIndex > 0) {
                    currentIndex--;
                    dragOffset -= itemHeight;
                }
                while (dragOffset < -itemHeight / 2f && currentIndex < items.size() - 1) {
                    currentIndex++;
                    dragOffset += itemHeight;
                }
                dragOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, dragOffset));
                invalidate();
                return true;
            // Lifting the finger snaps straight to the nearest item, with no fling or animation;
            // the library's WheelView keeps scrolling with the finger's speed and eases to rest
            // before it tells the listener.
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - centerY) / itemHeight);
                    currentIndex = clamp(currentIndex + steps);
                }
                settle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        dragOffset = 0;
        invalidate();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (currentIndex != indexAtDown && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(currentIndex);
        }
    }
}
