/*
 * A bar of three buttons shown after a take. The constructor inflates the layout into the view
 * itself and hides it. startAnim shows the bar, slides the outer buttons in from an offset and
 * fades the middle one in. stopAnim cuts any running animation short, resets the properties and
 * hides the bar again.
 */
package com.belnetia.dseelabsuperapp.widget.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belnetia.dseelabsuperapp.R;

/**
 * 录制完成后的操作栏：重新录制（backLayout）、保存到相册（selectLayout）、分享（shareLayout）。
 * startAnim 显示并把左右两个按钮展开，stopAnim 收起并隐藏。
 */
public class SendView extends RelativeLayout {
    private static final int ANIM_DURATION = 200;
    public RelativeLayout backLayout;
    public RelativeLayout selectLayout;
    public RelativeLayout shareLayout;

    public SendView(Context context) {
        this(context, null);
    }

    public SendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_send_view, this, true);
        backLayout = findViewById(R.id.widget_send_back);
        selectLayout = findViewById(R.id.widget_send_select);
        shareLayout = findViewById(R.id.widget_send_share);
        setVisibility(GONE);
    }

    public void startAnim() {
        setVisibility(VISIBLE);
        // 110 dp in pixels, so the slide covers the same distance on every screen density; at
        // density 2 it is 220 px.
        float offset = getResources().getDisplayMetrics().density * 110;
        // 左右按钮从中间移出
        backLayout.setTranslationX(offset);
        shareLayout.setTranslationX(-offset);
        selectLayout.setAlpha(0f);
        backLayout.animate().translationX(0).setDuration(ANIM_DURATION).start();
        shareLayout.animate().translationX(0).setDuration(ANIM_DURATION).start();
        selectLayout.animate().alpha(1f).setDuration(ANIM_DURATION).start();
    }

    public void stopAnim() {
        // Cancelling and then resetting leaves every button at rest, so the next startAnim begins
        // from the same state even if this one was still running.
        backLayout.animate().cancel();
        shareLayout.animate().cancel();
        selectLayout.animate().cancel();
        backLayout.setTranslationX(0);
        shareLayout.setTranslationX(0);
        selectLayout.setAlpha(1f);
        setVisibility(GONE);
    }
}
