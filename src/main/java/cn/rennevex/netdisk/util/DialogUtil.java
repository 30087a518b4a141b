package cn.rennevex.netdisk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.rennevex.R;
import cn.rennevex.util.Util;

/** The net disk's toasts and small dialogs. */
public class DialogUtil {
    public interface IDialogInputResult {
        void inputResult(String text);
    }

    /** Shows msg as a short toast; may be called from any thread. */
    public static void toastMsg(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Util.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            new Handler(Looper.getMainLooper()).post(show);
    }

    /** The item is gone from this device's copy of the disk, so its detail can't be shown. */
    public static void showFileDitailFileMsg() {
        toastMsg("文件不存在或已被删除，请刷新后重试");
    }

    /** An empty dialog without a title; callers give it its content. */
    public static Dialog createDialog(Context context) {
        return new Dialog(context, R.style.dialog_no_title);
    }

    /**
     * Shows dialog as a confirmation: message, a cancel button that closes it, and a button
     * labelled okText that runs onOk (which closes the dialog itself when it wants to).
     */
    public static void showAlertDialog(final Dialog dialog, String message, String okText, final View.OnClickListener onOk) {
        Context context = dialog.getContext();
        android.widget.LinearLayout content = new android.widget.LinearLayout(context);
        content.setOrientation(android.widget.LinearLayout.VERTICAL);
        int pad = Util.getDipPx(16);
        content.setPadding(pad, pad, pad, pad);
        android.widget.TextView text = new android.widget.TextView(context);
        text.setText(message);
        content.addView(text);
        android.widget.LinearLayout buttons = new android.widget.LinearLayout(context);
        android.widget.Button cancel = new android.widget.Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        android.widget.Button ok = new android.widget.Button(context);
        ok.setText(okText);
        ok.setOnClickListener(onOk);
        buttons.addView(cancel);
        buttons.addView(ok);
        content.addView(buttons);
        dialog.setContentView(content);
        dialog.show();
    }

    /** Asks for a name, starting from defaultText; OK hands a non-empty trimmed text to result. */
    public static void showInputDialog(Context context, String defaultText, final IDialogInputResult result) {
        final EditText input = new EditText(context);
        input.setText(defaultText);
        input.setSelectAllOnFocus(true);
        new AlertDialog.Builder(context)
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = input.getText().toString().trim();
                        if (text.length() == 0) {
                            toastMsg("名称不能为空");
                            return;
                        }
                        if (result != null)
                            result.inputResult(text);
                    }
                })
                .show();
    }
}
