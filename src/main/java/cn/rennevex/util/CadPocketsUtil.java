/*
 * Helpers for opening drawing files in an external viewer app. openFile sends an explicit intent,
 * with a custom action and the path as an extra, from the currently active activity. isDwgFile
 * compares a file name against a string-array resource of extensions.
 */
package cn.rennevex.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import cn.rennevex.R;

public class CadPocketsUtil {

    public static void openFile(String filePath) {
        Intent intent = new Intent();
        intent.setClassName("com.example.cadpocketssdktest", "com.zwsoft.zwcad.activity.ZWOpenFileActivity");
        intent.setAction("SdkOpenFile");
        intent.putExtra("FilePath", filePath);
        try {
            Util.getActiveActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Util.Alert("已开启使用CADPockets打开dwg文件，手机尚未安装CADPockets插件", "");
        }
    }

    public static boolean isDwgFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        // A name without a dot is treated as a bare extension. For example, "DWG" becomes ".dwg".
        // The whole lowercased name must equal a resource entry exactly.
        if (!fileName.contains(".")) {
            fileName = "." + fileName;
        }
        String lowerName = fileName.toLowerCase();
        String[] extensions = Util.getContext().getResources().getStringArray(R.array.file_dwg_extensions);
        for (String extension : extensions) {
            if (lowerName.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCadPocketsMode() {
        return true;
    }
}
