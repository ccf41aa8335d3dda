/*
 * Shadow settings screen for a connected device. initData reads a ShadowInfo from the intent extra
 * "content", fills a four-entry mode list and wires a list dialog, a switch and ten seek bars,
 * then calls refreshView to show the received values. Each bar rewrites its label on every
 * progress step but calls DeviceController only when a drag ends, so one command goes out per
 * gesture. Labels show angle bars as progress minus 512 and distance bars as progress plus 360,
 * while each angle bar sends with its own offset, and refreshView subtracts those same offsets
 * when loading. initData depends on the views that initView looks up.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.ListDialogFragment;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.model.info.ShadowInfo;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 阴影设置界面
 */
public class DCShadowActivity extends BaseActivity implements View.OnTouchListener {
    private BaseTitle mBaseTitle;
    private ShadowInfo mShadowInfo;
    private TextView mShadowSpinner;
    private SwitchView mShadowBgSwitch;
    /**
     * Each SeekBar from here down is paired with the TextView declared after it, which shows an
     * offset value rather than the raw progress.
     */
    private SeekBar mNjProgress;
    private TextView mNjProgressTv;
    private SeekBar mMhProgress;
    private TextView mMhProgressTv;
    private SeekBar mRightAngleProgress;
    private TextView mRightAngleProgressTv;
    private SeekBar mRightFarProgress;
    private TextView mRightFarProgressTv;
    private SeekBar mTopAngleProgress;
    private TextView mTopAngleProgressTv;
    private SeekBar mTopFarProgress;
    private TextView mToptFarProgressTv;
    private SeekBar mLeftAngleProgress;
    private TextView mLeftAngleProgressTv;
    private SeekBar mLefttFarProgress;
    private TextView mLefttFarProgressTv;
    private SeekBar mBottomAngleProgress;
    private TextView mBottomAngleProgressTv;
    private SeekBar mBottomFarProgress;
    private TextView mBottomFarProgressTv;

    /**
     * Mode labels in index order: a label's position is both the number sent with ShadowMode and
     * the index refreshView looks up from shadowMode, so the add order in initData fixes that
     * mapping.
     */
    private List<String> mModeAdapter = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.dc_shadow_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mShadowSpinner = findViewById(R.id.shadowSpinner);
        mShadowBgSwitch = findViewById(R.id.shadowBgSwitch);

        mNjProgress = findViewById(R.id.njProgress);
        mNjProgressTv = findViewById(R.id.njProgressTv);

        mMhProgress = findViewById(R.id.mhProgress);
        mMhProgressTv = findViewById(R.id.mhProgressTv);

        mRightAngleProgress = findViewById(R.id.rightAngleProgress);
        mRightAngleProgressTv = findViewById(R.id.rightAngleProgressTv);
        mRightFarProgress = findViewById(R.id.rightFarProgress);
        mRightFarProgressTv = findViewById(R.id.rightFarProgressTv);

        mTopAngleProgress = findViewById(R.id.topAngleProgress);
        mTopAngleProgressTv = findViewById(R.id.topAngleProgressTv);
        mTopFarProgress = findViewById(R.id.topFarProgress);
        mToptFarProgressTv = findViewById(R.id.toptFarProgressTv);

        mLeftAngleProgress = findViewById(R.id.leftAngleProgress);
        mLeftAngleProgressTv = findViewById(R.id.leftAngleProgressTv);
        mLefttFarProgress = findViewById(R.id.lefttFarProgress);
        mLefttFarProgressTv = findViewById(R.id.lefttFarProgressTv);

        mBottomAngleProgress = findViewById(R.id.bottomAngleProgress);
        mBottomAngleProgressTv = findViewById(R.id.bottomAngleProgressTv);
        mBottomFarProgress = findViewById(R.id.bottomFarProgress);
        mBottomFarProgressTv = findViewById(R.id.bottomFarProgressTv);
    }

    @Override
    public void initData() {
        // The caller must supply a ShadowInfo under "content", because refreshView reads its
        // fields with no null check at the end of this method.
        mShadowInfo = (ShadowInfo) getIntent().getSerializableExtra("content");
        // Indexes 0 to 3 follow this add order, so the third label added stands for mode 2.
        mModeAdapter.add(getString(R.string.dl_no_mask));
        mModeAdapter.add(getString(R.string.dl_top_mask));
        mModeAdapter.add(getString(R.string.dl_bottom_mask));
        mModeAdapter.add(getString(R.string.dl_bottom_mix));
        mShadowSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and lists the same four labels.
                final ListDialogFragment listDialogFragment = new ListDialogFragment(getString(R.string.please_selector), mModeAdapter);
                listDialogFragment.showDialog(mContext);
                listDialogFragment.setOnDialogListener(new ListDialogFragment.OnClickItemDialogListener() {
                    @Override
                    public void onItemClick(String s) {
                        mShadowSpinner.setText(s);
                        // The mode number is recovered by matching the chosen text back to its
                        // index, so picking the dl_bottom_mask label sends 2 with a second
                        // argument of 0. The label is set before sending, and the empty callback
                        // leaves it unchanged whatever the result.
                        for (int j = 0; j < mModeAdapter.size(); j++) {
                            if (mModeAdapter.get(j).equals(s)) {
                                DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.ShadowMode, j, 0, new DeviceManager.OnDoingListener() {
                                    @Override
                                    public void onListener(boolean isSuccess, Object obj) {
                                    }
                                });
                            }
                        }
                    }
                });

            }
        });
        mShadowBgSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitch) {
                // Sends the new state at once. refreshView sets the initial state from
                // shadowDebugMode == 1.
                DeviceController.getInstance().shadowWhiteBg(isSwitch);
            }
        });

        // This bar and mMhProgress below use raw progress for both label and sent value, with no
        // offset.
        mNjProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mNjProgressTv.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Read only when the finger lifts, so intermediate positions during a drag are
                // never sent.
                int progress = mNjProgress.getProgress();
                DeviceController.getInstance().insideLength(progress);
            }
        });

        mMhProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mMhProgressTv.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = mMhProgress.getProgress();
                DeviceController.getInstance().blurry(progress);
            }
        });

        mRightAngleProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Signed label: progress 500 shows -12.
                mRightAngleProgressTv.setText(String.valueOf(progress - 512));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the same signed value the label shows, so progress 500 sends -12.
                int progress = seekBar.getProgress() - 512;
                DeviceController.getInstance().rightShadowAngle(progress);
            }
        });

        mRightFarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Distance label: progress 40 shows 400.
                mRightFarProgressTv.setText(String.valueOf(progress + 360));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the same value the label shows, so progress 40 sends 400.
                int progress = seekBar.getProgress() + 360;
                DeviceController.getInstance().rightShadowOffset(progress);
            }
        });

        mTopAngleProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTopAngleProgressTv.setText(String.valueOf(progress - 512));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends raw progress while the label shows progress minus 512, so progress 600
                // shows 88 but sends 600.
                int progress = seekBar.getProgress();
                DeviceController.getInstance().topShadowAngle(progress);
            }
        });

        mTopFarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mToptFarProgressTv.setText(String.valueOf(progress + 360));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress() + 360;
                DeviceController.getInstance().topShadowOffset(progress);
            }
        });

        mLeftAngleProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mLeftAngleProgressTv.setText(String.valueOf(progress - 512));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends progress plus 512 while the label shows progress minus 512, so progress
                // 600 shows 88 and sends 1112.
                int progress = mLeftAngleProgress.getProgress() + 512;
                DeviceController.getInstance().leftShadowAngle(progress);
            }
        });

        mLefttFarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mLefttFarProgressTv.setText(String.valueOf(progress + 360));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress() + 360;
                DeviceController.getInstance().leftShadowOffset(progress);
            }
        });

        mBottomAngleProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBottomAngleProgressTv.setText(String.valueOf(progress - 512));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends progress plus 1024, so progress 600 shows 88 and sends 1624.
                int progress = mBottomAngleProgress.getProgress() + 1024;
                DeviceController.getInstance().bottomShadowAngle(progress);
            }
        });

        mBottomFarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBottomFarProgressTv.setText(String.valueOf(progress + 360));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress() + 360;
                DeviceController.getInstance().bottomShadowOffset(progress);
            }
        });

        refreshView(mShadowInfo);
    }

    /**
     * Places stored values back on the bars by undoing each bar's send offset, so releasing an
     * unmoved bar resends the loaded value, with the right angle in its signed form. The listeners
     * are already attached, so setProgress also updates the labels. SeekBar clamps progress to its
     * range, so an out-of-range value pins the bar at an end while the label still shows the
     * stored number.
     */
    private void refreshView(ShadowInfo shadowInfo) {
        // shadowMode must be 0 to 3 to index the four labels.
        mShadowSpinner.setText(mModeAdapter.get(shadowInfo.shadowMode));
        mShadowBgSwitch.setSwitch(shadowInfo.shadowDebugMode == 1);
        mNjProgress.setProgress(shadowInfo.njleng);
        mNjProgressTv.setText(String.valueOf(shadowInfo.njleng));

        mMhProgress.setProgress(shadowInfo.mhleng);
        mMhProgressTv.setText(String.valueOf(shadowInfo.mhleng));

        // 右侧角度按有符号 16 位处理
        int value = shadowInfo.rightAngle;
        // For example, 65530 becomes -6 and lands at progress 506, while 300 stays 300 at progress
        // 812.
        if (value > 512) {
            value = value - 65536;
        }
        mRightAngleProgress.setProgress(value + 512);
        mRightAngleProgressTv.setText(String.valueOf(value));

        // Distances invert the plus 360: stored 400 gives progress 40 and label 400.
        mRightFarProgress.setProgress(shadowInfo.rightLen - 360);
        mRightFarProgressTv.setText(String.valueOf(shadowInfo.rightLen));

        // Top angle is stored as raw progress: stored 600 gives progress 600 and label 88.
        mTopAngleProgress.setProgress(shadowInfo.topAngle);
        mTopAngleProgressTv.setText(String.valueOf(shadowInfo.topAngle - 512));

        mTopFarProgress.setProgress(shadowInfo.topLen - 360);
        mToptFarProgressTv.setText(String.valueOf(shadowInfo.topLen));

        // Undoes the plus 512 sent by the listener: stored 1112 gives progress 600, and the label
        // subtracts 1024 to show 88, matching the listener's progress minus 512.
        mLeftAngleProgress.setProgress(shadowInfo.leftAngle - 512);
        mLeftAngleProgressTv.setText(String.valueOf(shadowInfo.leftAngle - 1024));

        mLefttFarProgress.setProgress(shadowInfo.leftLen - 360);
        mLefttFarProgressTv.setText(String.valueOf(shadowInfo.leftLen));

        // Undoes the plus 1024 sent by the listener: stored 1624 gives progress 600 and label 88.
        mBottomAngleProgress.setProgress(shadowInfo.bottomAngle - 1024);
        mBottomAngleProgressTv.setText(String.valueOf(shadowInfo.bottomAngle - 1536));

        mBottomFarProgress.setProgress(shadowInfo.bottomLen - 360);
        mBottomFarProgressTv.setText(String.valueOf(shadowInfo.bottomLen));

    }

    /**
     * Slop in pixels for onTouch. A horizontal move no larger than this keeps the gesture counted
     * as a click.
     */
    private int mScaledTouchSlop;

    /**
     * X of the latest ACTION_DOWN, the reference point for the slop test.
     */
    float mTouchDownX = 0;
    /**
     * Written only on ACTION_MOVE and read on ACTION_UP, so a gesture with no move event uses the
     * value left by the previous gesture.
     */
    private boolean isClick;

    /**
     * 点击时进度向触点方向移动一步
     */
    @Override
    public boolean onTouch(View seekBar, MotionEvent event) {
        // The listener must be attached to a SeekBar, or this cast throws.
        SeekBar bar = (SeekBar) seekBar;
        int width = seekBar.getWidth();
        int max = bar.getMax();
        int progress = bar.getProgress();
        // Pixel position of the current progress across the whole view width, with no padding
        // subtracted. For example, progress 256 of max 1024 on an 800 px bar gives 200.
        long x = Math.round(((float) progress / max * width));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true inside the slop consumes the move, so the bar ignores small
                // jitter. Beyond it the method falls through to false, and the SeekBar drags
                // normally.
                if (Math.abs(event.getX() - mTouchDownX) > mScaledTouchSlop) {
                    isClick = false;
                } else {
                    isClick = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isClick) {
                    int changeProgress;
                    // A release to the right of the progress position steps up by one, and any
                    // other position steps down by one, clamped to 0..max. With x = 200, a release
                    // at 350 turns progress 256 into 257.
                    if (Math.round(event.getX()) > x) {
                        changeProgress = progress + 1;
                        if (changeProgress >= max) {
                            changeProgress = max;
                        }
                    } else {
                        changeProgress = progress - 1;
                        if (changeProgress <= 0) {
                            changeProgress = 0;
                        }
                    }
                    // This fires onProgressChanged, which updates the label, but not
                    // onStopTrackingTouch, so no device command follows from this step.
                    bar.setProgress(changeProgress);
                    return true;
                }
                break;
        }
        // Down events and unclaimed moves and ups return false, so the SeekBar's own handling
        // still runs.
        return false;
    }
}
