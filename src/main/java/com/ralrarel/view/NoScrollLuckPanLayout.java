/*
 * Hosts the wheel as a square RelativeLayout that paints a filled disc with a ring of alternating
 * dots behind it, centres the NoScrollLuckyPan child it requires, and drives the spin.
 * setItemBeanList stores the six items and hands them to the pan, either at once or on the next
 * onLayout once the pan has been found. startAnimation(int) plays the loaded start animation. Two
 * seconds later it replaces that with a decelerating rotation whose end angle depends on the
 * chosen position, and reports the finish through OnLuckyPanListener.onCheckResult. isRunning
 * blocks overlapping spins and is cleared only through setRunning.
 */
package com.ralrarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.ralrarel.R;
import com.ralrarel.bean.LuckyPanItemBean;

import java.util.List;

/**
 * 转盘布局
 */
public class NoScrollLuckPanLayout extends RelativeLayout {
    // 画笔初始化
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set at the start of each onDraw so that drawSmallCircle paints on the same canvas; it is
     * only meaningful during that draw pass.
     */
    private Canvas canvas;

    // 半径
    private int radius;
    // 圆心坐标
    private int CircleX, CircleY;
    /**
     * Side length of the square this layout measures itself to, derived from the screen size
     * rather than the parent's measure specs.
     */
    private int MinValue;
    /**
     * Filled in by onLayout from the children and null until the first layout, so a list passed to
     * setItemBeanList before then is only stored.
     */
    private NoScrollLuckyPan rotatePan;
    // 按钮的tag
    private static final String START_BTN_TAG = "startbtn";

    /**
     * Colour of the first dot in drawSmallCircle; nothing here ever sets it to true, so the ring
     * starts with a white dot at the bottom.
     */
    private boolean isYellow = false; // 大圆外围小圆颜色变换

    private Context context;

    private int screeHeight;
    private int screenWidth;

    private OnLuckyPanListener mOnLuckyPanListener;

    // 不抽奖的动画
    private Animation mStartAnimation;
    //抽奖的动画
    private Animation mEndAnimation;

    //闪动间隔时间
    public static final int DEFAULT_TIME_PERIOD = 500;
    private int delayTime = DEFAULT_TIME_PERIOD;

    /**
     * Set to true by startAnimation and never cleared inside this class; only setRunning(false)
     * allows another spin.
     */
    private boolean isRunning = false;

    private List<LuckyPanItemBean.ItemBean> mItemBeanList;

    public NoScrollLuckPanLayout(Context context) {
        this(context, null);
    }

    public NoScrollLuckPanLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoScrollLuckPanLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // 设置背景色
        backgroundPaint.setColor(Color.parseColor("#ff2b00"));
        whitePaint.setColor(Color.WHITE);
        yellowPaint.setColor(Color.parseColor("#ffde2b"));

        // Screen size is read once here, so onMeasure keeps using the values from construction
        // time.
        screeHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Must run before the listener below is attached, because mStartAnimation is null until it
        // is loaded.
        loadStartAnim(context);

        mStartAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("开始动画开始了", "-----------");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("开始动画结束了", "-----------");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.e("开始动画重复了", "-----------");
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the layout, including those the pan passes up by
        // returning false, so views behind the wheel never receive them.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the children are still measured; the layout's own size is then
        // overridden whatever the specs say.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: on a 1080x1920 screen at density 3, dip2px(30) is 90, so the layout is 1080 -
        // 180 = 900 pixels square.
        MinValue = Math.min(screenWidth, screeHeight);
        MinValue -= dip2px(context, 30) * 2; // - top - bottom
        setMeasuredDimension(MinValue, MinValue);
    }

    public void setItemBeanList(List<LuckyPanItemBean.ItemBean> itemBeanList) {
        mItemBeanList = itemBeanList;
        // Before the first layout the pan is unknown, and onLayout forwards the stored list later,
        // but only if it has exactly six items.
        if (rotatePan != null) {
            rotatePan.setDataList(itemBeanList);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;

        // The radius shrinks with padding, but the centre is the midpoint of the full view, not of
        // the padded area.
        radius = Math.min(width, height) / 2;
        CircleX = getWidth() / 2;
        CircleY = getHeight() / 2;

        // 画圆
        canvas.drawCircle(CircleX, CircleY, radius, backgroundPaint);

        // The field is passed by value, so the colour toggling inside drawSmallCircle never
        // changes isYellow itself.
        drawSmallCircle(isYellow);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // RelativeLayout lays out the children first, so getWidth and getHeight below already hold
        // the sizes it gave the pan.
        super.onLayout(changed, left, top, right, bottom);
        boolean isFindPan = false;
        int x = (right - left) / 2;
        int y = (bottom - top) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every pan child is re-centred on the layout's midpoint, and the last one found
            // becomes rotatePan.
            if (child instanceof NoScrollLuckyPan) {
                isFindPan = true;
                NoScrollLuckyPan pan = (NoScrollLuckyPan) child;
                rotatePan = pan;
                int width = child.getWidth();
                int height = child.getHeight();
                child.layout(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
                // Lists of any other size are not forwarded here; the pan would draw nothing for
                // them anyway.
                if (mItemBeanList != null && mItemBeanList.size() == 6) {
                    pan.setDataList(mItemBeanList);
                }
            }
        }
        if (!isFindPan) {
            // Thrown on every layout pass in which no child is a NoScrollLuckyPan.
            throw new RuntimeException("Have you add RotatePan in LuckPanLayout element ?");
        }
    }


    public void startAnimation(final int position) {
        if (!isRunning) {
            isRunning = true;
            //不中奖动画开始
            mStartAnimation.reset();
            // This resolves to View.startAnimation(Animation), so the whole layout, including
            // disc, dots and pan, is what rotates.
            startAnimation(mStartAnimation);

            if (mEndAnimation != null) {
                mEndAnimation.cancel();
            }
            //2秒后开始抽奖旋转动画
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    endAnimation(position);
                }
            }, 2000);

        }
    }

    private void endAnimation(int position) {
        if (rotatePan != null) {
            // The wheel turns five full turns plus 60 degrees for every step the position is below
            // 6. For example, position 2 gives 1800 + 240 = 2040 degrees, and position 6 gives
            // exactly 1800.
            mEndAnimation = new RotateAnimation(0.0f, 1800 + 60 * (6 - position),
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mEndAnimation.setDuration(3000);
            mEndAnimation.setRepeatCount(0);
            //设置动画结束后保留结束状态
            mEndAnimation.setFillAfter(true);
            mEndAnimation.setInterpolator(new DecelerateInterpolator());

            mEndAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mOnLuckyPanListener != null) {
                        // This is the only end-of-spin notification; isRunning stays true, so the
                        // listener must call setRunning(false) before another spin can start.
                        mOnLuckyPanListener.onCheckResult();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(mEndAnimation);
            // Stops the start animation now that the final rotation has taken over the view.
            mStartAnimation.cancel();
        }
    }

    // 每15度一个小圆
    // 黄白间隔
    private void drawSmallCircle(boolean isYellow) {
        // Dots are centred 10dp inside the disc's rim.
        int point = radius - NoScrollLuckPanLayout.dip2px(context, 10);

        for (int i = 0; i <= 360; i += 15) {

            // With sin for x and cos for y, 0 degrees is straight down and the dots step
            // counter-clockwise on screen. i runs 0 to 360 inclusive, so 25 dots are drawn, and
            // the first and last share a spot and a colour.
            int x = (int) (point * Math.sin(change(i)));
            int y = (int) (point * Math.cos(change(i)));

            if (isYellow) {
                canvas.drawCircle(CircleX + x, CircleY + y, dip2px(context, 4), yellowPaint);
            } else {
                canvas.drawCircle(CircleX + x, CircleY + y, dip2px(context, 4), whitePaint);
            }

            if (!isYellow) {
                isYellow = true;
            } else {
                isYellow = false;
            }
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 30dp at density
        // 2.75 gives 82.5 + 0.5, which is 83.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setOnLuckyPanListener(OnLuckyPanListener onLuckyPanListener) {
        mOnLuckyPanListener = onLuckyPanListener;
    }

    /**
     * 动画是否在执行
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * The only way to clear the running flag after a spin.
     */
    public void setRunning(boolean running) {
        isRunning = running;
    }

    public static double change(double angle) {
        // Converts degrees to radians; for example, 180 becomes π.
        return angle * Math.PI / 180;
    }

    public static double changeAngle(double angle) {
        // Converts radians to degrees, the inverse of change.
        return angle * 180 / Math.PI;
    }


    /**
     * 抽奖事件的监听器
     */
    public interface OnLuckyPanListener {
        /**
         * GO触发
         */
        void onStartClick();

        /**
         * 中奖结果查看监听
         */
        void onCheckResult();
    }

    // 载入动画
    private void loadStartAnim(Context context) {
        // Loaded per instance, so each layout owns its own start animation object and listener.
        mStartAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
    }

}
