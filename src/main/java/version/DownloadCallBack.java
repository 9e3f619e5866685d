/*
 * Progress events of an APK download, delivered by NotifyHandler.
 */
package version;

public interface DownloadCallBack {
    void onStart();
    void onComplete(String localFilePath);
    void onLoading(long fileLength,long downloadedLength);
    void onFail(Exception e);

}
