// Stand-in for the WPS Office share-play SDK's cn.wps.moffice.shareplay.IShareplayStarter (not
// served): only the callback type the app implements.
package cn.wps.moffice.shareplay;

public interface IShareplayStarter {
    interface ReceiverCallback {
        void onReceive(String accessCode, String server);

        void onReceiveConnCode(int connCode);
    }
}
