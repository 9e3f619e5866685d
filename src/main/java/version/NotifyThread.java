/*
 * Polls the shared NotifyHandler once a second and turns its download state into message codes,
 * ending after it reports an error or completion.
 */
package version;

import android.content.Context;

import com.sytanix.chongqing.utils.Filehelper;

public class NotifyThread extends Thread {

    private Context mContext;
    private NotifyHandler mNotifyHandler;

    public NotifyThread(Context mContext, NotifyHandler mNotifyHandler) {
        this.mContext = mContext;
        this.mNotifyHandler=mNotifyHandler;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Order matters: -1 is checked first, a count of 0 still means started, then a set
                // path means done; e.g. after 40960 bytes with no path, code 1 is sent and polling
                // continues.
                if (mNotifyHandler.getDownloadFileLength() == -1) {
                    //下载出错
                    Filehelper.sendMsg(-1, mNotifyHandler);
                    return;
                }
                if (mNotifyHandler.getDownloadFileLength() == 0) {
                    //正在下载
                    Filehelper.sendMsg(0, mNotifyHandler);
                } else if (mNotifyHandler.getLocalFilePath() != null) {
                    //下载完成
                    Filehelper.sendMsg(2, mNotifyHandler);
                    break;
                } else {
                    Filehelper.sendMsg(1,mNotifyHandler);
                }
                sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
