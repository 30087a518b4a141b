// Stand-in for the WPS Office share-play SDK's ShareplayException (not served).
package cn.wps.moffice.shareplay.exception;

public class ShareplayException extends Exception {
    public ShareplayException(String message) {
        super(message);
    }
}
