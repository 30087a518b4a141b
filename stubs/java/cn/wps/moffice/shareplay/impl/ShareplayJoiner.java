// Stand-in for the WPS Office share-play SDK's ShareplayJoiner (not served). Joining needs the
// WPS Office app, which is never installed here: it fails with ShareplayException.
package cn.wps.moffice.shareplay.impl;

import android.content.Context;

import cn.wps.moffice.shareplay.exception.ShareplayException;

public class ShareplayJoiner {
    public ShareplayJoiner(Context context) {
    }

    public void joinShareplay(String accessCode, String server) throws ShareplayException {
        throw new ShareplayException("WPS Office is not installed");
    }
}
