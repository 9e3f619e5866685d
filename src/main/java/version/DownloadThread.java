/*
 * Downloads the file at a URL into the app's data path on its own thread and reports progress only
 * by writing fields of the shared NotifyHandler, which NotifyThread polls. The total length is
 * stored before the copy, the running byte count after every chunk, and the local path only once
 * the whole file is written, so a non-null path means complete. Every failure stores -1 as the
 * byte count, the value NotifyThread reads as an error.
 */
package version;

import android.content.Context;
import android.view.View;

import com.sytanix.chongqing.utils.Filehelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {

    private Context mContext;
    private NotifyHandler mNotifyHandler;
    private String url;
    private URLConnection connection;
    private InputStream inputStream;
    private int downloadFileLength;
    private int fileLength;
    private OutputStream outputStream;
    private View view;



    public DownloadThread(Context mContext, NotifyHandler mNotifyHandler, String url) {
        this.mContext = mContext;
        this.mNotifyHandler = mNotifyHandler;
        this.url = url;
    }

    @Override
    public void run() {
        DownFile(url);
    }

    private void DownFile(String url) {
        //获取连接
        try {
            connection = new URL(url).openConnection();
            if (connection.getReadTimeout() == 15) {
                //下载失败
                mNotifyHandler.setDownloadFileLength(-1);
                return;
            }
            //获取输入流
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            mNotifyHandler.setDownloadFileLength(-1);
            return;
        }
        // The saved name is the text after the last slash, e.g. a URL ending in /app/app-2.1.apk
        // gives app-2.1.apk, joined to the data path with no separator added.
        String downFileName = url.substring(url.lastIndexOf("/") + 1);
        //文件保存位置
        String filepath = Filehelper.getDataPath()+downFileName;
        File file = new File(filepath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                mNotifyHandler.setDownloadFileLength(-1);
                return;
            }
        }
        try {
            // FileOutputStream truncates an existing file, so a leftover file of the same name is
            // overwritten.
            outputStream = new FileOutputStream(file);
            //文件总长度
            fileLength = connection.getContentLength();

            byte[] bytes = new byte[1024];
            //挂载数据
            mNotifyHandler.setFilelength(fileLength);
            int count;
            while ((count = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, count);
                downloadFileLength = downloadFileLength + count;
                mNotifyHandler.setDownloadFileLength(downloadFileLength);
            }
            outputStream.close();
            // The path is set only after the stream is closed, so completion is never reported for
            // a partial file.
            mNotifyHandler.setLocalFilePath(filepath);
        } catch (Exception e) {
            e.printStackTrace();
            mNotifyHandler.setDownloadFileLength(-1);
        } finally {
            try {
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
