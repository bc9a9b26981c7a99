/*
 * Draws a vertical column of index labels and turns touches on it into list jumps. The labels come
 * from updateIndexes: the fixed 27-entry alphabet, or, with the real-index flag and rows present,
 * each distinct tag of the rows in the order they appear. onMeasure sizes the bar from the label
 * count, onDraw gives each label an equal slice of the height, and onTouchEvent maps a touch's y
 * to the same slice, shows the label in the hint view and asks the layout manager to scroll. The
 * setters return the bar for chaining. setSourceDatasAlreadySorted must come before
 * setSourceDatas, because the flag is read only there.
 */
package com.ralrarel.view.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.view.IndexBar.bean.BaseIndexPinyinBean;
import com.ralrarel.view.IndexBar.helper.IndexBarDataHelperImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The side index of a list: the letters A–Z and "#" (with setNeedRealIndex(true) only the tags the rows
 * have). Touching a letter shows it in the pressed-hint TextView and scrolls the list to the first row
 * with that tag. setSourceDatas fills in the rows' tags and, unless the list is already sorted, sorts it.
 */
public class IndexBar extends View {
    /**
     * A fixed-size list from Arrays.asList, shared by every bar and used whenever real indexes are
     * off or no rows are set.
     */
    private static final List<String> ALL_INDEXES = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final IndexBarDataHelperImpl dataHelper = new IndexBarDataHelperImpl();
    /**
     * Either ALL_INDEXES or a fresh list built by updateIndexes, never null, so the size checks in
     * measure, draw and touch need no null test.
     */
    private List<String> indexDatas = ALL_INDEXES;
    private boolean needRealIndex;
    private boolean sourceDatasAlreadySorted;
    private List<? extends BaseIndexPinyinBean> sourceDatas;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;
    /**
     * The slot of the label under the finger, or -1 between gestures; a drag that stays within one
     * slot skips repeated hint updates and scrolls.
     */
    private int pressedIndex = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        // 12sp converted to pixels with the display metrics, so the labels follow the density and
        // the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public IndexBar setPressedShowTextView(TextView pressedShowTextView) {
        this.pressedShowTextView = pressedShowTextView;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        updateIndexes();
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * Null or empty lists skip the helper but still rebuild the labels; with real indexes on, an
     * empty list leaves no labels and the bar draws nothing.
     */
    public IndexBar setSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        this.sourceDatas = sourceDatas;
        if (sourceDatas != null && !sourceDatas.isEmpty()) {
            if (sourceDatasAlreadySorted) {
                dataHelper.fillTags(sourceDatas);
            } else {
                dataHelper.sortSourceDatas(sourceDatas);
            }
        }
        updateIndexes();
        return this;
    }

    public IndexBar setSourceDatasAlreadySorted(boolean sourceDatasAlreadySorted) {
        this.sourceDatasAlreadySorted = sourceDatasAlreadySorted;
        return this;
    }

    private void updateIndexes() {
        // With rows tagged "B", "A", "B", null, the labels become "B", "A": null tags are skipped
        // and a repeat keeps its first position.
        if (needRealIndex && sourceDatas != null) {
            List<String> tags = new ArrayList<>();
            for (BaseIndexPinyinBean bean : sourceDatas) {
                if (bean.getBaseIndexTag() != null && !tags.contains(bean.getBaseIndexTag())) {
                    tags.add(bean.getBaseIndexTag());
                }
            }
            indexDatas = tags;
        } else {
            indexDatas = ALL_INDEXES;
        }
        // The label count sets the measured height, so a new layout pass is needed and not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Each label gets 1.4 times the font's ascent-to-descent height, and the width fits about
        // two characters. The height counts at least one line so an empty bar still has a size,
        // and resolveSize lets an exact or at-most parent spec override both.
        float lineHeight = (metrics.descent - metrics.ascent) * 1.4f;
        int width = getPaddingLeft() + getPaddingRight() + (int) (paint.getTextSize() * 2);
        int height = getPaddingTop() + getPaddingBottom() + (int) (lineHeight * Math.max(1, indexDatas.size()));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexDatas.isEmpty()) {
            return;
        }
        float gap = gap();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < indexDatas.size(); i++) {
            float centerY = getPaddingTop() + gap * i + gap / 2;
            // Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
            // down until the glyphs are centred on centerY; with gap 20 and top padding 0, label 2
            // centres at y 50.
            float baseline = centerY - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(indexDatas.get(i), x, baseline, paint);
        }
    }

    private float gap() {
        // Divides the content height by the label count, at least 1, so an empty bar causes no
        // division by zero.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(1, indexDatas.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#39000000"));
                if (!indexDatas.isEmpty()) {
                    // With top padding 0 and gap 20, y 45 gives slot 2 ("C" in the full list); the
                    // clamp maps drags above or below the bar to the first or last label.
                    int index = (int) ((event.getY() - getPaddingTop()) / gap());
                    index = Math.max(0, Math.min(indexDatas.size() - 1, index));
                    if (index != pressedIndex) {
                        pressedIndex = index;
                        onIndexPressed(indexDatas.get(index));
                    }
                }
                return true;
            // Up, cancel and any other action end the press: the tint goes, the slot resets so the
            // next touch always fires, and the hint hides. Returning true in both branches keeps
            // the gesture's later events coming to the bar.
            default:
                setBackgroundColor(Color.TRANSPARENT);
                pressedIndex = -1;
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(View.GONE);
                }
                return true;
        }
    }

    /**
     * The hint updates even when no layout manager or rows are set.
     */
    private void onIndexPressed(String tag) {
        if (pressedShowTextView != null) {
            pressedShowTextView.setVisibility(View.VISIBLE);
            pressedShowTextView.setText(tag);
        }
        if (layoutManager == null || sourceDatas == null) {
            return;
        }
        // Scrolls to the first row carrying the tag and puts it at the top; a label that no row
        // has, possible with the full alphabet, scrolls nothing.
        for (int i = 0; i < sourceDatas.size(); i++) {
            if (tag.equals(sourceDatas.get(i).getBaseIndexTag())) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
