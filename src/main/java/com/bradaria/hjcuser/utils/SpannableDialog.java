/*
 * Setters only store values and return this; show() reads them to build a new Dialog from the
 * dialog_spannable_consent layout, so texts changed later reach only a later show(). The button
 * handlers and link spans read the listener fields when tapped, so a listener set after show()
 * still takes effect. Each show() call makes another dialog.
 */
package com.bradaria.hjcuser.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bradaria.hjcuser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Consent dialog: a title, a message in which every occurrence of each given key (for example
 * 《隐私声明》) is a link, and a positive and a negative button. Tapping a link reports its key to
 * the OnSpanClickListener and leaves the dialog open; either button closes the dialog and then
 * calls its listener. The dialog cannot be dismissed any other way.
 */
public class SpannableDialog {

    /**
     * Receives the key of the tapped link.
     */
    public interface OnSpanClickListener {
        void onClick(String content);
    }

    private static final int LINK_COLOR = 0xFF1E88E5;

    private final Context context;
    private String title;
    private String message;
    private final List<String> spannableKeys = new ArrayList<>();
    private String positive;
    private String negative;
    private OnSpanClickListener messageClickListener;
    private DialogInterface.OnClickListener positiveOnClickListener;
    private DialogInterface.OnClickListener negativeOnClickListener;

    public SpannableDialog(Context context) {
        this.context = context;
    }

    public SpannableDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Copies the keys into its own list, replacing any earlier ones; a null list leaves no links.
     */
    public SpannableDialog setMessage(String message, List<String> spannableKeys) {
        this.message = message;
        this.spannableKeys.clear();
        if (spannableKeys != null) {
            this.spannableKeys.addAll(spannableKeys);
        }
        return this;
    }

    public SpannableDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public SpannableDialog setNegative(String negative) {
        this.negative = negative;
        return this;
    }

    public SpannableDialog setMessageClickListener(OnSpanClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
        return this;
    }

    public SpannableDialog setPositiveOnClickListener(DialogInterface.OnClickListener listener) {
        this.positiveOnClickListener = listener;
        return this;
    }

    public SpannableDialog setNegativeOnClickListener(DialogInterface.OnClickListener listener) {
        this.negativeOnClickListener = listener;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_spannable_consent);
        // With both off, back press and outside taps do nothing, leaving the buttons as the only
        // way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleView = dialog.findViewById(R.id.tv_spannable_title);
        TextView messageView = dialog.findViewById(R.id.tv_spannable_message);
        TextView positiveView = dialog.findViewById(R.id.tv_spannable_positive);
        TextView negativeView = dialog.findViewById(R.id.tv_spannable_negative);

        titleView.setText(title == null ? "" : title);
        // A null or empty title hides the title view rather than leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(buildMessage());
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped link from flashing a background colour.
        messageView.setHighlightColor(Color.TRANSPARENT);

        positiveView.setText(positive == null ? "" : positive);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener receives a dialog that is
                // already dismissed.
                dialog.dismiss();
                if (positiveOnClickListener != null) {
                    positiveOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        negativeView.setText(negative == null ? "" : negative);
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (negativeOnClickListener != null) {
                    negativeOnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        if (window != null) {
            // 85 percent of the screen width, applied after show(): on a 1080-pixel-wide screen,
            // 918 pixels; height follows the content.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Plain text with a ClickableSpan over every match of each key; a null message yields empty
     * text with no links.
     */
    private CharSequence buildMessage() {
        String text = message == null ? "" : message;
        SpannableString spannable = new SpannableString(text);
        for (final String key : spannableKeys) {
            // An empty key would match at every index without advancing, so the search loop would
            // never end.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Example: for key 《隐私声明》 in "阅读《隐私声明》并同意《隐私声明》", both matches get a span, the second
            // found by searching from the end of the first.
            int start = text.indexOf(key);
            while (start >= 0) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (messageClickListener != null) {
                            // The key is captured per span, so each link reports its own key.
                            messageClickListener.onClick(key);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(LINK_COLOR);
                        // Links show in LINK_COLOR without the default underline.
                        ds.setUnderlineText(false);
                    }
                }, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching on from the end of the match means overlapping occurrences of the same
                // key are not marked: key "aa" in "aaa" marks only the first two letters.
                start = text.indexOf(key, start + key.length());
            }
        }
        return spannable;
    }
}
