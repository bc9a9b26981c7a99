/*
 * Lays out six single-digit EditTexts built in code and gives each a TextWatcher and a key
 * listener that know the box's index. Entering a digit moves focus to the next box and then checks
 * whether all six are filled; delete in an empty box clears and focuses the box before it. Every
 * check that finds all boxes filled hands the joined digits to the listener, so editing a box of a
 * full row reports the code again.
 */
package com.ralrarel.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of boxes, one digit each, for an SMS code. Typing moves on to the next box, delete in an empty
 * box goes back one; when every box holds a digit the listener gets the whole code.
 */
public class VerificationCodeInput extends LinearLayout {
    private static final int BOX_COUNT = 6;

    /**
     * Array order is the order of the digits in the reported code.
     */
    private final EditText[] boxes = new EditText[BOX_COUNT];
    private Listener listener;

    public interface Listener {
        void onComplete(String content);
    }

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < BOX_COUNT; i++) {
            boxes[i] = createBox(i);
            // Each box is 40x48dp with 4dp on each side, so the row needs 6 × 48dp = 288dp of
            // width.
            LayoutParams params = new LayoutParams(dp(40), dp(48));
            params.leftMargin = dp(4);
            params.rightMargin = dp(4);
            addView(boxes[i], params);
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling only the container would leave the child boxes editable, so the state is
        // passed to each of them.
        for (EditText box : boxes) {
            box.setEnabled(enabled);
        }
    }

    private EditText createBox(final int index) {
        final EditText box = new EditText(getContext());
        box.setGravity(Gravity.CENTER);
        box.setInputType(InputType.TYPE_CLASS_NUMBER);
        // With at most one character per box, s in afterTextChanged holds one digit or nothing.
        box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        box.setTextColor(Color.parseColor("#333333"));
        box.setPadding(0, 0, 0, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(dp(1), Color.parseColor("#CCCCCC"));
        background.setCornerRadius(dp(4));
        box.setBackground(background);
        box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box, e.g. one cleared by the delete handling below, neither moves
                // focus nor runs the check.
                if (s.length() == 0) {
                    return;
                }
                // The last box keeps focus and only triggers the check.
                if (index < BOX_COUNT - 1) {
                    boxes[index + 1].requestFocus();
                }
                checkComplete();
            }
        });
        box.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key down, so one press clears one box, and returning true consumes
                // the event; in a box that still holds a digit it returns false and the EditText
                // deletes its own digit.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && box.getText().length() == 0 && index > 0) {
                    boxes[index - 1].setText("");
                    boxes[index - 1].requestFocus();
                    return true;
                }
                return false;
            }
        });
        return box;
    }

    private void checkComplete() {
        StringBuilder code = new StringBuilder();
        for (EditText box : boxes) {
            // Any empty box ends the check without a call, so partial codes never reach the
            // listener; boxes holding 1 to 6 in order give "123456".
            if (box.getText().length() == 0) {
                return;
            }
            code.append(box.getText());
        }
        if (listener != null) {
            listener.onComplete(code.toString());
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
