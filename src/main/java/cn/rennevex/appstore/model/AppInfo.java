/*
 * Mutable record with public fields for an app's package, version, icon and name.
 */
package cn.rennevex.appstore.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public String packageName;
	public String versionName;
	public int versionCode;
	public Drawable appIcon;
	public String appName;
}
