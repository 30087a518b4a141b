// Stand-in for PhotoPicker's me.iwf.photopicker.utils.PhotoPickerIntent (not served): an intent for
// the stand-in PhotoPickerActivity, with the options the app sets.
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

import me.iwf.photopicker.PhotoPickerActivity;

public class PhotoPickerIntent extends Intent {
    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setPhotoCount(int count) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, count);
    }

    public void setShowCamera(boolean show) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, show);
    }

    public void setCompress(boolean compress) {
        putExtra(PhotoPickerActivity.EXTRA_COMPRESS, compress);
    }
}
