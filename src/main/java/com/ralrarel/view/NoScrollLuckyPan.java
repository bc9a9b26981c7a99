/*
 * Draws the six-sector prize wheel that NoScrollLuckPanLayout centres and rotates. setDataList
 * accepts a list only when it holds exactly six items; otherwise the wheel is left blank. onDraw
 * paints every sector at the same fixed angle and rotates the canvas 60 degrees after each one, so
 * item i lands i sectors clockwise from the first. For each sector, drawIcon places a smiley or a
 * cash-coupon image with its amount, and drawText bends the item name along the rim.
 */
package com.ralrarel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrarel.R;
import com.ralrarel.bean.LuckyPanItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义view
 */

public class NoScrollLuckyPan extends View {
    private Context context;
    // 画笔初始化
    private Paint dPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //d
    private Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //s
    private Paint stPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //价格
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //文字
    private Paint textPaint_notWinning = new Paint(Paint.ANTI_ALIAS_FLAG); //文字


    /**
     * Recomputed on every onDraw from the padded content size.
     */
    private int radius = 0;
    // 初始化奖品个数
    private int panNum = 6;
    /**
     * Canvas angles run clockwise from 3 o'clock, so the first sector spans 240 to 300 degrees and
     * is centred straight up.
     */
    private int InitAngle = 240;
    private int verPanRadius = 60; // 每块饼块的角度范围

    /**
     * Combined with the -30 in onDraw, the text arc starts at exactly InitAngle, matching the
     * sector.
     */
    private int diffRadius = 30; //饼块偏移量   文字

    /**
     * Drawn only when it holds exactly six entries; entry i fills the sector i steps clockwise
     * from the top one.
     */
    private List<LuckyPanItemBean.ItemBean> mDataList = new ArrayList<>();

    private int screeHeight;
    private int screenWidth;

    /**
     * Decoded once in the constructor; drawIcon decodes again only if the reference is null.
     */
    private Bitmap smilingBitmap = null; //笑脸
    private Bitmap cashcouponBitmap = null; //现金券


    public NoScrollLuckyPan(Context context) {
        this(context, null);
        this.context = context;
    }

    public NoScrollLuckyPan(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public NoScrollLuckyPan(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        screeHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        dPaint.setColor(Color.parseColor("#fdf3aa")); // 浅色
        sPaint.setColor(Color.parseColor("#f1d5b0")); // 深色

        textPaint.setColor(Color.parseColor("#ff302d"));
        textPaint.setTextSize(dip2px(context, 16));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint_notWinning.setColor(Color.parseColor("#b57540"));
        textPaint_notWinning.setTextSize(dip2px(context, 16));
        textPaint_notWinning.setTypeface(Typeface.DEFAULT_BOLD);

        stPaint.setColor(Color.WHITE);
        stPaint.setTextSize(dip2px(context, 12));
        stPaint.setTypeface(Typeface.DEFAULT_BOLD);

        setClickable(true); //可以点击

        smilingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_smiling2);
        cashcouponBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cashcoupon2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means touches are not handled by the pan, even though it is marked
        // clickable, and they go up to the parent layout.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        screeHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        int minValue = Math.min(screenWidth, screeHeight);

        // 减去两侧边距
        minValue -= dip2px(context, 50) * 2;

        setMeasuredDimension(minValue, minValue);
    }

    public void setDataList(List<LuckyPanItemBean.ItemBean> dataList) {
        // 检测数组
        mDataList.clear();
        if (dataList == null || dataList.size() != 6) {
            invalidate();
            return;
        }
        mDataList.addAll(dataList);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mDataList == null || mDataList.size() != 6) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;

        radius = Math.min(width, height) / 2;
        int centerX = paddingLeft + width / 2;
        int centerY = paddingTop + height / 2;

        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        int InitStartAngle = InitAngle; // 等份起始角度
        for (int i = 0; i < panNum; i++) {
            if (i % 2 == 0) {
                canvas.drawArc(rectF, InitStartAngle, verPanRadius, true, dPaint);
            } else {
                canvas.drawArc(rectF, InitStartAngle, verPanRadius, true, sPaint);
            }

            // drawIcon adds verPanRadius to this 210, giving 270 degrees, the middle of the top
            // sector; the canvas rotation moves it for each later item.
            drawIcon(centerX, centerY, radius, InitAngle - 30, i, canvas); //图标

            //文字颜色
            if ("2".equals(mDataList.get(i).getType())) { //中奖
                // Items of type "2" use textPaint; every other type uses textPaint_notWinning.
                drawText(InitAngle + diffRadius - 30, mDataList.get(i).getName(), 2 * radius, textPaint, canvas, rectF); //文字
            } else {
                drawText(InitAngle + diffRadius - 30, mDataList.get(i).getName(), 2 * radius, textPaint_notWinning, canvas, rectF); //文字
            }

            // The pivot is the centre of the padded content area. Rotations
            // accumulate over the loop, and after six of them the canvas is back at its start.
            canvas.rotate(60, centerX, centerY); //把坐标系绕中心顺时针旋转60度  6块
        }
    }

    //文字
    private void drawText(float startAngle, String string, int width, Paint mTextPaint, Canvas canvas, RectF rectF) {
        Path path = new Path();
        path.addArc(rectF, startAngle, verPanRadius);

        // 计算文字的长度
        float textWidth = mTextPaint.measureText(string);
        double analysisPanRadius;

        // With panNum at 6, 6 % 4 is 2, so the else branch runs. width·π/panNum/2 is half the
        // sector's arc length. Example: radius 390 gives about 204.2; with a text width of 100,
        // the text starts about 154 pixels along the arc, centring it.
        if (panNum % 4 == 0) {
            analysisPanRadius = width * Math.PI / panNum / 2;
        } else {
            analysisPanRadius = width * Math.PI / panNum / 2 - textWidth / 2;
        }
        // A positive vertical offset pushes the text from the rim toward the centre by radius/5,
        // for example 78 pixels for radius 390.
        int hOffset = width / 2 / 5; //偏移量 小块高度（高度/5=矩形高度）

        canvas.drawTextOnPath(string, path, (float) analysisPanRadius, hOffset, mTextPaint);
    }

    // 图标
    private void drawIcon(int xx, int yy, int radius, float startAngle, int i, Canvas canvas) {
        float radiusIc = (float) Math.toRadians(verPanRadius + startAngle);
        // Integer division sets the icon's distance from the centre; for example, radius 390 gives
        // 195 + 32 = 227 pixels.
        float x = (float) (xx + (radius / 2 + radius / 12) * Math.cos(radiusIc));
        float y = (float) (yy + (radius / 2 + radius / 12) * Math.sin(radiusIc));

        // Integer math gives, for radius 390, a smiley box of 2 × 43 pixels square and a coupon
        // box of 2 × 64 by 2 × 32 pixels.
        RectF smileRect = new RectF(x - (radius / 6) * 2 / 3, y - (radius / 6) * 2 / 3, x + (radius / 6) * 2 / 3, y + (radius / 6) * 2 / 3);
        RectF cashRect= new RectF(x - (radius / 4) * 2 / 3, y - (radius / 8) * 2 / 3 , x + (radius / 4) * 2 / 3, y + (radius / 8) * 2 / 3);


        // A smiley is chosen for type "1", or for an empty or "0" amount; any other item gets the
        // coupon image and its amount.
        if ("1".equals(mDataList.get(i).getType()) || TextUtils.isEmpty(mDataList.get(i).getMoney()) || "0".equals(mDataList.get(i).getMoney())) {
            if (smilingBitmap == null) {
                smilingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_smiling2);
            }
            canvas.drawBitmap(smilingBitmap, null, smileRect, null);
        } else {
            if (cashcouponBitmap == null) {
                cashcouponBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cashcoupon2);
            }
            canvas.drawBitmap(cashcouponBitmap, null, cashRect, null);  //绘制一个矩形图片到画布 (bitmap 需要绘制的位图对象, rect 位图的显示范围, dst 位图的绘制范围, paint 绘制时的画笔，可以为null)
            // The amount is drawn in stPaint from the coupon's left edge, with its baseline
            // (radius/8)/3 pixels below the icon's centre.
            canvas.drawText("  ¥ " + mDataList.get(i).getMoney(), cashRect.left, y + (radius / 8) / 3, stPaint); // 从现金券左侧开始
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f); //四舍五入
    }

}
