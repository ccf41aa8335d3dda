/*
 * Drives the rear camera and a MediaRecorder for one screen. setSurfaceView opens the camera and
 * registers for surface callbacks. Those callbacks start the preview once the surface is valid,
 * and when the surface goes they drop any running take and free the camera. record lends the open
 * camera to the recorder by unlocking it. stopRecord, or a failed start, releases the recorder and
 * locks the camera back, so the preview carries on between takes. The target directory and name
 * must be set before record, and each take replaces mTargetFile, which the delete and path methods
 * read.
 */
package com.belnetia.dseelabsuperapp.widget.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnetia.dseelabsuperapp.utils.LogUtils;

import java.io.File;
import java.util.List;

/**
 * 录像工具：后置摄像头预览到 SurfaceView，用 MediaRecorder 录到 targetDir/targetName。
 * recorderType 1 录视频（带声音），其他值只录声音。
 */
public class MediaUtils implements SurfaceHolder.Callback {
    private static final String TAG = "MediaUtils";
    private static final int MEDIA_VIDEO = 1;

    private final Activity mActivity;
    /**
     * record compares this with MEDIA_VIDEO (1); any other value skips the camera and video
     * settings and records microphone audio only.
     */
    private int mRecorderType = MEDIA_VIDEO;
    private File mTargetDir;
    private String mTargetName;
    /** 最近一次录制的文件，删除或放弃后为 null */
    private File mTargetFile;

    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    /**
     * Set only after start succeeds and cleared before stop is tried, so a stop that throws still
     * leaves the object not recording.
     */
    private boolean isRecording;

    public MediaUtils(Activity activity) {
        mActivity = activity;
    }

    public void setRecorderType(int type) {
        mRecorderType = type;
    }

    public void setTargetDir(File file) {
        mTargetDir = file;
    }

    public void setTargetName(String name) {
        mTargetName = name;
    }

    public void setSurfaceView(SurfaceView view) {
        mSurfaceHolder = view.getHolder();
        mSurfaceHolder.addCallback(this);
        // Opening here starts the preview only if the surface is already valid; otherwise
        // surfaceCreated starts it.
        openCamera();
    }

    /**
     * 摄像头支持的最大曝光补偿，没有摄像头时为 0
     */
    public int getMaxExposureCompensation() {
        if (mCamera == null) {
            return 0;
        }
        return mCamera.getParameters().getMaxExposureCompensation();
    }

    public void setExposureCompensation(int value) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setExposureCompensation(value);
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "setExposureCompensation " + value + ": " + e);
        }
    }

    public void record() {
        // A call while recording, or before both target fields are set, does nothing.
        if (isRecording || mTargetDir == null || mTargetName == null) {
            return;
        }
        if (!mTargetDir.exists()) {
            mTargetDir.mkdirs();
        }
        // The file is named before the recorder exists, so the catch block can delete whatever a
        // failed start left.
        mTargetFile = new File(mTargetDir, mTargetName);
        mMediaRecorder = new MediaRecorder();
        try {
            boolean video = mRecorderType == MEDIA_VIDEO;
            if (video) {
                openCamera();
                // MediaRecorder can use the camera only while it is unlocked; releaseRecorder
                // locks it again. If no camera could be opened, mCamera is null here, and the
                // exception takes the same cleanup path as any other failure.
                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            }
            // MediaRecorder needs its sources set before the output format, and the size, encoders
            // and output file after it and before prepare; reordering these calls makes the
            // recorder throw.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (video) {
                Camera.Size size = getVideoSize();
                mMediaRecorder.setVideoSize(size.width, size.height);
                mMediaRecorder.setVideoFrameRate(30);
                // 3 * 1024 * 1024 = 3,145,728 bits per second.
                mMediaRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                // The same angle as the preview, stored in the file so that players rotate it the
                // way the screen showed it.
                mMediaRecorder.setOrientationHint(getDisplayOrientation());
                if (mSurfaceHolder != null) {
                    mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
                }
            }
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mTargetFile.getPath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "record: " + e);
            releaseRecorder();
            mTargetFile.delete();
            mTargetFile = null;
        }
    }

    /**
     * 停止并保留文件
     */
    public void stopRecordSave() {
        stopRecord();
    }

    /**
     * 停止并删除文件
     */
    public void stopRecordUnSave() {
        stopRecord();
        // Runs after stopRecord, so the recorder has closed the file first; with nothing recording
        // it still deletes the last kept take.
        deleteTargetFile();
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void deleteTargetFile() {
        if (mTargetFile != null) {
            mTargetFile.delete();
            mTargetFile = null;
        }
    }

    /**
     * 最近一次录制的文件路径，没有时为 ""
     */
    public String getTargetFilePath() {
        return mTargetFile == null ? "" : mTargetFile.getPath();
    }

    private void stopRecord() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录制时间太短时没有有效数据
            LogUtils.e(TAG, "stop: " + e);
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            // The field is cleared after release, so a later call skips this block.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // Takes the camera back after the recorder had it unlocked, so preview and parameter calls
        // work again; this also runs after an audio-only take, and a lock failure is only logged.
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                LogUtils.e(TAG, "lock: " + e);
            }
        }
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            // With no argument this opens the first rear-facing camera and returns null when there
            // is none, which the next check handles; a camera in use elsewhere throws instead.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "open camera: " + e);
            return;
        }
        if (mCamera == null) {
            return;
        }
        mCamera.setDisplayOrientation(getDisplayOrientation());
        startPreview();
    }

    private void startPreview() {
        // Needs an open camera and a live surface; openCamera, surfaceCreated and surfaceChanged
        // all call it, so whichever comes once both are ready starts the preview.
        if (mCamera == null || mSurfaceHolder == null || mSurfaceHolder.getSurface() == null
                || !mSurfaceHolder.getSurface().isValid()) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtils.e(TAG, "preview: " + e);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 预览中最接近 640 宽的尺寸
     */
    private Camera.Size getVideoSize() {
        List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
        // Starts from the current preview size and takes a candidate only when it is strictly
        // nearer 640. With widths 320, 720 and 1280 and a current width of 1280, the distances are
        // 320, 80 and 640, so 720 wins.
        Camera.Size best = mCamera.getParameters().getPreviewSize();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width - 640) < Math.abs(best.width - 640)) {
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * 后置摄像头画面相对屏幕需要旋转的角度
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Adding 360 keeps the difference non-negative before the modulo. A sensor at 90 with the
        // screen turned 270 gives (90 - 270 + 360) % 360 = 180, and with no turn it gives 90.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        openCamera();
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // While recording, the preview is left as it is, so the recorder's hold on the camera and
        // surface is not disturbed.
        if (!isRecording) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 录制中离开界面：放弃这段录制；已保存的文件不动
        if (isRecording) {
            stopRecordUnSave();
        }
        // Runs whether or not a take was in progress, so the camera is freed each time the surface
        // goes; the next surfaceCreated reopens it.
        releaseCamera();
    }
}
