/*
 * Full-screen viewer for one image file given by the path extra, with zooming handled by
 * PhotoView. onCreate records the screen's pixel count, which readBitmap uses to cap the decoded
 * size, and initView then shows either the bitmap or a no-preview message. dispatchTouchEvent
 * looks at each touch before the views do. A short single tap closes the viewer after a delay
 * unless a double tap or a move was seen. A long press offers to forward the image to the
 * conversation given by conversationId and, when the image holds a QR code, to act on its text.
 * onDestroy stops the tap timer and deletes the file when it lies in the temp directory.
 */
package cn.rennevex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.dao.FileDao;
import cn.rennevex.im.ImMessage;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.BrowseImageView;
import cn.rennevex.view.MessageView;

import im.MediaType;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoView;

public class BrowseImageActivity extends BasicActivity {
    float baseValue;
    float originalScale;
    private final String TAG = BrowseImageActivity.class.getSimpleName();
    String mImagePath;
    boolean isDoublePointer;
    boolean mIsMovePointer;
    float mDownY, mDownX;
    private Timer mTimer;
    long clickLongTime;
    /**
     * Screen width times height, set in onCreate before readBitmap needs it; for example 1080 x
     * 1920 gives 2,073,600.
     */
    private int mMaxPixels;
    private GestureDetector gestureScanner;
    private boolean isDoubleTab;
    String mConversationId;
    BrowseImageView imageView;
    PhotoView photoView;

    /**
     * Decodes the file in two passes. The first reads only the bounds; the second decodes with a
     * sample size from Util.computeSampleSize for a target pixel count no larger than the
     * screen's. Returns null when the file cannot be opened or decoded.
     */
    private Bitmap readBitmap(String selectedImage) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        // The bounds-only pass fills outWidth and outHeight without allocating any pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImage, opts);

        int wd = opts.outWidth;
        int ht = opts.outHeight;
        int pixels = wd * ht;

        // Shrink the target size so it does not exceed the screen's pixel count
        if (pixels > mMaxPixels) {
            // Scaling both sides by the square root keeps the aspect ratio while bringing the area
            // under the cap. A 4000 x 3000 image (12,000,000 px) on a 2,073,600 px screen gives a
            // scale of about 0.4157, so the target is 1662 x 1247.
            double scale = Math.sqrt((double) mMaxPixels / pixels);
            wd = (int) (wd * scale);
            ht = (int) (ht * scale);
        }

        opts.inSampleSize = Util.computeSampleSize(opts, -1, wd * ht);
        opts.inJustDecodeBounds = false;

        Bitmap b = null;
        FileInputStream in = null;

        try {
            in = new FileInputStream(selectedImage);

            b = BitmapFactory.decodeStream(in, null, opts);
            in.close();
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
            // After running out of memory, the stream is closed and the file is decoded once more
            // at sample size 4, which is a quarter of each side and a sixteenth of the pixels. Any
            // failure here also leaves the result null.
            try {
                in.close();
            } catch (IOException ex) {
            }
            try {
                opts.inSampleSize = 4;

                in = new FileInputStream(selectedImage);
                b = BitmapFactory.decodeStream(in, null, opts);
                in.close();
            } catch (Exception ex) {
            }
        }

        return b;


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mMaxPixels = dm.widthPixels * dm.heightPixels;

        mImagePath = getIntent().getStringExtra("path");
        mConversationId = getIntent().getStringExtra("conversationId");

        initView();

    }

    private void initView() {
        LayoutInflater flater = getLayoutInflater();
        View v = flater.inflate(R.layout.ecm_brower_image, null);
        photoView = (PhotoView) v.findViewById(R.id.photoView);
        setContentView(v);

        // A null bitmap shows the no-preview text and leaves gestureScanner unset, so double tap
        // and long press are never detected.
        Bitmap bitmap = readBitmap(mImagePath);
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
            gestureScanner = new GestureDetector(this, new ImgSimpleGesture());
        } else {
            findViewById(R.id.textViewNoBrowser).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first back press, not a repeat, sets a fade transition for the close.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }





    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // On-screen size is the view size times PhotoView's current zoom. When the zoomed
                // image is larger than the screen on both sides, only a real drift counts as a
                // move; when it is smaller on both sides, any move event counts.
                float curPhotoWidth = photoView.getScale() * photoView.getWidth();
                float curPhotoHeight = photoView.getScale() * photoView.getHeight();
                if (curPhotoWidth > Util.getScreenWidth(this) && curPhotoHeight > Util.getScreenHeight(this)) {
                    // The drift is divided by 6 and must exceed 2, so more than 12 px on either
                    // axis counts as a move; for example, 15 px horizontally gives 2.5.
                    float moveX = (ev.getX() - mDownX) / 6;
                    float moveY = (ev.getY() - mDownY) / 6;
                    if (Math.abs(moveX)>2||Math.abs(moveY)>2)mIsMovePointer = true;
                    Log.i(TAG, "width:" + moveX + " moveY:" + moveY);
                } else if (curPhotoWidth < Util.getScreenWidth(this) && curPhotoHeight < Util.getScreenHeight(this)) {
                    mIsMovePointer = true;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                // Each new press resets the flags and the press time and replaces the timer, which
                // cancels any close still pending from the previous tap.
                isDoublePointer = false;
                clickLongTime = System.currentTimeMillis();
                isDoubleTab = false;
                mIsMovePointer = false;
                if (mTimer != null)
                    mTimer.cancel();
                mTimer = new Timer();
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The task runs 400 ms after release and measures time from the press. A 300 ms
                // press gives about 700 ms and closes the viewer; a press longer than about 800 ms
                // reaches 1200 and does not.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (isDoublePointer || mIsMovePointer || isDoubleTab) return;
                        long actionTime = System.currentTimeMillis() - clickLongTime;
                        if (actionTime > 300 && actionTime < 1200)
                            finish();

                    }
                }, 400);
                break;
        }
        // The detector sees each event after the bookkeeping above, and stays null when no bitmap
        // was loaded.
        if (gestureScanner != null)
            gestureScanner.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the timer stops a pending close task from firing after the activity is
        // destroyed.
        if (mTimer != null)
            mTimer.cancel();

        // Only files in the temp directory are deleted, so images that live elsewhere are left in
        // place.
        if(FileUtility.isTempDire(mImagePath))
            Util.DeleteFile(mImagePath);
    }

    private class ImgSimpleGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            isDoubleTab = true;
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {

            super.onLongPress(e);

            // Without a conversation id there is nowhere to forward to, so no menu appears.
            if (mConversationId == null)
                return;

            String[] menu = {"转发"};
            //如果为二维码图片，弹出菜单多一个选项
            final com.google.zxing.Result result = Util.scanningImage(mImagePath);
            if (result != null)
                menu = new String[]{"转发", "识别图中二维码"};

            AlertDialog.Builder dialog = new AlertDialog.Builder(BrowseImageActivity.this);
            dialog.setItems(menu, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (0 == which) {
                        MessageView messageView = MessageView.FindViewByConversationId(mConversationId);

                        // Item 0 rebuilds the path through FileDao from only the last path
                        // component of mImagePath, then forwards it as a picture message to the
                        // conversation's message view.
                        String imageUri = FileDao.getPathWithFileName(Util.lastPathComponent(mImagePath));
                        messageView.ForwardShare(ImMessage.BuildMessage(mConversationId, imageUri, MediaType.Picture));

                        finish();
                    }

                    if (1 == which && result != null) {
                        DoHandleValue(result.getText());
                        finish();
                    }
                }
            });
            dialog.create().show();
        }
    }

    private void DoHandleValue(String value) {
        if (value.startsWith("ecm://")) {
            UrlUtility.HandleEcmCustomUrl(value);
        } else if (Util.getWebsitesWithString(value) != null
                && Util.getWebsitesWithString(value).size() > 0) {
            Intent openWebIntent = new Intent(this, WebViewActivity.class);
            openWebIntent.putExtra("url", value);
            startActivity(openWebIntent);
        } else {
            //不是以上网址格式，弹出文本
            Intent intent = new Intent(this, ShowTextActivity.class);
            intent.putExtra("text_content", value);
            startActivity(intent);
        }
    }
}
