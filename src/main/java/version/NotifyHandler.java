/*
 * Carries download state from the downloading thread to the thread this handler is bound to.
 * DownloadThread writes byte counts and the local path into volatile fields, NotifyThread reads
 * them and sends message codes, and handleMessage turns each code into a DownloadCallBack call
 * with the current field values: -1 fail, 0 start, 1 loading, 2 complete.
 */
package version;

import android.os.Handler;
import android.os.Message;

public class NotifyHandler extends Handler {
    private DownloadCallBack callBack;
    // Written by DownloadThread and read by NotifyThread.
    private volatile int downloadFileLength;
    private volatile int filelength;
    /**
     * Stays null until the file is fully written; NotifyThread takes a non-null value as
     * completion.
     */
    public volatile String localFilePath;

    public int getDownloadFileLength() {
        return downloadFileLength;
    }


    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setDownloadFileLength(int downloadFileLength) {
        this.downloadFileLength = downloadFileLength;
    }

    public int getFilelength() {
        return filelength;
    }

    public void setFilelength(int filelength) {
        this.filelength = filelength;
    }
    public NotifyHandler(DownloadCallBack callBack) {
        this.callBack=callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        if(!(Thread.currentThread().isInterrupted())){
            switch (msg.what) {
                case -1:
                    if(callBack!=null){
                       // The failure carries no cause, since the downloader records only -1.
                       callBack.onFail(new Exception());
                    }
                    break;
                case 0:
                    if(callBack!=null){
                        callBack.onStart();
                    }
                    break;
                case 1:
                    if(callBack!=null){
                        callBack.onLoading(filelength,downloadFileLength);
                    }
                    break;
                case 2:
                    if(callBack!=null){
                        callBack.onComplete(localFilePath);
                    }
                    break;

                default:
                    break;

            }
        }
        super.handleMessage(msg);
    }
}
