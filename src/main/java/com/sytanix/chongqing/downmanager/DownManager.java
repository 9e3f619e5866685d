/*
 * Runs downloads of DownFileInfo records through xUtils and keeps three copies of each record's
 * state in step: the object itself, MyApplication.downMap and the database through DownFileDao,
 * all keyed by course name plus download name. download() first registers the record and skips the
 * request when the target file already exists. Otherwise it starts a GET whose callbacks update
 * all three copies and refresh the node adapter, and success also refreshes the course adapter.
 * Request handles live in MyApplication.downloadInfoMap under the same key so pause() can cancel
 * them, and a cancel or an error leaves the record paused.
 */
package com.sytanix.chongqing.downmanager;

import android.text.TextUtils;
import android.text.format.Formatter;

import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.adapter.DownNodeAdapter;
import com.sytanix.chongqing.adapter.Down_SwipeAdapter;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.db.DownFileDao;
import com.sytanix.chongqing.utils.Filehelper;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 下载的管理类
 */

public class DownManager {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static DownManager mInstance = new DownManager();
    /**
     * State codes stored in DownFileInfo.state: downloading is set on start and on each progress
     * callback, pause on cancel or error, finish on success or when the file already exists, and
     * waiting by DownFileInfo's constructor.
     */
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_WAITING = 3;
    public static final int STATE_FINISH = 4;
    public static final int STATE_ERROR = 5;


    private DownNodeAdapter downNodeAdapter;//节点下载适配器
    private Down_SwipeAdapter downloadCourseAdapter;//下载管理适配器

    /**
     * One pool is shared by every download, so its size limits how many requests run at once. One at
     * a time: xUtils locks each file by a hash of its path that ignores the path's last bytes when
     * the course name is Chinese, so two chapters of a course at once fail with "download exists".
     */
    private PriorityExecutor executor = new PriorityExecutor(1, true);

    public static DownManager getInstance() {
        return mInstance;
    }

    private DownManager() {
        downFileDao = new DownFileDao();
    }

    private DownFileDao downFileDao;

    /**
     * Expects a record whose sdPath, downName, course name and URL are set; the callbacks capture
     * this same object, so any caller holding it sees each update.
     */
    public void download(final DownFileInfo downloadInfo) {
        downloadInfo.setState(STATE_DOWNLOADING);
        String url = downloadInfo.getDownloadUrl();
        String extensionName = Filehelper.getInstance().getExtensionName(url);//获取文件的后缀
        // For sdPath root/Math, downName n12 and the extension mp4 taken from the URL, the target
        // is root/Math/n12.mp4.
        String filePath = downloadInfo.getSdPath() + "/" + downloadInfo.getDownName()+"."+extensionName;


        // A row is added only when none has this key, so calling again for one record does not add
        // a second row.
        DownFileInfo downFileInfo = downFileDao.findDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName());
        if (downFileInfo == null) { //如果数据库中没找到再添加
            // Without a user name nothing is inserted here.
            if (!TextUtils.isEmpty(User.getInstance().getUserName()))
            downFileDao.addDownFileInfo(User.getInstance().getUserName(),downloadInfo.getCourseName(), downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
        }
        // An existing file counts as complete: its size on disk fills both size fields, progress
        // becomes 100, the map, database and node list are updated, and no request is made.
        if (Filehelper.getInstance().fileIsExists(filePath)) {//查看文件是否存在
            String fileOrFilesSize = Filehelper.getInstance().getFileOrFilesSize(filePath);//按单位格式化文件的大小
            downloadInfo.setCurrentLength(fileOrFilesSize);
            downloadInfo.setSize(fileOrFilesSize);
            downloadInfo.setState(STATE_FINISH);
            downloadInfo.setProgress(100);

            downFileDao.updateDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
            MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
            if (getAdapter() != null) {
                downNodeAdapter.notifyDataSetChanged();
            }
            return;
        }


        // Stored before the request starts so the download list sees the record before the first
        // progress callback.
        MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);//保存到下载管理的DownFileInfo
        //以下为下载部分

        RequestParams params = new RequestParams(downloadInfo.getDownloadUrl());
        params.setSaveFilePath(filePath);
        params.setAutoRename(true);
        params.setAutoResume(true);
        params.setCancelFast(true);//取消时无需等待线程结束
        params.setLoadingUpdateMaxTimeSpan(600);//控制下载进度回调频率
        params.setExecutor(executor);//使用带优先级的线程池
        // The returned handle is what pause() cancels.
        Callback.Cancelable cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                downloadInfo.setState(STATE_DOWNLOADING);
                // For current 512 and total 2048 the float quotient is 25.0, giving 25; with total
                // 0 the quotient is infinite or NaN, which the int cast turns into
                // Integer.MAX_VALUE or 0.
                downloadInfo.setProgress((int) (current * 100.0F / total));
                String currentText = Formatter.formatFileSize(MyApplication.getContext(), current);
                String totalText = Formatter.formatFileSize(MyApplication.getContext(), total);
                downloadInfo.setCurrentLength(currentText);
                downloadInfo.setSize(totalText);


                // Each progress tick writes the same object back to the map and the database, so
                // both hold the last reported size and percent.
                MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);

                downFileDao.updateDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);

                if (getAdapter() != null) {
                    downNodeAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onSuccess(File result) {
                downloadInfo.setState(STATE_FINISH);
                // The last progress tick set size to the total, so copying it marks the whole file
                // as received.
                downloadInfo.setCurrentLength(downloadInfo.getSize());
                downloadInfo.setProgress(100);
                MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                downFileDao.updateDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                if (getAdapter() != null) {
                    downNodeAdapter.notifyDataSetChanged();
                }
                // Only completion refreshes the download-management list; the other events refresh
                // the node list alone.
                if (downloadCourseAdapter != null) {
                    downloadCourseAdapter.notifyDataSetChanged();
                }
                LogUtils.e("onSuccess", downloadInfo.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download becomes paused, so its row offers a retry, and its dead handle
                // is dropped.
                LogUtils.e("onError", downloadInfo.getCourseName() + downloadInfo.getDownName() + " " + ex);
                MyApplication.downloadInfoMap.remove(downloadInfo.getCourseName() + downloadInfo.getDownName());
                // onCancelled does not read its argument, so null is enough to reuse the pause
                // path.
                onCancelled(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.e("onCancelled", downloadInfo.toString());
                // A cancel is recorded as a pause, so the row can be started again through
                // download().
                downloadInfo.setState(STATE_PAUSE);
                MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);

                downFileDao.updateDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                if (getAdapter() != null) {
                    downNodeAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFinished() {
            }
        });

        // The newest handle per key is kept, so pause() cancels the request that runs; an earlier
        // one still stored (a request that ended, or one this call repeats) is cancelled.
        Callback.Cancelable earlier = MyApplication.downloadInfoMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), cancelable); //MAP中缓存
        LogUtils.e("downloadInfoMap", "put==" + downloadInfo.getCourseName() + downloadInfo.getDownName());
        if (earlier != null) {
            earlier.cancel();
        }
    }

    /**
     * Looks up the handle by the record's key and does nothing when none is stored, as for a
     * download that never started or was already dropped. The paused state is set by the request's
     * onCancelled callback, not here.
     */
    public void pause(DownFileInfo info) {
        Callback.Cancelable cancelable = MyApplication.downloadInfoMap.get(info.getCourseName() + info.getDownName());
        LogUtils.e("pause", info.getCourseName() + info.getDownName());
        if (cancelable != null) {
            cancelable.cancel();
            // The cancelled request's handle is dropped; the next download() stores its own.
            MyApplication.downloadInfoMap.remove(info.getCourseName() + info.getDownName());
        }
        LogUtils.e("downloadInfoMap", "remove==下载数" + MyApplication.downloadInfoMap.size());
    }

    /**
     * 设置适配器
     */
    public void setAdapter(DownNodeAdapter downNodeAdapter) {
        // Callbacks read this field at each event, so the adapter set last is the one refreshed.
        this.downNodeAdapter = downNodeAdapter;
    }

    /**
     * 获取适配器
     */
    public DownNodeAdapter getAdapter() {
        return this.downNodeAdapter;
    }


    /**
     * 设置下载主页的下载适配器
     */
    public void setDownCourseAdapter(Down_SwipeAdapter downloadCourseAdapter) {
        // Only onSuccess notifies this adapter.
        this.downloadCourseAdapter = downloadCourseAdapter;
    }

    /**
     * 获取下载主页的适配器
     */
    public Down_SwipeAdapter getDownCourseAdapter() {
        return this.downloadCourseAdapter;
    }
}
