package cn.rennevex.netdisk.view;

import android.app.ProgressDialog;
import android.content.Context;

/** The "please wait" dialog of the net disk's screens. */
public class CustomProgressDialog extends ProgressDialog {
    public CustomProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }
}
