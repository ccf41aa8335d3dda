/*
 * Image toggle that holds one boolean state and two drawable ids; refreshBg shows the image for
 * the current state. Taps go through performClick, which flips the state and notifies
 * OnSwitchListener, while setSwitch and setSwitchBg change the state or the images without
 * notifying.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.widget.ImageView;
import android.util.AttributeSet;

import com.belnetia.dseelabsuperapp.R;

/**
 * 开关控件：开/关两张图片。
 * 点击切换状态并回调 OnSwitchListener；setSwitch 只由代码设置状态，不回调。
 */
public class SwitchView extends ImageView {
    private boolean mStatus;
    private int mOnBg = R.drawable.widget_switch_on;
    private int mOffBg = R.drawable.widget_switch_off;
    private OnSwitchListener mListener;

    public interface OnSwitchListener {
        void onSwitch(boolean isSwitch);
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so that a plain ImageView passes taps to performClick.
        setClickable(true);
        refreshBg();
    }

    /**
     * 设置开、关两种状态的图片
     */
    public void setSwitchBg(int onBg, int offBg) {
        mOnBg = onBg;
        mOffBg = offBg;
        refreshBg();
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        mListener = listener;
    }

    /**
     * 代码设置开关状态，不触发监听
     */
    public void setSwitch(boolean isSwitch) {
        mStatus = isSwitch;
        refreshBg();
    }

    public boolean getStatus() {
        return mStatus;
    }

    @Override
    public boolean performClick() {
        // 点击：先切换状态，再把新状态交给监听
        mStatus = !mStatus;
        refreshBg();
        if (mListener != null) {
            mListener.onSwitch(mStatus);
        }
        // super runs after the listener, so any OnClickListener set on the view already sees the
        // new status.
        return super.performClick();
    }

    private void refreshBg() {
        setImageResource(mStatus ? mOnBg : mOffBg);
    }
}
