/*
 * Lists the signed-in user's downloaded courses, shows the free internal storage, and deletes
 * courses either one at a time by swipe or in a batch from edit mode. Marks live in hashMap, keyed
 * by list position, and are filled by the adapter's check callback, the swipe-delete callback or
 * the select-all button. The confirm dialog walks the marks and, for each course, pauses its
 * downloads, drops their downMap entries, deletes its database rows and folder, and then removes
 * its row from courseList. onResume rebuilds the list and adapter from the database and resets
 * edit mode and every mark.
 */
package com.sytanix.chongqing.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.AppConstants;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.Down_SwipeAdapter;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.db.DownCourseIndoDao;
import com.sytanix.chongqing.db.DownFileDao;
import com.sytanix.chongqing.db.DownFinishCourseDao;
import com.sytanix.chongqing.downmanager.DownFileInfo;
import com.sytanix.chongqing.downmanager.DownManager;
import com.sytanix.chongqing.utils.Filehelper;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.widget.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back, download_nodata;
    private TextView down_edit, down_space, download_allselect, download_del;
    private RecyclerView download_rlv;
    private DownCourseIndoDao downCourseIndoDao;
    private DownFinishCourseDao downFinishCourseDao;
    private DownFileDao downFileDao;
    private List<CourseInfo> courseList = new ArrayList<>();
    private LinearLayout download_delLayout;
    private Down_SwipeAdapter downloadAdapter;
    private boolean editMode = false; // 是否是编辑模式
    /**
     * Maps a position in courseList to whether that row is marked for deletion. Unchecked rows
     * keep a false entry rather than losing their key, so only true values count. A position is
     * valid only for the list it was recorded against, which is why every path that rebuilds or
     * shrinks the list clears this map.
     */
    HashMap<Integer, Boolean> hashMap = new HashMap<Integer, Boolean>();
    private boolean allSelect = false; // 是全选还是取消全选


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        downCourseIndoDao = new DownCourseIndoDao();
        downFinishCourseDao = new DownFinishCourseDao();
        downFileDao = new DownFileDao();
        initview();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded from the database every time the screen comes back, and edit mode
        // and every mark are reset with it, since old positions do not fit the new list.
        hashMap.clear();
        allSelect = false;
        down_edit.setText("编辑");
        download_allselect.setText("全选");
        download_delLayout.setVisibility(View.GONE);
        initdata();
        editMode = false;
    }

    private void initview() {
        back = (ImageView) findViewById(R.id.download_back);
        download_nodata = (ImageView) findViewById(R.id.download_nodata);
        back.setOnClickListener(this);
        down_edit = (TextView) findViewById(R.id.down_edit);
        download_rlv = (RecyclerView) findViewById(R.id.download_rlv);
        download_rlv.setLayoutManager(new LinearLayoutManager(this));
        download_rlv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        down_space = (TextView) findViewById(R.id.down_space);
        download_allselect = (TextView) findViewById(R.id.download_allselect);
        download_delLayout = (LinearLayout) findViewById(R.id.download_delLayout);
        download_del = (TextView) findViewById(R.id.download_delete);
        down_edit.setOnClickListener(this);
        download_allselect.setOnClickListener(this);
        download_del.setOnClickListener(this);
    }

    /**
     * Loads the course list for the current user name. With no courses, the empty image shows, the
     * edit button hides and no adapter is built here, so downloadAdapter keeps its earlier value,
     * which is null on the first load.
     */
    private void initdata() {
        courseList = downCourseIndoDao.findCourseList(User.getInstance().getUserName());
        if (courseList.size() == 0) {
            download_nodata.setVisibility(View.VISIBLE);
            down_edit.setVisibility(View.GONE);
        } else {
            Log.e("courseList", courseList.size() + "");
            download_nodata.setVisibility(View.GONE);
            down_edit.setVisibility(View.VISIBLE);
            downloadAdapter = new Down_SwipeAdapter(DownloadActivity.this, courseList);
            download_rlv.setAdapter(downloadAdapter);
            downloadAdapter.setCheckInterface(new Down_SwipeAdapter.CheckInterface() {

                @Override
                public void checkGroup(int position, boolean isChecked) {
                    // Records each checkbox change; unchecking stores false instead of removing
                    // the key.
                    hashMap.put(position, isChecked);
                }
            });
            downloadAdapter.setOnDelListener(new Down_SwipeAdapter.onSwipeListener() {
                @Override
                public void onDel(int pos) {
                    // A swipe delete marks just this row and then uses the same confirm dialog as
                    // a batch delete.
                    hashMap.put(pos, true);
                    dialog();
                }

            });
        }
        // Recomputed on every onResume, so the figure reflects space freed by deletions since the
        // screen was last shown.
        long data_spac = Filehelper.getInstance().getAvailableInternalMemorySize(DownloadActivity.this);
        down_space.setText("手机可用空间 " + Formatter.formatFileSize(this, data_spac));
        LogUtils.e("data_spac2", Formatter.formatFileSize(this, data_spac));
        // Passes the adapter built above, or the one kept from an earlier load, to the DownManager
        // singleton.
        DownManager.getInstance().setDownCourseAdapter(downloadAdapter);
    }

    protected void dialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Tapping outside closes the dialog like cancel, and that also reaches the dismiss
        // listener below.
        alertDialog.setCanceledOnTouchOutside(true);
        // Outside edit mode the only mark is the swiped row's: however the dialog closes, drop it.
        alertDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                if (!editMode) hashMap.clear();
            }
        });
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // 设置窗口的内容页面,dialog_deletefile.xml文件中定义view内容
        window.setContentView(R.layout.dialog_deletefile);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        // 为确认按钮添加事件,删除选中的课程
        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
        btn_confim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Only keys with a true value are deleted. For example, {0:true, 1:false, 2:true}
                // deletes the courses at positions 0 and 2 and collects [0, 2] for removal from
                // the list.
                Set<Map.Entry<Integer, Boolean>> entrys = hashMap.entrySet();
                List<Integer> indexList = new ArrayList<Integer>();
                for (Iterator<Map.Entry<Integer, Boolean>> it = entrys.iterator(); it
                        .hasNext(); ) {
                    Map.Entry<Integer, Boolean> entry = it.next();
                    int index = entry.getKey();
                    if (entry.getValue()) {

                        CourseInfo courseInfo = courseList.get(index);
                        // Pauses every file download of the course and removes its downMap entry,
                        // keyed by course name followed by file name, before the course's records
                        // and folder are deleted.
                        List<DownFileInfo> downInfoList = downCourseIndoDao.findCourseInfoList(courseInfo.getCourseId());
                        if (downInfoList.size() > 0) {
                            for (int i = 0; i < downInfoList.size(); i++) {
                                DownManager.getInstance().pause(downInfoList.get(i));
                                MyApplication.downMap.remove(downInfoList.get(i).getCourseName() + downInfoList.get(i).getDownName());
                            }
                        }

                        indexList.add(index);
                        // Two of the tables are cleared by course id, but the file records are
                        // deleted by course name. The files themselves sit under downrootPath, in
                        // a folder named after the course.
                        downCourseIndoDao.deleteDownInfoByName(courseInfo.getCourseId());
                        downFileDao.deleteDownFileInfo(courseInfo.getCourseName());
                        downFinishCourseDao.deleteFinishCourse(courseInfo.getCourseId());
                        Filehelper.getInstance().deleteAllFiles(new File(AppConstants.downrootPath, courseInfo.getCourseName()));
                    }
                }
                // 从大到小删除,避免下标错位
                Collections.sort(indexList, new Comparator<Integer>() {

                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                // Walking the ascending list from its end removes the highest position first. For
                // [0, 2] it removes index 2 and then index 0, so an earlier removal never shifts a
                // position still to come.
                for (int i = indexList.size() - 1; i >= 0; i--) {
                    int index = indexList.get(i);
                    // index is an int, so this calls remove(int) and removes by position, not
                    // remove(Object).
                    courseList.remove(index);
                }
                // After deleting, the screen leaves edit mode, swipe deletion is turned back on
                // and the adapter redraws.
                hashMap.clear();
                down_edit.setText("编辑");
                download_delLayout.setVisibility(View.GONE);
                downloadAdapter.setSwipeEnable(true);
                editMode = false;
                downloadAdapter.isShow(editMode);
                downloadAdapter.notifyDataSetChanged();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_back:
                finish();
                break;
            case R.id.down_edit:
                // With an empty list there may be no adapter yet, so the edit toggle does nothing.
                if (courseList.size() == 0) return;
                // Leaving edit mode stores false for every position and clears each CourseInfo's
                // chosen flag, so no row stays marked for a later delete.
                if (editMode) {
                    download_delLayout.setVisibility(View.GONE);
                    downloadAdapter.setSwipeEnable(true);
                    down_edit.setText("编辑");
                    download_allselect.setText("全选");
                    editMode = false;
                    downloadAdapter.isShow(editMode);
                    for (int i = 0; i < courseList.size(); i++) {
                        hashMap.put(i, false);
                        courseList.get(i).setChoosed(false);
                    }
                    downloadAdapter.notifyDataSetChanged();
                } else {
                    // Entering edit mode disables swipe deletion and shows the bottom bar. Marks
                    // already recorded are kept as they are.
                    download_delLayout.setVisibility(View.VISIBLE);
                    downloadAdapter.setSwipeEnable(false);
                    down_edit.setText("取消");
                    downloadAdapter.isShow(true);
                    editMode = true;
                }
                break;
            case R.id.download_allselect:
                // Select-all writes the same value to every position, in both hashMap and the
                // CourseInfo flags, and then redraws the whole list.
                if (allSelect) {
                    for (int i = 0; i < courseList.size(); i++) {
                        hashMap.put(i, false);
                        courseList.get(i).setChoosed(false);
                    }
                    allSelect = false;
                    download_allselect.setText("全选");
                } else {
                    for (int i = 0; i < courseList.size(); i++) {
                        hashMap.put(i, true);
                        courseList.get(i).setChoosed(true);
                    }
                    allSelect = true;
                    download_allselect.setText("取消全选");
                }
                downloadAdapter.notifyDataSetChanged();
                break;
            case R.id.download_delete:
                // 至少选中一项才弹出删除确认框
                boolean isCheck = false;
                // Stops at the first true value. If every value is false, or the map is empty, no
                // dialog opens.
                Iterator iter = hashMap.values().iterator();
                while (iter.hasNext()) {
                    isCheck = (Boolean) iter.next();
                    if (isCheck) {
                        dialog();
                        break;
                    }
                }
                break;
        }
    }
}
