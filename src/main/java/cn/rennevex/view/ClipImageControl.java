/*
 * Shows the image at a file path in a ClipImageView and lets the user turn it in 90-degree steps.
 * When the title's "使用" button is pressed, it passes the clipped bitmap to the callback and pops.
 * The image view and callback are static fields, so they hold whatever the most recently created
 * instance stored. Each rotation decodes the file again and rotates the fresh bitmap by the total
 * angle in m_Degrees instead of turning the bitmap already shown.
 */
package cn.rennevex.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;

import cn.rennevex.R;
import cn.rennevex.control.ClipImageView;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import java.io.File;

/**
 * 裁剪图片view
 */
public class ClipImageControl extends NavigationView {
    public static ClipImageView m_ClipImageView;
    public static IClipImageCallback m_Callback;
    private String m_Path;
    /**
     * Total rotation in degrees, kept to 0, 90, 180 or 270 by the two button handlers.
     */
    private int m_Degrees = 0;

    public ClipImageControl(String path, IClipImageCallback callback) {
        super(Util.getContext());
        this.m_Path = path;
        m_Callback = callback;
        InitView();
    }

    private void InitView() {
        View view = Inflate(R.layout.clip_image);

        addView(view);

        m_ClipImageView = (ClipImageView) findViewById(R.id.clip_pic);
        File file = new File(this.m_Path);
        // A missing file leaves the image view empty, but the rotate buttons are still wired
        // below.
        if (file.exists()) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                m_ClipImageView.setImageBitmap(bitmap);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.isRecycled();
                }
            } catch (OutOfMemoryError ex) {
                if ((bitmap != null) && (!bitmap.isRecycled()))
                    bitmap.isRecycled();
                // 内存不足时先缩小图片再重新加载
                Util.ResizeImage(this.m_Path, this.m_Path, 1024, 1024);
                Bitmap resizedBitmap = BitmapFactory.decodeFile(new File(this.m_Path).getAbsolutePath());
                m_ClipImageView.setImageBitmap(resizedBitmap);
                if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                    resizedBitmap.isRecycled();
                }
            }
        }
        Button counterClockwiseButton = (Button) findViewById(R.id.button_reverse_rotation);
        Button clockwiseButton = (Button) findViewById(R.id.button_clockwise_rotation);

        clockwiseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View clickedView) {
                // Wraps past a full turn, so 270 + 90 = 360 becomes 0.
                ClipImageControl.this.m_Degrees = (ClipImageControl.this.m_Degrees + 90);
                if (ClipImageControl.this.m_Degrees > 270)
                    ClipImageControl.this.m_Degrees = 0;
                Bitmap bitmap;
                File imageFile = new File(ClipImageControl.this.m_Path);
                if (imageFile.exists()){
                    // Decodes from disk on every tap, so the rotation always starts from the
                    // file's own orientation.
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    Bitmap rotatedBitmap = ImageUtility.rotateImageView(ClipImageControl.this.m_Degrees, bitmap);
                    ClipImageControl.m_ClipImageView.setImageBitmap(rotatedBitmap);
                }
            }
        });
        counterClockwiseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View clickedView) {
                // 0 is raised to 360 first, so subtracting 90 gives 270 instead of -90.
                if (ClipImageControl.this.m_Degrees == 0)
                    ClipImageControl.this.m_Degrees = 360;
                ClipImageControl.this.m_Degrees = (ClipImageControl.this.m_Degrees - 90);
                Bitmap bitmap;
                File imageFile = new File(ClipImageControl.this.m_Path);
                if (imageFile.exists()){
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    Bitmap rotatedBitmap = ImageUtility.rotateImageView(ClipImageControl.this.m_Degrees, bitmap);
                    ClipImageControl.m_ClipImageView.setImageBitmap(rotatedBitmap);
                }
            }
        });
    }

    @Override
    public void UpdateTitle(String title) {
        super.UpdateTitle(title);

        // The right title button is shown and wired here, when the title is set, not in InitView.
        Button button = (Button) findViewById(R.id.button_mm_title_right);
        button.setVisibility(View.VISIBLE);
        button.setText("使用");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = m_ClipImageView.clip();//获取到裁剪后的图片
                // Goes to the static callback, which the latest constructed instance set, and then
                // this view pops.
                m_Callback.OnClipImage(bitmap);
                ClipImageControl.this.Pop();
            }
        });
    }

    @Override
    protected void OnPop(NavigationController parentController) {
        super.OnPop(parentController);
    }

    /**
     * 图片裁剪回调接口
     *
     */
    public interface IClipImageCallback {
        public void OnClipImage(Bitmap bitmap);
    }
}
