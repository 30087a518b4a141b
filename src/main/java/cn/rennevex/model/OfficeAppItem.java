/*
 * Bundles one application entry: its app-store category from AppStoreDao.AppStoreType, a numeric
 * app type, key and id strings, a private flag and the AppItem it refers to. Fields are set and
 * read only through plain accessors, with no checks between them.
 */
package cn.rennevex.model;

import cn.rennevex.appstore.dao.AppStoreDao;

import im.AppItem;

public class OfficeAppItem {

    private AppStoreDao.AppStoreType type;
    private int AppType;
    private String AppKey;
    private String AppId;
    private boolean isPrivate;
    private AppItem appItem;

    public AppStoreDao.AppStoreType getType() {
        return type;
    }

    public void setType(AppStoreDao.AppStoreType type) {
        this.type = type;
    }

    public int getAppType() {
        return AppType;
    }

    public void setAppType(int AppType) {
        this.AppType = AppType;
    }

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String AppKey) {
        this.AppKey = AppKey;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String AppId) {
        this.AppId = AppId;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this prefix.
     */
    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public AppItem getAppItem() {
        return appItem;
    }

    public void setAppItem(AppItem appItem) {
        this.appItem = appItem;
    }
}
