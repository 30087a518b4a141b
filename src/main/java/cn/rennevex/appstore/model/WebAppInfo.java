/*
 * Mutable data bean for a store entry: every field is private and read or written only through a
 * plain getter and setter pair, with no validation, so unset strings, the list and the type stay
 * null and the ints stay 0.
 */
package cn.rennevex.appstore.model;

import cn.rennevex.appstore.dao.AppStoreDao;

import im.Action;

import java.util.List;

public class WebAppInfo {

	private String appId;
	private String version;

	private String url;
	private String appKey;

	private String appName;

	/**
	 * Unlike the Drawable in AppInfo, the icon here is held as a String.
	 */
	private String appIcon;
	private String startup;
	/**
	 * The setter keeps the caller's list reference and the getter hands the same one back, so
	 * edits through either are visible to both.
	 */
	private List<Action> appAuth;
	private int appType;

	private int sort;

	private String appParm;

	/**
	 * Null until setType is called; the enum is nested in AppStoreDao.
	 */
	private AppStoreDao.AppStoreType type;

	private int parentId;

	public AppStoreDao.AppStoreType getType() {
		return type;
	}

	public void setType(AppStoreDao.AppStoreType type) {
		this.type = type;
	}

	public String getAppParm() {
		return appParm;
	}

	public void setAppParm(String appParm) {
		this.appParm = appParm;
	}

	public void setAppAuth(List<Action> appAuth) {
		this.appAuth = appAuth;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public void setStartup(String startup) {
		this.startup = startup;
	}

	public String getAppId() {
		return appId;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public String getStartup() {
		return startup;
	}

	public int getAppType() {
		return appType;
	}

	public int getSort() {
		return sort;
	}

	public List<Action> getAppAuth() {
		return appAuth;
	}
}
