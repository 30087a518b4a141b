// Stand-in for the ZBar scanner's com.dtr.zbar.scan.CaptureActivity (not served; the real one reads
// the camera). This one decodes a QR code or bar code from a picture with zxing (served): the
// picture given as the intent's data, or else one asked of the system picker. The text found goes
// to the ScanMessage callback set for the next scan; nothing found finishes with RESULT_CANCELED.
package com.dtr.zbar.scan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

public class CaptureActivity extends Activity {
    /** Who asked for the scan (extra "type"): the app itself or a web page. */
    public static final int SELFE_USED = 0;
    public static final int WEB_USED = 1;
    public static final String EXTRA_RESULT = "result";
    private static final int PICK = 1;

    public interface ScanMessage {
        void getScanMessage(String message);
    }

    private static ScanMessage scanMessage;

    public static void setScanMessageback(ScanMessage callback) {
        scanMessage = callback;
    }

    /** Starts a scan whose text goes to callback. */
    public static void startUsersActivity(ScanMessage callback) {
        scanMessage = callback;
        Application app = android.app.ActivityThread.currentApplication();
        app.startActivity(new Intent(app, CaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            deliver(getIntent().getData());
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            deliver(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void deliver(Uri uri) {
        String text = decode(this, uri);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
            if (scanMessage != null) {
                scanMessage.getScanMessage(text);
            }
        }
        finish();
    }

    /** The text of the first code zxing finds in the picture, or null. */
    static String decode(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
