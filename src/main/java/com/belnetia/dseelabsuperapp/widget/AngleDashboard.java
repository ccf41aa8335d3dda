/*
 * Draws a circular angle gauge with ticks, labels every 90 degrees, a pointer and the current
 * value in degrees. onMeasure asks for 240 dp, onSizeChanged derives the centre and radius from
 * the real size, and onDraw uses them each time setRealTimeValue invalidates the view. The value
 * is drawn as given; the code does not wrap it into 0 to 359.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belnetia.dseelabsuperapp.R;

/**
 * 角度表盘：0 度朝上，顺时针增加到 359。指针和中间的数字显示当前角度。
 * mCenterX/mCenterY 是表盘圆心（本控件坐标），调用方用它们和触摸点算角度。
 */
public class AngleDashboard extends View {
    public float mCenterX;
    public float mCenterY;
    private float mRadius;
    private int mRealTimeValue;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AngleDashboard(Context context) {
        this(context, null);
    }

    public AngleDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2 * density);
        mCirclePaint.setColor(getResources().getColor(R.color.word_gray));
        mPointerPaint.setStrokeWidth(4 * density);
        mPointerPaint.setStrokeCap(Paint.Cap.ROUND);
        mPointerPaint.setColor(getResources().getColor(R.color.word_blue));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(getResources().getColor(R.color.word_gray_black));
        mTextPaint.setTextSize(14 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 240 dp when the parent allows it, caps it under AT_MOST, and uses the
        // given size under EXACTLY.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2f;
        mCenterY = h / 2f;
        // Two text heights are kept free around the circle for labels drawn at radius plus one
        // text size. A 480 px view with 28 px text gives a radius of 240 − 56 = 184.
        mRadius = Math.min(w, h) / 2f - mTextPaint.getTextSize() * 2;
    }

    public void setRealTimeValue(int value) {
        mRealTimeValue = value;
        invalidate();
    }

    public int getRealTimeValue() {
        return mRealTimeValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view smaller than about four text heights gets a non-positive radius and draws
        // nothing.
        if (mRadius <= 0) {
            return;
        }
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mCirclePaint);
        // A third of the text size lowers the baseline so each label sits roughly centred on its
        // point.
        float textOffset = mTextPaint.getTextSize() / 3;
        // 刻度：每 30 度一格，每 90 度标出数值
        for (int a = 0; a < 360; a += 30) {
            double rad = Math.toRadians(a);
            float sin = (float) Math.sin(rad);
            float cos = (float) Math.cos(rad);
            // Ticks at multiples of 90 start further in, so they are longer than the 30-degree
            // ticks.
            float inner = a % 90 == 0 ? mRadius * 0.85f : mRadius * 0.92f;
            // Screen y grows downward, so y subtracts cos. 0 degrees lands at (cx, cy − r), the
            // top, and 90 at (cx + r, cy), the right, which makes angles run clockwise.
            canvas.drawLine(mCenterX + inner * sin, mCenterY - inner * cos,
                    mCenterX + mRadius * sin, mCenterY - mRadius * cos, mCirclePaint);
            if (a % 90 == 0) {
                float r = mRadius + mTextPaint.getTextSize();
                canvas.drawText(String.valueOf(a), mCenterX + r * sin, mCenterY - r * cos + textOffset, mTextPaint);
            }
        }
        // 指针
        double rad = Math.toRadians(mRealTimeValue);
        float len = mRadius * 0.8f;
        // The pointer reaches 80% of the radius and uses the same sin/cos mapping as the ticks.
        canvas.drawLine(mCenterX, mCenterY,
                mCenterX + len * (float) Math.sin(rad), mCenterY - len * (float) Math.cos(rad), mPointerPaint);
        canvas.drawText(mRealTimeValue + "\u00b0", mCenterX, mCenterY + mRadius * 0.45f + textOffset, mTextPaint);
    }
}
