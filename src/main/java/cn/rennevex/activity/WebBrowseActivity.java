/*
 * Cordova-based web page screen that picks a start URL from its launch intent, fills in URL
 * variables and loads it. A static reference to the most recently created instance is kept for
 * outside callers and cleared on destroy. Activity results are routed by request code:
 * message-view picks go to the current MessageView, code 7 goes to MeetingNoticeView, and the two
 * file chooser codes answer the pending web upload callbacks held by the base class.
 */
package cn.rennevex.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import cn.rennevex.util.FileToPathUtil;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.MeetingNoticeView;
import cn.rennevex.view.MessageView;

import java.io.File;

import org.apache.cordova.CordovaActivity;

public class WebBrowseActivity extends CordovaActivity
{
    /**
     * Intent extra keys; UserSynchronousSettingActivity sets HIDE_THIRD_MENUS on its
     * WebViewActivity intents.
     */
    public final static String HIDE_THIRD_MENUS = "hideThirdMenus";
    public final static String LOCAL_URL = "loacl_url";
    public final static String WEB_VIEW_URL = "url";
    public final static String WEB_TITLE_VIEW = "titleView";

    /**
     * Request codes for the single-file and multi-file web upload choosers.
     */
    public static final int FILECHOOSER_RESULTCODE = 1005;
    public static final int NEW_FILECHOOSER_RESULTCODE = 1006;
    /**
     * Most recently created instance, set in initWebView.
     */
    private static WebBrowseActivity mInstance = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window resizes for the soft keyboard, and the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Util.setTempContext(this);
        initWebView();
    }


    private void initWebView()
    {
        mInstance = this;
        Intent i = getIntent();
        // A pageViewUrl extra takes priority; it loads with token substitution, and every other
        // extra is ignored.
        String url = i.getStringExtra("pageViewUrl");
        if (!TextUtils.isEmpty(url))
        {
            loadUrl(UrlUtility.HandleVariablesWithToken(url));
            return;
        }

        url = i.getStringExtra(WebBrowseActivity.WEB_VIEW_URL);
        // Title flag read into the inherited mIsHideTitleView field.
        mIsHideTitleView = i.getBooleanExtra(WebBrowseActivity.WEB_TITLE_VIEW, false);
        boolean loadLocal = i.getBooleanExtra(WebBrowseActivity.LOCAL_URL, false);

        if (TextUtils.isEmpty(url))
        {
            // With no url, the bundled error page loads instead.
            url = "file:///android_asset/error.html";
            loadUrl(url);
            return;
        }

        if (!url.startsWith("http://", 0) && !url.startsWith("https://", 0) && !loadLocal && !url.startsWith("file://"))
        {
            url = "http://" + url;
        }

        // Variables are resolved through a callback, and the page loads only once HandlerEncrypt
        // delivers the final URL.
        UrlUtility.HandleVariables(url, new UrlUtility.IUrlCallBack()
        {
            @Override
            public void HandlerEncrypt(String url)
            {
                loadUrl(url);
            }
        });
    }

    public static WebBrowseActivity getInstance()
    {
        return mInstance;
    }

    @Override
    public void onDestroy()
    {
        // Cleared only if it still points here, so destroying an older instance does not drop a
        // newer one.
        if (mInstance == this)
            mInstance = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        //消息界面
        if (requestCode == MessageView.ACTION_TAKE_PHOTO_BIG || requestCode == MessageView.ACTION_TAKE_PHOTO_SMALL
                || requestCode == MessageView.ACTION_TAKE_VIDEO || requestCode == MessageView.ACTION_SELECT_PHOTO
                || requestCode == MessageView.ACTION_SELECT_VIDEO || requestCode == MessageView.ACTION_SELECT_FILE)
        {
            // Forwarded only when a MessageView is current.
            MessageView currentView = MessageView.CurrentView();
            if (currentView != null)
                currentView.onActivityResult(requestCode, resultCode, intent);
        }
        //阿里云视频选取
        else if (requestCode == 7)
        {
            MeetingNoticeView.getInstance().onActivityResult(requestCode, resultCode, intent);
        }
        //h5进入上传照片, 视频
        else if (requestCode == FILECHOOSER_RESULTCODE)
        {
            // With no pending single-file callback the result is ignored; each path below answers
            // the callback once and then clears it.
            if (null == getUploadMessage())
                return;

            if (resultCode == RESULT_CANCELED)
            {
                if (getUploadMessage() != null)
                {
                    getUploadMessage().onReceiveValue(null);
                    clearUploadMessage();
                }
                return;
            }

            Uri result = (intent != null && resultCode == RESULT_OK) ? intent.getData() : null;
            if (result == null)
            {
                getUploadMessage().onReceiveValue(null);
                clearUploadMessage();
                return;
            }

            String path = FileToPathUtil.getPath(this, result);
            if (TextUtils.isEmpty(path))
            {
                getUploadMessage().onReceiveValue(null);
                clearUploadMessage();
                return;
            }

            Uri mUri;
            File file = new File(path);
            if (Build.VERSION.SDK_INT < 24)
            {
                mUri = Uri.fromFile(file);
            }
            else
            {
                mUri = FileProvider.getUriForFile(this, "cn.rennevex.fileProvider", file);
            }
            getUploadMessage().onReceiveValue(mUri);
            clearUploadMessage();
        }
        else if (requestCode == NEW_FILECHOOSER_RESULTCODE)
        {
            if (null == getUploadMessages())
                return;

            if (resultCode == RESULT_CANCELED)
            {
                if (getUploadMessages() != null)
                {
                    getUploadMessages().onReceiveValue(null);
                    clearUploadMessages();
                }
                return;
            }

            // Stays null unless the result is OK with an intent, and then the callback is answered
            // with null.
            Uri[] results = null;

            if (resultCode == RESULT_OK && intent != null)
            {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null)
                {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++)
                    {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When both are set, the data string replaces the clip list with a single URI.
                if (dataString != null)
                {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            getUploadMessages().onReceiveValue(results);
            clearUploadMessages();
        }
    }
}
