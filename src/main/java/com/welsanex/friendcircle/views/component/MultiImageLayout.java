package com.welsanex.friendcircle.views.component;

import android.content.Context;
import android.net.Uri;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.global.App;

import java.util.List;

/**
 * The thumbnails of a picture post in one's own circle: the first picture alone fills the square; two to
 * four pictures are laid out two to a row. Each shows the media id's "_thumb.jpg" under the image root.
 */
public class MultiImageLayout extends LinearLayout {
    static final int SIZE_DP = 72;

    public MultiImageLayout(Context context, List<String> images) {
        super(context);
        setOrientation(VERTICAL);
        int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
        int count = Math.min(4, images.size());
        int cell = count <= 1 ? size : size / 2;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % 2 == 0 || count == 1) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(size, cell));
            }
            SimpleDraweeView image = new SimpleDraweeView(context);
            image.setImageURI(Uri.parse(App.GetImageRootUrl() + images.get(i) + "_thumb.jpg"));
            LayoutParams params = new LayoutParams(cell, cell);
            params.setMargins(1, 1, 1, 1);
            row.addView(image, params);
        }
    }
}
