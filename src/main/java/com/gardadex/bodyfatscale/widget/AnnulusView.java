/*
 * Draws a 270 degree ring gauge: a translucent base arc over the whole sweep, with a
 * green-to-yellow-to-red gradient arc on top whose length follows the value passed to updateAngle.
 * Ring width and radius come from layout attributes. The start is fixed at 135 degrees, clockwise
 * from 3 o'clock, and values are scaled against a maximum of 150.
 */
package com.gardadex.bodyfatscale.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.gardadex.bodyfatscale.R;

public class AnnulusView extends View {
    /*
     * 定义view属性常量
     */
    public static final String START_ORIENTATION_LEFT = "left";
    public static final String START_ORIENTATION_RIGHT = "right";
    private int mAnnulusWidth;// 圆环的宽度
    private int mAnnulusRadius;// 圆环的半径
    private int mBaseLineHeight;// 底部基线的高度
    private String mStartOrientation;// 圆环开始的位置
    private Paint mPaint;// 圆弧的画笔
    private Paint mPaint2;// 底部基线的画笔
    private SweepGradient mSweepGradient;
    private RectF mRectF;
    /**
     * Value that fills the whole 270 degrees in updateAngle; nothing here changes it.
     */
    private int mMaxValue = 150;// 进度条最大值
    /*
     * 定义所需的变量
     */
    private double mCurrentAngle;// 圆弧经过的角度
    /**
     * Both are fixed in the constructor: the arc starts at 135 degrees and sweeps 270 round to 45.
     */
    private double mStartAngle;// 起始角度
    private double mSumAngle;// 总的角度

    public AnnulusView(Context context) {
        this(context, null);
    }

    public AnnulusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnulusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AnnulusView, defStyleAttr, 0);
        /*
		 * 从布局文件中获取圆环宽度、半径、基线高度、起始位置
		 */
        mAnnulusWidth = (int) a.getDimension(
                R.styleable.AnnulusView_annulus_width, 8);
        mAnnulusRadius = (int) a.getDimension(
                R.styleable.AnnulusView_annulus_radius, 0);
        mBaseLineHeight = (int) a.getDimension(
                R.styleable.AnnulusView_baseline_height, 0);
        mStartOrientation = a
                .getString(R.styleable.AnnulusView_start_orientation);
        a.recycle();
        if (mStartOrientation == null || mStartOrientation.equals("")) {
            mStartOrientation = START_ORIENTATION_LEFT;
        }
        mSumAngle = 270;
        mStartAngle = 135;
		/*
		 * 初始化一些成员变量
		 */
        mAnnulusRadius = mAnnulusRadius - (mAnnulusWidth / 2);
        // By now the radius is inset by half the stroke, e.g. 100 - 8/2 = 96. The gradient stops
        // are fractions of a full turn from 3 o'clock around the centre of mRectF, not of the 270
        // degree arc.
        mSweepGradient = new SweepGradient((mAnnulusWidth / 2 + mAnnulusRadius) / 2f, (mAnnulusWidth / 2 + mAnnulusRadius) / 2f,
                new int[]{Color.GREEN, Color.YELLOW, Color.RED}, new float[]{0.55f,
                0.65f, 1.0f});
        // With width 8 and a radius attribute of 100, the oval spans 4,4 to 96,96 and is centred
        // at 50,50, which is where the gradient is centred.
        mRectF = new RectF((mAnnulusWidth / 2), (mAnnulusWidth / 2),
                mAnnulusRadius, mAnnulusRadius);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setShader(mSweepGradient);
        mPaint.setStrokeWidth(mAnnulusWidth);
        mPaint.setAntiAlias(true);
        // 结束处为圆弧形状
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint2 = new Paint();
        mPaint2.setStyle(Paint.Style.STROKE);
        // Half the ring's stroke width; the setAlpha call after setColor replaces the colour's own
        // alpha with 150 of 255.
        mPaint2.setColor(getResources().getColor(R.color.blue_p40));
        mPaint2.setStrokeWidth(mAnnulusWidth / 2);
        mPaint2.setStrokeCap(Paint.Cap.ROUND);
        mPaint2.setAntiAlias(true);
        mPaint2.setAlpha(150);
        // Initial sweep of 5 degrees shows a short arc before the first updateAngle call.
        mCurrentAngle = 5;

    }

    // 重写onDraw()方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 先画底部基线，再画进度圆弧
        canvas.drawArc(mRectF, (float) mStartAngle, 270, false, mPaint2);
        // Angles are cast to int here, so a sweep of 97.2 draws as 97 degrees.
        canvas.drawArc(mRectF, (int) mStartAngle, (int) mCurrentAngle, false,
                mPaint);
    }

    // 更新动画角度
    public synchronized void updateAngle(double currentAngle) {
        // Values below 1 are raised to 1, so the arc never vanishes: 0 gives 270 * 1/150 = 1.8
        // degrees.
        if (currentAngle < 1) {
            currentAngle = 1;
        }
        // Linear map onto the sweep, e.g. 75 gives 270 * 75/150 = 135 degrees; values past 150 are
        // capped at 270 below.
        mCurrentAngle = mSumAngle * (currentAngle / mMaxValue);
        if (mCurrentAngle >= mSumAngle) {
            mCurrentAngle = mSumAngle;
        }
        invalidate();
    }


}
