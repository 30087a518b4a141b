/*
 * Application subclass built on the K9 mail application that sets up app-wide services in
 * onCreate. Crash reporting starts before super.onCreate, so it is active while the parent
 * initialises. The instance is then stored for getEcmApplication and Util, and the friend-circle
 * module is initialised. The mail compose screen gets an address-picker hook on a background
 * thread. An integration plugin is initialised by reflection, and the downloader is set up last.
 */
package cn.rennevex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.rennevex.control.NavigationActivity;
import cn.rennevex.mail.EcmEmailAdapter;
import cn.rennevex.util.Reflection;
import cn.rennevex.util.Util;

import com.melletix.k9.K9;
import com.melletix.k9.activity.MessageCompose;
import com.welsanex.friendcircle.global.App;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;

public class EcmApplication extends K9
{
	public static final String TAG="cn.rennevex";
	
	private static Application gApplication=null;
	
	public static Application getEcmApplication()
	{
		return gApplication;
	}
	
	@Override
	public void onCreate() 
    {
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        super.onCreate();

        Util.setApp(this);
        gApplication=this;
        App.initialize(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The hook supplies EcmEmailAdapter as the compose screen's adapter and opens
                // NavigationActivity with the EmailSelection extra, returning through the caller's
                // requestCode.
                MessageCompose.setCreateEmailAdapter(new MessageCompose.IEmailPickerCallback() {
                    @Override
                    public MessageCompose.IEmailAdapter Create(Context c) {
                        return new EcmEmailAdapter(c);
                    }

                    @Override
                    public void StartPickerActivityForResult(Activity activity, int requestCode) {
                        Intent intent = new Intent(activity, NavigationActivity.class);
                        intent.putExtra("cn.rennevex.navigation", "EmailSelection");
                        activity.startActivityForResult(intent, requestCode);
                    }
                });
            }
        }).start();
        initTbAppContext();
		FileDownloader.setupOnApplicationOnCreate(this);
    }

    private void initTbAppContext() {
        Class[] classesForInitMethod = {String.class};
        Object[] argsInitMethod = {"initTBSdk"};

        try {
            // Looks up cn.rennevex.IntegrationPlugins by name and calls its static
            // initTBSdk(String); any failure, including a missing class, is only printed, so
            // startup continues.
            Reflection.instance().invokeStaticMethod("cn.rennevex.IntegrationPlugins", "initTBSdk", argsInitMethod, classesForInitMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
