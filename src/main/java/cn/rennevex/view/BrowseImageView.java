/*
 * An ImageView that adds no behaviour of its own: both constructors pass their arguments straight
 * to ImageView.
 */
package cn.rennevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The full-screen picture of BrowseImageActivity. */
public class BrowseImageView extends ImageView {
    public BrowseImageView(Context context) {
        super(context);
    }

    public BrowseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
