/*
 * Callbacks through which DownloadService reports each download event for a URL, delivered on its
 * Handler's thread.
 */
package cn.rennevex.appstore.download;

public interface DownloadServiceListener {
	public void downloadStart(String url, int nPosition);
	public void downloadStop(String url);
	public void downloadProgress(String url, int nCompleteSize, int nFileSize);
	public void downloadEnd(String url);
	public void downloadError(String url);
	public void downloadMsg(String url,int state);
}
