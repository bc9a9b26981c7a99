// Stand-in for QMUI 1.x (com.qmuiteam.qmui.widget.QMUIRadiusImageView): an ImageView, usable from XML.
// The rounded corners and border of the original are not drawn.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class QMUIRadiusImageView extends AppCompatImageView {

    public QMUIRadiusImageView(Context context) {
        super(context);
    }

    public QMUIRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
