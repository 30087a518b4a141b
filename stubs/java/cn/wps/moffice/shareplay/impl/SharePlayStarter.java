// Stand-in for the WPS Office share-play SDK's SharePlayStarter (not served). Share play needs
// the WPS Office app, which is never installed here: starting fails with ShareplayException, as
// the SDK does when WPS is missing.
package cn.wps.moffice.shareplay.impl;

import android.content.Context;

import cn.wps.moffice.shareplay.IShareplayStarter;
import cn.wps.moffice.shareplay.exception.ShareplayException;

public class SharePlayStarter implements IShareplayStarter {
    public SharePlayStarter(Context context, ReceiverCallback callback) {
    }

    public void startShareplay(String filePath, String server) throws ShareplayException {
        throw new ShareplayException("WPS Office is not installed");
    }

    public void dispose() {
    }
}
