/*
 * Centered text tab whose look is driven by setSelector: when selected it shows blue text and an
 * underline drawn in onDraw, and when unselected it shows gray-black text. The flag is also passed
 * to View.setSelected, so state-based drawables follow it.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.belnetia.dseelabsuperapp.R;

/**
 * 文字标签页按钮（文字来自布局的 android:text）：选中时蓝字加下划线，未选中灰字。
 */
public class CustomTabView extends AppCompatTextView {
    private Paint mLinePaint = new Paint();
    private boolean isSelector = false;

    public CustomTabView(Context context) {
        this(context, null);
    }

    public CustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mLinePaint.setColor(getResources().getColor(R.color.word_blue));
        // Runs once so that a new tab starts unselected, with the gray-black color instead of the
        // layout's text color.
        setSelector(false);
    }

    public void setSelector(boolean selector) {
        isSelector = selector;
        setSelected(selector);
        setTextColor(getResources().getColor(selector ? R.color.word_blue : R.color.word_gray_black));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelector) {
            float lineHeight = 3 * getResources().getDisplayMetrics().density;
            // The bar is 3dp tall, sits on the bottom edge and spans the middle half of the width.
            // At a width of 120 it runs from x=30 to x=90, and because it is drawn after super it
            // lies over the text.
            canvas.drawRect(getWidth() / 4f, getHeight() - lineHeight, getWidth() * 3 / 4f, getHeight(), mLinePaint);
        }
    }
}
