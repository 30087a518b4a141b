package cn.rennevex.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the picture under a ClipView; clip() returns the part of it inside the ClipView's centred
 * square (the view's width less ClipView.BORDERDISTANCE on each side).
 */
public class ClipImageView extends ImageView {
    public ClipImageView(Context context) {
        super(context);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap clip() {
        int width = getWidth();
        int height = getHeight();
        int side = width - ClipView.BORDERDISTANCE * 2;
        if (side <= 0 || height <= 0)
            return null;
        Bitmap whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(whole));
        int top = Math.max(0, (height - side) / 2);
        int h = Math.min(side, height - top);
        return Bitmap.createBitmap(whole, ClipView.BORDERDISTANCE, top, side, h);
    }
}
