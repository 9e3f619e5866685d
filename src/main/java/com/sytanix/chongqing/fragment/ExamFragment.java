/*
 * Fetches questionnaires page by page with OkHttpUtil directly, without a presenter. onStart and
 * pull-to-refresh reset to page 1, and scrolling to the last row asks for the next page. The reply
 * replaces the adapter's items on page 1 and appends them otherwise. Every request reads the
 * host's fragment data again, so the TypeId filter follows whatever bundle the host holds at that
 * moment. A 401 Type shows the login-out dialog instead of a list.
 */
package com.sytanix.chongqing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.MainActivity;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.UrlConfigs;
import com.sytanix.chongqing.activity.ExamActivity;
import com.sytanix.chongqing.adapter.ExamItemAdapter;
import com.sytanix.chongqing.bean.ExamListInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The questionnaire list (GetQuestionNaires), 10 a page, with pull-to-refresh and load-more; a tap
 * opens the questionnaire. Hosted by ExamActivity / QuestionnaireActivity; the host's fragment data
 * may carry a "ChannelID" (from the ExamList banner), sent as TypeId.
 */
public class ExamFragment extends Fragment {
    private SwipeRefreshLayout examSrLat;
    private RecyclerView examRv;
    private ImageView noDataIv;
    private ExamItemAdapter examItemAdapter;
    /**
     * Reset to 1 on start and refresh, and raised before each load-more request.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam, container, false);
        examSrLat = (SwipeRefreshLayout) view.findViewById(R.id.examSrLat);
        examRv = (RecyclerView) view.findViewById(R.id.examRv);
        noDataIv = (ImageView) view.findViewById(R.id.exam_noDataIv);
        examRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        examItemAdapter = new ExamItemAdapter(getActivity(), true);
        examRv.setAdapter(examItemAdapter);
        examSrLat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                getQuestionNaires(currentPage);
            }
        });
        examRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // last + 1 equal to the item count means the final item is visible. A running
                // refresh blocks it, so page 1 and a next page are not requested together.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && last + 1 == examItemAdapter.getItemCount() && !examSrLat.isRefreshing()) {
                    examItemAdapter.changeMoreStatus(ExamItemAdapter.LOADING_MORE);
                    currentPage++;
                    getQuestionNaires(currentPage);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded on every return, so a questionnaire just answered shows as answered.
        examSrLat.setRefreshing(true);
        currentPage = 1;
        getQuestionNaires(currentPage);
    }

    /** The banner's channel, from whichever screen hosts this list; "" for all. */
    private String channelId() {
        Bundle bundle = null;
        if (getActivity() instanceof ExamActivity) {
            bundle = ((ExamActivity) getActivity()).getFragmentData();
        } else if (getActivity() instanceof MainActivity) {
            bundle = ((MainActivity) getActivity()).getFragmentData();
        }
        // The bundle is only read, never cleared, so the same channel applies to every page and
        // refresh. A missing key gives "", meaning all.
        return bundle == null ? "" : bundle.getString("ChannelID", "");
    }

    public void getQuestionNaires(final int page) {
        Map<String, String> head = new HashMap<>();
        // Concatenating with "" makes the sign text, and a null sign becomes "null".
        head.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("TypeId", channelId());
        params.put("Page", "" + page);
        params.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder()
                .setUrl(UrlConfigs.GetQuestionNaires)
                .addHeads(head)
                .addParams(params)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // The spinner is turned off first, so it stops even if the parsing below throws.
                examSrLat.setRefreshing(false);
                LogUtils.e("GetQuestionNaires", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                // optString returns "" when Type is missing, so only an explicit 401 leads to the
                // dialog.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                // A missing Data or List makes getJSONObject or getJSONArray throw JSONException
                // out of onSuccess before the adapter is touched.
                List<ExamListInfo> infos = JsonUitl.stringToList(json.getJSONObject("Data").getJSONArray("List").toString(), ExamListInfo.class);
                // page is the value captured when the request was made, so a reply arriving late
                // still lands as the page it asked for.
                if (page == 1) {
                    examItemAdapter.AddHeaderItem(infos);
                } else {
                    examItemAdapter.AddFooterItem(infos);
                    if (infos.isEmpty()) {
                        Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                    }
                }
                examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                setEmptyNoData();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                examSrLat.setRefreshing(false);
                // Shows the library's failure text as it stands.
                Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
                examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                setEmptyNoData();
            }
        });
    }

    private void setEmptyNoData() {
        // One adapter item is not counted as content, so a count of 1 means no questionnaires.
        boolean empty = examItemAdapter.getItemCount() - 1 == 0;
        examRv.setVisibility(empty ? View.GONE : View.VISIBLE);
        noDataIv.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
