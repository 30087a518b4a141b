/*
 * Runs a camera screen that previews through a SurfaceView and turns a short press of the capture
 * button into a photo, or a press held past LONG_PRESS_MS into a recording. The result is then
 * shown with retake and confirm controls. Preview, photo, focus and recorder all share mCamera:
 * startRecord lends it to the recorder with unlock, and releaseRecorder takes it back with lock.
 * mResultPath and mResultType carry the current result from capture to the retake or confirm
 * click, and confirm hands the path back to the caller. The camera is released in onPause and
 * reopened in onResume, where it is attached again to the surface if that surface is still valid.
 */
package cn.rennevex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import cn.rennevex.R;
import cn.rennevex.cameralibrary.view.CameraView;

/**
 * The chat's camera. A tap on the button takes a photo, holding it records a video until it is
 * let go; the result is shown for 确定 or 重拍. The screen answers its caller with its own result
 * codes and the file in "path": RESULT_PHOTO (1) for a photo, RESULT_VIDEO (3) for a video, and
 * RESULT_ERROR (103) when the camera can't be opened. Back gives RESULT_CANCELED.
 */
public class CameraActivity extends AppCompatActivity implements CameraView, SurfaceHolder.Callback {
    public static final int RESULT_PHOTO = 1;
    public static final int RESULT_VIDEO = 3;
    public static final int RESULT_ERROR = 103;

    /** What the shown result is, for resetState / confirmState. */
    public static final int TYPE_PICTURE = 1;
    /**
     * Only TYPE_VIDEO is tested for: resetState and confirmState treat any other value, including
     * the initial 0, as a picture.
     */
    public static final int TYPE_VIDEO = 2;

    /** A press longer than this records a video. */
    private static final long LONG_PRESS_MS = 500;

    /**
     * Null before opening, after a failed open, and from onPause until onResume reopens it; the
     * lifecycle methods check for this.
     */
    private Camera mCamera;
    private SurfaceView mPreview;
    private ImageView mPhotoView;
    private VideoView mVideoView;
    private View mFocusView;
    private TextView mTip;
    private View mCapture, mRetake, mConfirm;
    /**
     * Non-null exactly while a recording runs. The capture touch handler and onPause use this to
     * decide whether to stop a recording.
     */
    private MediaRecorder mRecorder;
    /**
     * Time of the last ACTION_DOWN on the capture button, in the same millisecond base as later
     * MotionEvent times.
     */
    private long mDownTime;
    /**
     * File of the result now on screen; null when none is shown. onResume uses null to decide
     * whether to reset the screen.
     */
    private String mResultPath;
    private int mResultType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_camera);
        mPreview = (SurfaceView) findViewById(R.id.ui_camera_preview);
        mPhotoView = (ImageView) findViewById(R.id.ui_camera_photo);
        mVideoView = (VideoView) findViewById(R.id.ui_camera_video);
        mFocusView = findViewById(R.id.ui_camera_focus);
        mTip = (TextView) findViewById(R.id.ui_camera_tip);
        mCapture = findViewById(R.id.ui_camera_capture);
        mRetake = findViewById(R.id.ui_camera_retake);
        mConfirm = findViewById(R.id.ui_camera_confirm);

        // openCamera has already called finish when it fails, so no listener or surface callback
        // is set up.
        if (!openCamera())
            return;
        // surfaceCreated attaches the preview once the surface exists; before that the camera has
        // nowhere to draw.
        mPreview.getHolder().addCallback(this);
        setTip("轻触拍照，按住摄像");

        mPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested only when the finger lifts. Returning true for every action
                // keeps the gesture, so ACTION_UP is delivered at all.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    handlerFoucs(event.getX(), event.getY());
                return true;
            }
        });
        mCapture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownTime = event.getEventTime();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The long press is noticed on a MOVE arriving at least 500 ms after DOWN.
                        // Example: DOWN at 1000, a MOVE at 1300 does nothing, a MOVE at 1520
                        // starts recording. The null check stops later MOVEs from starting a
                        // second recorder, though a failed start leaves it null, so the next MOVE
                        // tries again.
                        if (mRecorder == null && event.getEventTime() - mDownTime >= LONG_PRESS_MS)
                            startRecord();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A press lifted before any recording began, such as at 1300 in the
                        // example above, takes a photo instead.
                        if (mRecorder != null)
                            stopRecord();
                        else
                            takePhoto();
                        return true;
                }
                // ACTION_CANCEL and other actions are not handled, so a cancelled press neither
                // records nor photographs.
                return false;
            }
        });
        mRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The discarded capture's file is deleted before resetState clears the path.
                if (mResultPath != null)
                    new File(mResultPath).delete();
                resetState(mResultType);
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirmState finishes the activity with mResultPath as "path".
                confirmState(mResultType);
            }
        });
    }

    private File newFile(String ext) {
        // getExternalCacheDir returns null when external storage is unavailable, so the app's
        // internal cache is used then. A random UUID gives each capture its own file.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        return new File(dir, UUID.randomUUID().toString() + ext);
    }

    void takePhoto() {
        // The button is hidden while the picture is pending, so no second takePicture can start;
        // showPicture or resetState decides what comes back.
        mCapture.setVisibility(View.GONE);
        // takePicture stops the preview. It stays stopped until resetState calls startPreview
        // again on retake or on a save failure.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File file = newFile(".jpg");
                // try-with-resources closes the stream on both success and failure.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    if (data != null)
                        out.write(data);
                } catch (IOException e) {
                    // resetState brings the capture button and preview back. The failure tip is
                    // set after it so it replaces the default tip.
                    resetState(TYPE_PICTURE);
                    setTip("保存照片失败");
                    return;
                }
                mResultPath = file.getPath();
                mResultType = TYPE_PICTURE;
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                // isVertical is true for a portrait or square image, or when nothing could be
                // decoded. For example, 3000x4000 gives true and 4000x3000 gives false.
                showPicture(bitmap, bitmap == null || bitmap.getHeight() >= bitmap.getWidth());
            }
        });
    }

    void startRecord() {
        File file = newFile(".3gp");
        try {
            // unlock lets MediaRecorder use the camera from another process; releaseRecorder calls
            // lock to take it back.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // output file, then prepare and start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setOutputFile(file.getPath());
            mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
            // Path and type are recorded only after start succeeds, so a failed start leaves the
            // previous values alone.
            mResultPath = file.getPath();
            mResultType = TYPE_VIDEO;
            setTip("松开结束录像");
        } catch (IOException | RuntimeException e) {
            // Releases whatever was built, locks the camera again and sets mRecorder back to null.
            releaseRecorder();
            setTip("录像失败");
        }
    }

    void stopRecord() {
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was captured, for
            // example when recording is stopped right after it started.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // nothing was recorded
            releaseRecorder();
            // The empty output file is removed because no result will be shown for it.
            new File(mResultPath).delete();
            resetState(TYPE_VIDEO);
            setTip("录像失败");
            return;
        }
        // The camera is locked again before playback starts.
        releaseRecorder();
        playVideo(null, mResultPath);
    }

    /**
     * Can be called when nothing is recording; it then only locks the camera again.
     */
    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null)
            mCamera.lock();
    }

    // ---- CameraView

    @Override
    public boolean handlerFoucs(float x, float y) {
        // Centres the focus marker on the touch. Example: a marker 80 wide touched at x 300 is
        // placed at left 260.
        mFocusView.setX(x - mFocusView.getWidth() / 2f);
        mFocusView.setY(y - mFocusView.getHeight() / 2f);
        mFocusView.setVisibility(View.VISIBLE);
        try {
            // autoFocus throws a RuntimeException when it can't run, for example with the preview
            // stopped; the marker is then hidden and false is returned.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // The marker is hidden whether or not focusing succeeded.
                    mFocusView.setVisibility(View.INVISIBLE);
                }
            });
        } catch (RuntimeException e) {
            mFocusView.setVisibility(View.INVISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public void playVideo(Bitmap firstFrame, String path) {
        mCapture.setVisibility(View.GONE);
        mRetake.setVisibility(View.VISIBLE);
        mConfirm.setVisibility(View.VISIBLE);
        // The video view is placed over the preview and plays the file directly from path.
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setVideoPath(path);
        mVideoView.start();
        setTip("");
    }

    @Override
    public void showPicture(Bitmap bitmap, boolean isVertical) {
        mCapture.setVisibility(View.GONE);
        mRetake.setVisibility(View.VISIBLE);
        mConfirm.setVisibility(View.VISIBLE);
        mPhotoView.setImageBitmap(bitmap);
        mPhotoView.setVisibility(View.VISIBLE);
        setTip("");
    }

    @Override
    public void stopVideo() {
        // stopPlayback releases the player, so a later playVideo must set the path again.
        mVideoView.stopPlayback();
        mVideoView.setVisibility(View.GONE);
    }

    @Override
    public void resetState(int type) {
        // Only a video result has playback to stop. The photo view is hidden for either type.
        if (type == TYPE_VIDEO)
            stopVideo();
        mPhotoView.setVisibility(View.GONE);
        mRetake.setVisibility(View.GONE);
        mConfirm.setVisibility(View.GONE);
        mCapture.setVisibility(View.VISIBLE);
        // Clearing the path means a later retake has nothing left to delete, and onResume will
        // reset the screen.
        mResultPath = null;
        try {
            // startPreview throws when no surface is attached.
            mCamera.startPreview();
        } catch (RuntimeException e) {
            // the preview restarts when the surface comes back
        }
        setTip("轻触拍照，按住摄像");
    }

    @Override
    public void confirmState(int type) {
        if (type == TYPE_VIDEO)
            stopVideo();
        Intent data = new Intent();
        data.putExtra("path", mResultPath);
        // Any type other than TYPE_VIDEO is reported as a photo.
        setResult(type == TYPE_VIDEO ? RESULT_VIDEO : RESULT_PHOTO, data);
        finish();
    }

    @Override
    public void setTip(String tip) {
        mTip.setText(tip);
    }

    // ---- preview surface

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display must be set before startPreview. On failure the activity stays open with
            // only a tip.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            setTip("无法预览");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is stopped before its surface goes away; mCamera is already null here if
        // onPause ran first.
        if (mCamera != null)
            mCamera.stopPreview();
    }

    @Override
    protected void onPause() {
        // An active recording is stopped and kept before the camera is released. stopRecord also
        // locks the camera again first.
        if (mRecorder != null)
            stopRecord();
        if (mCamera != null) {
            // Releasing frees the camera for other apps, and setting null tells onResume to open
            // it again.
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    /** Opens the camera; without one the screen finishes with RESULT_ERROR and false is returned. */
    private boolean openCamera() {
        try {
            // Camera.open returns null when there is no back-facing camera and throws when the
            // camera can't be opened; both cases end the screen.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            setResult(RESULT_ERROR, new Intent());
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the camera is already open, so nothing happens. After
        // a pause the camera is reopened, and if that fails the activity finishes.
        if (mCamera != null || !openCamera())
            return;
        // A surface that outlived the pause gets no new surfaceCreated call, so the reopened
        // camera is attached to it here.
        if (mPreview.getHolder().getSurface().isValid())
            surfaceCreated(mPreview.getHolder());
        // A photo or video still on screen is kept so it can be confirmed or retaken; otherwise
        // the capture controls and preview come back.
        if (mResultPath == null)
            resetState(mResultType);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases any recorder and locks the camera again, then releases the camera
        // itself.
        releaseRecorder();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
    }
}
