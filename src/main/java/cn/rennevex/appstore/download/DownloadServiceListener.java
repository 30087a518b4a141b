package cn.rennevex.appstore.download;

public interface DownloadServiceListener {
	public void downloadStart(String msg, int nPosition);
	public void downloadStop(String msg);
	public void downloadProgress(String msg, int nCompleteSize, int nFileSize);
	public void downloadEnd(String msg);
	public void downloadError(String msg);
	public void downloadMsg(String strMsg,int nMsg);
}
