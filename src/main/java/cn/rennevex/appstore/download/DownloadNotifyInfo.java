package cn.rennevex.appstore.download;

import java.io.Serializable;

/**
 * What AppStoreManage broadcasts to DownloadService: the app's url, name and icon url, its
 * position (-1: ignore) and the order (type 1: start the download, 2: stop it).
 */
public class DownloadNotifyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String strUrl;
    private String strName;
    private String bitmap;
    private int position;
    private int type;

    public String getStrUrl() {
        return strUrl;
    }

    public void setStrUrl(String strUrl) {
        this.strUrl = strUrl;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
