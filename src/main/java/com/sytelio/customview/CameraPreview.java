package com.sytelio.customview;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Shows the camera preview and records takes to an mp4 file.
 *
 * The camera opens in init (or in the path constructor, which calls init), so videoWidth and
 * videoHeight are known right after it. onPause stops any take and releases the camera; onResume
 * opens it again. A take is restartRecord (prepare), startRecord, stopRecord; each take overwrites
 * the same file, which counts as recorded once a take has stopped cleanly.
 *
 * With no camera (or one held by another app) nothing opens, videoWidth and videoHeight keep their
 * defaults, and startRecord throws IllegalStateException.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";
    /**
     * The widest frame size chosen for preview and recording.
     */
    private static final int MAX_VIDEO_WIDTH = 1280;
    private static final int VIDEO_FRAME_RATE = 30;
    private static final int VIDEO_BIT_RATE = 3000000;
    private static final int AUDIO_SAMPLING_RATE = 44100;
    private static final int AUDIO_BIT_RATE = 128000;

    /**
     * Frame size of the open camera in its sensor orientation (landscape, so width >= height).
     */
    public int videoWidth = 1280;
    public int videoHeight = 720;

    private Camera camera;
    /**
     * Index for Camera.open; 0 is usually the back camera and 1 the front one.
     */
    private int cameraId = 0;
    private MediaRecorder recorder;
    private boolean recording;
    private boolean paused;
    private boolean surfaceReady;
    private String outputPath;
    private String recordedFilePath;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param outputPath file every take is written to
     */
    public CameraPreview(Context context, String outputPath) {
        super(context);
        this.outputPath = outputPath;
        init(context);
    }

    /**
     * Opens the camera. Without a path from the constructor, takes go to a new file in the cache
     * directory.
     */
    public void init(Context context) {
        if (outputPath == null) {
            outputPath = new File(context.getCacheDir(), "record_" + System.currentTimeMillis() + ".mp4").getPath();
        }
        getHolder().addCallback(this);
        openCamera();
    }

    public void onResume() {
        if (camera == null) {
            openCamera();
        }
        startPreview();
        paused = false;
    }

    public void onPause() {
        stopRecord();
        releaseCamera();
        paused = true;
    }

    public boolean hasPause() {
        return paused;
    }

    /**
     * Moves to the next camera, ending any take first. Does nothing with fewer than two cameras.
     */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        stopRecord();
        releaseCamera();
        cameraId = (cameraId + 1) % count;
        openCamera();
        startPreview();
    }

    public int getCurrentCameraId() {
        return cameraId;
    }

    /**
     * Prepares a recorder for the next take, ending and releasing any earlier one.
     */
    public void restartRecord() {
        stopRecord();
        if (camera == null) {
            return;
        }
        recorder = new MediaRecorder();
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoSize(videoWidth, videoHeight);
        recorder.setVideoFrameRate(VIDEO_FRAME_RATE);
        recorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
        recorder.setAudioSamplingRate(AUDIO_SAMPLING_RATE);
        recorder.setAudioEncodingBitRate(AUDIO_BIT_RATE);
        recorder.setOrientationHint(getRecordingRotation());
        recorder.setOutputFile(outputPath);
        recorder.setPreviewDisplay(getHolder().getSurface());
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "restartRecord: prepare failed", e);
            releaseRecorder();
        }
    }

    public void startRecord() {
        if (recorder == null) {
            throw new IllegalStateException("no prepared recorder");
        }
        recorder.start();
        recording = true;
    }

    /**
     * Ends the take and releases the recorder. A take that recorded nothing (MediaRecorder.stop
     * throws then) leaves no file behind.
     */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        if (recording) {
            recording = false;
            try {
                recorder.stop();
                recordedFilePath = outputPath;
            } catch (RuntimeException e) {
                Log.e(TAG, "stopRecord: no data recorded", e);
                new File(outputPath).delete();
            }
        }
        releaseRecorder();
    }

    public boolean isRecodedFileExists() {
        return recordedFilePath != null && new File(recordedFilePath).exists();
    }

    public String getRecodedFilePath() {
        return recordedFilePath;
    }

    /**
     * Drops the recorded take: forgets its path, so isRecodedFileExists is false. The file stays.
     */
    public void clearRecodedFilePath() {
        recordedFilePath = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarting the preview also picks up a new display rotation; not during a take.
        if (!recording) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Opens camera cameraId and picks the widest frame size up to MAX_VIDEO_WIDTH that is both a
     * preview and a video size.
     */
    private void openCamera() {
        if (cameraId >= Camera.getNumberOfCameras()) {
            Log.e(TAG, "openCamera: no camera " + cameraId);
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera: camera " + cameraId + " unavailable", e);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // null means every preview size is also a video size
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= MAX_VIDEO_WIDTH && (videoSizes == null || videoSizes.contains(size))
                    && (best == null || size.width > best.width)) {
                best = size;
            }
        }
        if (best != null) {
            videoWidth = best.width;
            videoHeight = best.height;
            parameters.setPreviewSize(videoWidth, videoHeight);
            camera.setParameters(parameters);
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.stopPreview();
            camera.setDisplayOrientation(getDisplayRotation());
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        camera.lock();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Screen rotation in degrees: 0, 90, 180 or 270.
     */
    private int getScreenDegrees() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation() * 90;
    }

    /**
     * Clockwise rotation that shows the camera image upright on screen. The front camera image is
     * mirrored, so its rotation runs the other way.
     */
    private int getDisplayRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + getScreenDegrees()) % 360) % 360;
        }
        return (info.orientation - getScreenDegrees() + 360) % 360;
    }

    /**
     * Rotation written into the recording, so players show it upright. In portrait this is the
     * sensor orientation, typically 90 for the back camera and 270 for the front one.
     */
    private int getRecordingRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + getScreenDegrees()) % 360;
        }
        return (info.orientation - getScreenDegrees() + 360) % 360;
    }
}
