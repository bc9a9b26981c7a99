// Stand-in for QMUI 1.x (com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton): a Button, usable from
// XML. The rounded background of the original comes from the layout's own background, if any.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class QMUIRoundButton extends AppCompatButton {

    public QMUIRoundButton(Context context) {
        super(context);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
