// Stand-in for PhotoPicker's me.iwf.photopicker.PhotoPagerActivity (not served): shows the photos
// it is given ("photos", a list of paths or URLs of files; "current_item", the one to show first)
// one at a time; a tap shows the next, back closes it. No deleting ("hasDel" is ignored).
package me.iwf.photopicker;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends Activity {
    private List<String> photos;
    private int current;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("photos");
        photos = extra instanceof List ? new ArrayList<>((List<String>) extra) : new ArrayList<>();
        current = getIntent().getIntExtra("current_item", 0);
        image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> {
            if (!photos.isEmpty()) {
                current = (current + 1) % photos.size();
                show();
            }
        });
        setContentView(image);
        show();
    }

    private void show() {
        if (current >= 0 && current < photos.size()) {
            String path = photos.get(current);
            image.setImageBitmap(BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path));
        }
    }
}
