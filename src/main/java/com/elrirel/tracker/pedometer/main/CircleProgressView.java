/*
 * Draws three stacked circles, a gradient arc for a percentage, and an outlined, gradient-coloured
 * number with a "%" sign in the middle, animating the number upward one step at a time.
 * setProgress sets the target mProgress and posts a message to mHandler. Each handled message
 * raises mCurrentProgress by one, redraws, and posts the next message after mDelayTime ms until
 * the target is reached. onDraw recomputes the centre from the measured size, then draws the
 * circles, the ring and the text for mCurrentProgress. It caps the arc at a full turn for targets
 * above 100 and shows 0 for negative targets. Sizes and colours come from styled attributes read
 * once at construction.
 */
package com.elrirel.tracker.pedometer.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elrirel.tracker.pedometer.R;

/**
 * 自定义的支持进度数字动画显示的圆环控件
 *
 */

public class CircleProgressView extends View {
    private int mXCenter;
    private int mYCenter;

    // 进度环相关
    private float mRingRadius;
    private float mRingWidth;
    private int mRingBackgroundColor;
    private Paint mRingPaint;
    private Shader mRingShader;

    // 圆心圆相关
    private float mCenterCircleRadius;
    private int mCenterCircleColor;
    private Paint mCenterCirclePaint;
    private int mOutSideCircleBackgroundColor;
    private float mWidthBetweenRingAndOutCircle;

    // 文字相关
    private float mTextWidth;
    private float mTextHeight;
    private float mMaxTextWidth;
    private Paint mTextPaint;
    private Shader mTextShader;

    // 进度相关
    private int mTotalProgress = 100;
    private int mCurrentProgress = 0;
    private int mProgress;

    /**
     * At 30 ms per step, counting from 0 to 100 takes roughly three seconds.
     */
    private long mDelayTime = 30; // 动画效果间隔
    private int[] mRingGradient = new int[] {Color.parseColor("#FE6E7F"),
            Color.parseColor("#FFA44C"), Color.parseColor("#FFC624")};
    // 环形渐变对应的位置
    private float[] mRingGradientPosition = new float[] {0f, 0.45f, 0.95f};

    private int[] mTextGradient = new int[] {Color.parseColor("#FFBC2f"),
            Color.parseColor("#FF9854"), Color.parseColor("#FF6E7E"),
            Color.parseColor("#FFEA00"), Color.parseColor("#FEA974")};
    // 文字渐变对应的位置
    private float[] mTextGradientPosition = new float[] {0f, 0.3f, 0.6f, 0.7f, 1f};


    // 动画效果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the value mCurrentProgress had when the message was posted. For a
            // target of 3, messages 0, 1 and 2 each add one, reaching 3, and message 3 ends the
            // chain.
            if (msg.what < mProgress) {// 判断是否小于 最大进度
                mCurrentProgress++; // 当前进度累加1
                postInvalidate(); // 进行ondraw绘制
                mHandler.sendEmptyMessageDelayed(mCurrentProgress, mDelayTime);
            }
        }
    };

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(context, attrs);
        initVariable();
    }

    private void drawCenterText(Canvas canvas, int currentProgress) {
        String text = String.valueOf(currentProgress);

        // Text size follows the centre radius: with the default radius of 80 px, the digits use 64
        // px and the "%" sign 16 px.
        mTextPaint.setTextSize(mCenterCircleRadius * 0.8f);
        mTextHeight = initTextHeight(mTextPaint);

        mTextWidth = mTextPaint.measureText(text, 0, text.length());
        float startX = mXCenter - mTextWidth / 2;
        // startY is the text baseline, so pushing it a quarter of the text height below the centre
        // places the digits roughly in the vertical middle.
        float startY = mYCenter + mTextHeight / 4;

        // 设置文字颜色渐变
        mTextShader = new LinearGradient(startX, startY, startX + mTextWidth,
                startY + mTextHeight, mTextGradient, mTextGradientPosition,
                Shader.TileMode.CLAMP); // 边缘颜色延伸
        mTextPaint.setShader(mTextShader);

        // 绘制数字
        canvas.drawText(text, startX, startY,
                mTextPaint);

        // 绘制百分比符号
        mTextPaint.setTextSize(mCenterCircleRadius * 0.2f);
        canvas.drawText("%", startX + mTextWidth + 5, startY - 5, mTextPaint);
    }

    /**
     * Circles are drawn from largest to smallest so that each one covers the middle of the
     * previous one. The defaults give radii of 95 (80+10+5), then 90, then 80, which leaves a 5 px
     * gap band and a ring band.
     */
    private void drawCircle(Canvas canvas) {
        mCenterCirclePaint.setColor(mOutSideCircleBackgroundColor);
        canvas.drawCircle(
                mXCenter,
                mYCenter,
                mCenterCircleRadius + mRingWidth + mWidthBetweenRingAndOutCircle,
                mCenterCirclePaint);

        mCenterCirclePaint.setColor(mRingBackgroundColor);
        canvas.drawCircle(mXCenter, mYCenter, mCenterCircleRadius + mRingWidth,
                mCenterCirclePaint);

        mCenterCirclePaint.setColor(mCenterCircleColor);
        canvas.drawCircle(mXCenter, mYCenter, mCenterCircleRadius,
                mCenterCirclePaint);
    }

    private void drawRing(Canvas canvas, int currentProgress) {
        // 最外围渐变环形
        RectF rectFromOuter = new RectF();
        // The square's half side is mRingRadius. With a radius of 85 and a stroke of 10, the arc
        // covers 80 to 90, exactly the band between the centre circle and the ring background.
        rectFromOuter.left = (mXCenter - mRingRadius); // 左上角x
        rectFromOuter.top = (mYCenter - mRingRadius); // 左上角y
        rectFromOuter.right = ((mXCenter - mRingRadius) + mRingRadius * 2); // 右下角x
        rectFromOuter.bottom = ((mYCenter - mRingRadius) + mRingRadius * 2); // 右下角y

        // Created once on the first draw, using the centre from that moment; later size changes
        // reuse the same shader.
        if (mRingShader == null) {
            // 环形渐变
            mRingShader = new LinearGradient(mXCenter, 0, mXCenter,
                    mYCenter * 2, mRingGradient, mRingGradientPosition,
                    Shader.TileMode.MIRROR);
        }
        mRingPaint.setShader(mRingShader);

        // The sweep starts at -90 degrees, the top, and runs clockwise, so a progress of 45 of 100
        // sweeps 162 degrees.
        canvas.drawArc(rectFromOuter, -90, 360
                * (currentProgress / (float) mTotalProgress), false, mRingPaint);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // 自定义属性
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleProgressView, 0, 0);

        // 默认参数以px为单位
        mCenterCircleRadius = typedArray.getDimension(
                0,
                80);
        mRingWidth = typedArray.getDimension(
                1,
                10);
        mCenterCircleColor = typedArray.getColor(
                2,
                Color.WHITE);
        mOutSideCircleBackgroundColor = typedArray
                .getColor(3,
                        Color.WHITE);
        mRingBackgroundColor = typedArray.getColor(
                4,
                Color.WHITE);
        mWidthBetweenRingAndOutCircle = typedArray
                .getDimension(5,
                        5);
        // The stroke is centred on this radius, so it sits halfway into the ring: 80 + 10/2 = 85
        // by default.
        mRingRadius = mCenterCircleRadius + mRingWidth / 2; // 进度环的半径
    }

    private float initTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent gives the full text height, rounded up to a
        // whole pixel.
        return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    private void initVariable() {
        mCenterCirclePaint = new Paint();
        mRingPaint = new Paint();
        mTextPaint = new Paint();

        mCenterCirclePaint.setAntiAlias(true);
        mCenterCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The stroke width equals the ring width so that the arc fills the whole ring band.
        mRingPaint.setStrokeWidth(mRingWidth);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 初始化参数
     */
    public void initProgress() {
        // Only the fields are reset. Afterwards, any setProgress with a positive value animates
        // from 0, because the target had been 0.
        mProgress = 0;
        mCurrentProgress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mXCenter = getMeasuredWidth() / 2; // 控件中点x坐标
        mYCenter = getMeasuredHeight() / 2; // 控件中点y坐标

        // 大圆(实际上是给大小环补间距)
        drawCircle(canvas);

        // 绘制百分数
        if (mProgress >= 0 && mProgress <= 100) {
            drawRing(canvas, mCurrentProgress);// 绘制进度条圆
            drawCenterText(canvas, mCurrentProgress);
        } else if (mProgress > 100) {
            // For a target such as 130, the number counts up to 130 while the arc stays a full
            // circle once the count passes 100.
            if (mCurrentProgress > 100) {
                drawRing(canvas, 100);
            } else {
                drawRing(canvas, mCurrentProgress);
            }
            drawCenterText(canvas, mCurrentProgress);
        } else { // 小于0时绘制百分比为0%
            drawRing(canvas, 0);
            drawCenterText(canvas, 0);
        }
    }

    /**
     * 接收进度传参调用动画
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        if (mProgress != progress) {
            // A running animation stops here, so only one chain of steps counts on.
            mHandler.removeCallbacksAndMessages(null);
            // Example: going from 80 to 40 restarts the count at 0 and climbs to 40; a value equal
            // to the current target is ignored by the outer check.
            if (mProgress >= progress) {
                // 如果下一次的进度小，那么重置进度为0，从0开始动画
                mProgress = progress;
                mCurrentProgress = 0;
                mHandler.sendEmptyMessage(0);
            } else {
                mProgress = progress;// 如果下一次的进度大于当前进度，那么当前进度不变
                if (mCurrentProgress == 0) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    // Example: going from 40 to 70 keeps the count at 40 and posts what = 40, so
                    // the animation continues from there instead of restarting.
                    mHandler.sendEmptyMessage(mCurrentProgress);
                }
            }
        }
    }
}
