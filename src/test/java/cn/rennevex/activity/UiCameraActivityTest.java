package cn.rennevex.activity;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

import cn.rennevex.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the controls need no app start-up
public class UiCameraActivityTest {
    @Test
    public void aTapTakesAPhotoAndConfirmAnswersWithItsPath() {
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity a = c.get();
        long t = SystemClock.uptimeMillis();
        View capture = a.findViewById(R.id.ui_camera_capture);
        capture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ui_camera_confirm).getVisibility());
        a.findViewById(R.id.ui_camera_confirm).performClick();

        ShadowActivity shadow = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(CameraActivity.RESULT_PHOTO, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        assertTrue(new File(data.getStringExtra("path")).isFile());
    }
}
