/*
 * One screen serves either volume or brightness, chosen by the intent's "type" extra (0 for
 * volume, any other value for brightness), with "size" as the starting level. Only the matching
 * layout is shown, and its bar starts at size. A single tip text floats above that bar's thumb and
 * shows the current number. Each bar sends its progress through DeviceController when a drag ends.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;

public class DCVoiceLightActivity extends BaseActivity {
    private BaseTitle mBaseTitle;
    private LinearLayout mLightLayout;
    private SeekBar mLightProgress;
    private LinearLayout mVoiceLayout;
    private SeekBar mAudioProgress;
    private int mCurrentType;
    /**
     * Starting level from the intent, or 0 when the extra is absent.
     */
    private int mSize;
    private TextView mTipText;

    @Override
    public void initView() {
        setContentView(R.layout.dc_light_voice_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mLightProgress = findViewById(R.id.lightProgress);
        mLightLayout = findViewById(R.id.lightLayout);
        mAudioProgress = findViewById(R.id.audioProgress);
        mVoiceLayout = findViewById(R.id.voiceLayout);
        mTipText = findViewById(R.id.numText);
    }

    @Override
    public void initData() {
        mCurrentType = getIntent().getIntExtra("type", 0);
        mSize = getIntent().getIntExtra("size", 0);
        if (mCurrentType == 0) {
            mBaseTitle.setTitle(getString(R.string.dl_volume));
            mVoiceLayout.setVisibility(View.VISIBLE);
            mLightLayout.setVisibility(View.GONE);
            mAudioProgress.setProgress(mSize);
            // Posted so it runs after layout, when the tip width and thumb bounds have been
            // measured. Called now, getWidth would still return 0.
            mAudioProgress.post(new Runnable() {
                @Override
                public void run() {
                    refreshHintTv(mAudioProgress, mSize);
                }
            });
        } else {
            mBaseTitle.setTitle(getString(R.string.dl_brightness));
            mLightLayout.setVisibility(View.VISIBLE);
            mVoiceLayout.setVisibility(View.GONE);
            mLightProgress.setProgress(mSize);
            mLightProgress.post(new Runnable() {
                @Override
                public void run() {
                    refreshHintTv(mLightProgress, mSize);
                }
            });
        }

        mLightProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every step, including setProgress from code, so the tip follows the
                // thumb during a drag.
                refreshHintTv(mLightProgress, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent only on release, so one command goes out per gesture.
                int progress = mLightProgress.getProgress();
                DeviceController.getInstance().lightAdjust(progress);
            }
        });

        mAudioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                refreshHintTv(mAudioProgress, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = mAudioProgress.getProgress();
                DeviceController.getInstance().voiceAdjust(progress);

            }
        });
    }

    // 将数值提示居中放在滑块上方
    private void refreshHintTv(SeekBar seekBar, int progress) {
        int hintWidth = mTipText.getWidth();
        Drawable drawable = seekBar.getThumb();
        Rect rect = drawable.getBounds();
        // Uses integer division on the width difference before adding the float terms, plus a
        // constant 34. For example, a thumb of 40 px, a tip of 60 px, a left bound of 100 and a
        // bar x of 16 give -10 + 100 + 16 + 34 = 140.
        float start = (drawable.getIntrinsicWidth() - hintWidth) / 2 + rect.left + seekBar.getX() + 34;
        mTipText.setX(start);
        mTipText.setText(String.valueOf(progress));
    }
}
