/*
 * Wheel picker over play counts. A label array covers -1 to 99, and mCurrentIndex plus a pixel
 * offset, mMoveLen, say which row sits in the center. Touch moves go to moveBy, which shifts the
 * index by one row whenever the offset passes half a row. On release, settle animates the offset
 * back to 0 and only then reports the choice through performSelect. setSelected jumps to a value
 * without a callback, and onDraw paints the rows around the center from the same two fields.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.TimesInfo;

/**
 * 播放次数滚轮：-1 跳过播放，0 循环播放，1..MAX_TIMES 播放次数。
 * 上下拖动选择，松手后对齐到最近一项并回调 onSelect(TimesInfo)，timesPosition 为选中的次数。
 */
public class PickerView extends View {
    private static final int MIN_TIMES = -1;
    private static final int MAX_TIMES = 99;
    /** 同时显示的行数 */
    private static final int VISIBLE_ROWS = 5;

    /**
     * 101 labels, where array index = times - MIN_TIMES: index 0 is -1 and index 2 is 1.
     */
    private final String[] mLabels = new String[MAX_TIMES - MIN_TIMES + 1];
    private int mCurrentIndex = -MIN_TIMES + 1; // 默认 1 次
    /**
     * Pixel offset of the centered row from the middle; after each moveBy it stays within about
     * half a row of 0.
     */
    private float mMoveLen;
    private float mLastY;
    /**
     * Starts at 40dp and is replaced by height/5 once the view has a size, so five rows always
     * fill the height.
     */
    private float mItemHeight;
    private ValueAnimator mAnimator;
    private onSelectListener mSelectListener;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final int mSelectedColor;
    private final int mNormalColor;
    private final float mMaxTextSize;

    public interface onSelectListener {
        void onSelect(TimesInfo timesInfo);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < mLabels.length; i++) {
            int times = i + MIN_TIMES;
            if (times == -1) {
                mLabels[i] = context.getString(R.string.widget_picker_pass);
            } else if (times == 0) {
                mLabels[i] = context.getString(R.string.widget_picker_loop);
            } else {
                mLabels[i] = context.getString(R.string.widget_picker_times, times);
            }
        }
        float density = getResources().getDisplayMetrics().density;
        mMaxTextSize = 20 * density;
        mItemHeight = 40 * density;
        mSelectedColor = getResources().getColor(R.color.word_blue);
        mNormalColor = getResources().getColor(R.color.word_gray);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(getResources().getColor(R.color.word_gray));
        mLinePaint.setStrokeWidth(density);
    }

    /**
     * 选中某个播放次数（不回调）
     */
    public void setSelected(int times) {
        // Clamps to [-1, 99] before converting, so 150 selects index 100 and -5 selects index 0.
        // This int overload is separate from View.setSelected(boolean) and leaves the view's
        // selected state alone. Cancelling first stops a running settle from reporting an old
        // value later.
        int index = Math.max(MIN_TIMES, Math.min(MAX_TIMES, times)) - MIN_TIMES;
        cancelAnimator();
        mCurrentIndex = index;
        mMoveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows at the initial 40dp, that is 200dp, unless the parent's spec fixes or
        // caps the height.
        int height = resolveSize((int) (mItemHeight * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > 0) {
            mItemHeight = h / (float) VISIBLE_ROWS;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Grabbing the wheel during a settle cancels it, so its callback is skipped and
                // the drag continues from the current offset.
                cancelAnimator();
                mLastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - mLastY);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last movement before release is also applied, so the settle starts from
                // where the finger lifted.
                moveBy(event.getY() - mLastY);
                settle();
                break;
        }
        return true;
    }

    /**
     * 手指下移（dy > 0）显示更小的次数，上移显示更大的次数
     */
    private void moveBy(float dy) {
        mMoveLen += dy;
        // Example with 40px rows: an offset of 25 exceeds 20, so the index drops by one and the
        // offset becomes -15. A 100px move steps two rows in one call and leaves an offset of 20.
        while (mMoveLen > mItemHeight / 2 && mCurrentIndex > 0) {
            mCurrentIndex--;
            mMoveLen -= mItemHeight;
        }
        while (mMoveLen < -mItemHeight / 2 && mCurrentIndex < mLabels.length - 1) {
            mCurrentIndex++;
            mMoveLen += mItemHeight;
        }
        // 两端不能继续拖
        if (mCurrentIndex == 0 && mMoveLen > 0 || mCurrentIndex == mLabels.length - 1 && mMoveLen < 0) {
            mMoveLen = 0;
        }
        invalidate();
    }

    /**
     * 松手后滚回中间对齐，再回调选中项
     */
    private void settle() {
        cancelAnimator();
        // Runs for 150ms from the current offset to 0; moveBy has already fixed mCurrentIndex, so
        // only the visual position moves.
        mAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() also triggers onAnimationEnd, so this flag is what keeps a cancelled settle
            // from calling performSelect.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMoveLen = 0;
                invalidate();
                if (!mCanceled) {
                    performSelect();
                }
            }
        });
        mAnimator.start();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void performSelect() {
        if (mSelectListener != null) {
            TimesInfo info = new TimesInfo();
            // Converts back to the times value: index 0 reports -1 and index 1 reports 0.
            info.timesPosition = mCurrentIndex + MIN_TIMES;
            mSelectListener.onSelect(info);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        // half is 3, so seven rows are drawn: the five visible rows plus one beyond each edge,
        // which slides in during a drag.
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentIndex + i;
            if (index < 0 || index >= mLabels.length) {
                continue;
            }
            float y = centerY + i * mItemHeight + mMoveLen;
            // 离中间越远字越小越淡
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (mItemHeight * (half + 1)));
            mTextPaint.setTextSize(mMaxTextSize * (0.6f + 0.4f * scale));
            mTextPaint.setColor(i == 0 ? mSelectedColor : mNormalColor);
            // setAlpha must come after setColor, because setColor replaces the alpha with the
            // color's own.
            mTextPaint.setAlpha((int) (255 * (0.3f + 0.7f * scale)));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Subtracting the mean of ascent and descent centers the glyphs vertically on y
            // instead of placing their baseline there.
            canvas.drawText(mLabels[index], centerX, y - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }
}
