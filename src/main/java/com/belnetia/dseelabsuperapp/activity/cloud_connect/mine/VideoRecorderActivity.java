/*
 * Records square-preview video clips with a press-and-hold button, then lets the user discard the
 * result, register it in the gallery or share it. initView builds the MediaUtils recorder and
 * sizes the preview once layout is done. initData wires the touch gesture that starts recording on
 * press and, on release, decides whether to cancel, discard or save. A Handler ticks every 100 ms
 * while recording and drives the progress counter, which both the release decision and the
 * 60-second auto-save read. stopView(true) swaps the record controls for the SendView preview,
 * whose three buttons act on the file MediaUtils last wrote.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.dseelabsuperapp.Constant;
import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.widget.camera.MediaUtils;
import com.belnetia.dseelabsuperapp.widget.camera.SendView;

import java.io.File;

public class VideoRecorderActivity extends BaseActivity {

    private MediaUtils mediaUtils;
    private SurfaceView surfaceView;

    private SendView recordedView;
    private RelativeLayout recordLayout;
    private TextView recordBtn;
    private SeekBar mSeekBar;

    private LinearLayout progressBarLayout;
    private TextView progressText;
    private SeekBar progressBar;

    /**
     * Set by finger movement during a press and read on release; true means the finger went above
     * the record button, so the clip is dropped.
     */
    private boolean isCancel;
    /**
     * Counts 100 ms ticks, so 10 is one second and 600 is one minute; startView and stopView reset
     * it to 0.
     */
    private int mProgress;                  //当前进度
    private int mWidth, mHeight;
    /**
     * Maximum exposure compensation, used to shift the zero-based seek bar into a signed range:
     * with a maximum of 3, progress 0..6 maps to compensation -3..3.
     */
    private int mOffSet;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending tick so the handler does not touch the views or the recorder after the
        // screen is gone.
        handler.removeMessages(0);
    }

    @Override
    public void initView() {

        setContentView(R.layout.activity_video);
        surfaceView = findViewById(R.id.main_surface_view);
        // The output file name comes from the current time in milliseconds; each recording takes a
        // new one (ACTION_DOWN below), so it never writes over a clip already saved.
        mediaUtils = new MediaUtils(this);
        mediaUtils.setRecorderType(1);
        mediaUtils.setTargetDir(new File(Constant.getSaveVideoPath()));
        mediaUtils.setTargetName(System.currentTimeMillis() + ".mp4");
        mediaUtils.setSurfaceView(surfaceView);

        //录制后,合成预览
        recordedView = findViewById(R.id.view_send);
        recordedView.backLayout.setOnClickListener(backClick);
        recordedView.selectLayout.setOnClickListener(selectClick);
        recordedView.shareLayout.setOnClickListener(shareClick);
        recordLayout = findViewById(R.id.record_layout);
        recordBtn = findViewById(R.id.main_press_control);
        mSeekBar = findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        progressBarLayout = findViewById(R.id.progressBarLayout);
        progressText = findViewById(R.id.progressText);
        progressBar = findViewById(R.id.progressBar);
        // Steps exposure down by one; SeekBar clamps progress to 0..max, so at the lower end the
        // value sent stays at -mOffSet.
        findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeekBar.setProgress(mSeekBar.getProgress()-1);
                int progress = mSeekBar.getProgress();
                mediaUtils.setExposureCompensation(progress - mOffSet);
            }
        });
        // Steps exposure up by one; at the top of the bar the value sent stays at +mOffSet.
        findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeekBar.setProgress(mSeekBar.getProgress()+1);
                int progress = mSeekBar.getProgress();
                mediaUtils.setExposureCompensation(progress - mOffSet);
            }
        });

        // Runs after the first layout pass, when the decor view width is known; before that,
        // getWidth returns 0.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {

                //预览区域为正方形
                mWidth = mHeight = getWindow().getDecorView().getWidth()-20;
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mWidth,mHeight);
                param.topMargin = 20;
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                surfaceView.setLayoutParams(param);
                // The background view gets the same params, so it sits exactly behind the preview.
                findViewById(R.id.surfaceBg).setLayoutParams(param);

                int max = mediaUtils.getMaxExposureCompensation();
                mOffSet = max;
                mSeekBar.setMax(max*2);
                // Starting at the midpoint makes progress - mOffSet equal 0, so no compensation is
                // applied at first.
                mSeekBar.setProgress(max);
            }
        });
    }
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Compensation is applied only when the drag ends, not on every progress change.
            mediaUtils.setExposureCompensation(seekBar.getProgress() - mOffSet);
        }
    };

    @Override
    public void initData() {
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int id = v.getId();
                boolean isCanRecord = false;
                if (id == R.id.main_press_control) {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Returning true for the down event keeps this view as the target of
                            // the gesture's MOVE and UP events; all other events return false.
                            isCanRecord = true;
                            mediaUtils.setTargetName(System.currentTimeMillis() + ".mp4");
                            mediaUtils.record();
                            startView();
                            break;
                        case MotionEvent.ACTION_UP:
                            //向上滑动取消，点击或录制时间过短不保存，否则保存视频
                            if (isCancel){
                                mediaUtils.stopRecordUnSave();
                                Toast.makeText(VideoRecorderActivity.this,getString(R.string.cancel_save),Toast.LENGTH_SHORT).show();
                                stopView(false);
                            }else {
                                // mProgress is still 0 when no tick has counted yet, as after a
                                // quick tap, or after the 60-second auto-save has reset it; then
                                // only the progress bar is hidden.
                                if (mProgress == 0) {      //点击事件
                                    stopView(false);
                                } else if (mProgress < 10) { //时间过短
                                    mediaUtils.stopRecordUnSave();
                                    Toast.makeText(VideoRecorderActivity.this, getString(R.string.time_short), Toast.LENGTH_SHORT).show();
                                    stopView(false);
                                } else {    //正常录制并保存
                                    mediaUtils.stopRecordSave();
                                    stopView(true);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //手指移动
                            float upDistance = (0-event.getY());  //初始Y - 上移后Y
                            if (upDistance > 10){
                                isCancel = true;

                            }else {
                                isCancel = false;
                            }

                            break;
                    }
                }
                return isCanRecord;
            }
        });
    }

    //重新录制
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Re-record: hides the preview, brings back the record controls and deletes the clip
            // just saved.
            recordedView.stopAnim();
            recordLayout.setVisibility(View.VISIBLE);
            mediaUtils.deleteTargetFile();
        }
    };

    //保存到相册
    private View.OnClickListener selectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recordedView.stopAnim();
            recordLayout.setVisibility(View.VISIBLE);
            String path = mediaUtils.getTargetFilePath();
            File file = new File(path);
            // The file is already in the target folder; the scanner broadcast only makes the media
            // store index it so galleries list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(mContext, getString(R.string.dl_saved_to_album),Toast.LENGTH_SHORT).show();
        }
    };

    //分享
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String path = mediaUtils.getTargetFilePath();
            // With no target path there is nothing to share.
            if (TextUtils.isEmpty(path)){
                return;
            }
            File file = new File(path);
            checkFileUriExposure();
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            share_intent.setType("*/*");//此处可发送多种文件
            startActivity(Intent.createChooser(share_intent, "分享"));
            // Only hides the progress bar and resets the counter; the preview stays shown.
            stopView(false);
        }
    };

    private void startView(){
        mProgress = 0;
        // The first tick is handled right away and reposts itself only while isRecording is true,
        // so a recorder that did not start ends the loop after one tick.
        handler.sendEmptyMessage(0);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    private void stopView(boolean isSave){
        mProgress = 0;
        progressBarLayout.setVisibility(View.GONE);
        if (isSave){
            recordLayout.setVisibility(View.GONE);
            recordedView.startAnim();
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                // The text shows whole seconds: mProgress 37 gives "3".
                progressBar.setProgress(mProgress);
                progressText.setText(String.valueOf(mProgress/10));
                //每100毫秒加1，达到600时自动停止并保存
                if (mProgress >= 600){
                    // At 600 ticks (60 s) the clip is saved and the preview shown, as on a normal
                    // release; the release that follows then sees mProgress 0.
                    mediaUtils.stopRecordSave();
                    stopView(true);
                    mProgress = 0;
                    removeMessages(0);
                }else {
                    if (mediaUtils.isRecording()){
                        mProgress++;
                        sendEmptyMessageDelayed(0,100);
                    }
                }
            }
        }
    };



    // 文件URI
    private void checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }
}
