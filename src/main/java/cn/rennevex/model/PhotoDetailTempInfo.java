package cn.rennevex.model;

/**
 * The decrypted temporary file of the photo at a position of the album, sent with UiEventManager.PhotoDetailTempPath.
 */
public class PhotoDetailTempInfo {
    private String path;
    private int position;

    public PhotoDetailTempInfo(String path, int position) {
        this.path = path;
        this.position = position;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }
}
