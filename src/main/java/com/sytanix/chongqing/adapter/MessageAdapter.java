/*
 * Lists broadcast messages in a RecyclerView, with one trailing footer row whose text follows a
 * load-more state. Each item shows the title, a date reformatted from the message's creation time,
 * and a video icon for course messages. Tapping a notice opens an article screen on the notice's
 * content URL. Tapping a course message first requests the course details over HTTP and then opens
 * the matching player. AddHeaderItem, AddFooterItem and changeMoreStatus change the data or the
 * footer state and redraw the whole list.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.ArticleDetialActivity;
import com.sytanix.chongqing.activity.PlayH5Activity;
import com.sytanix.chongqing.activity.PlayVideoActivity;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.MessageContentBean;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 消息信息广播 adapter
 */

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private  Context context;

    private LayoutInflater inflater;

    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView


    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    /**
     * Starts at PULLUP_LOAD_MORE, so the footer shows the pull-up hint from the first bind.
     */
    private int mLoadMoreStatus=PULLUP_LOAD_MORE;

    List<MessageContentBean> mDatas=new ArrayList<>();


    public MessageAdapter(Context context,List<MessageContentBean> datas){
        this.context = context;
        // The adapter keeps the caller's list object itself, so AddHeaderItem and AddFooterItem
        // also change that list, and changes the caller makes appear after a notify call.
        this.mDatas= datas;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" creation time; a string in any other shape throws
     * ParseException, which the bind code catches.
     */
    Date getDateWithDateString(String dateString) throws ParseException {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = format.parse(dateString);
        return date;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // getItemViewType only yields these two types, so each bind gets an item or a footer
        // holder.
        if (viewType == TYPE_ITEM) {
            v = inflater.inflate(R.layout.message_adapter, parent, false);
            ItemViewHolder vh = new ItemViewHolder(v);
            return vh;
        } else if (viewType == TYPE_FOOTER) {
            v = inflater.inflate(R.layout.load_more_footview_layout, parent, false);
            FooterViewHolder vh = new FooterViewHolder(v);
            return vh;
        }

        return null;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {

        if (holder instanceof ItemViewHolder){

            final ItemViewHolder itemViewHolder=(ItemViewHolder)holder;

            final MessageContentBean messageContentBean=mDatas.get(position);


            itemViewHolder.message_title.setText(messageContentBean.getTitle());

            // Course messages show the video icon and notices hide it; other types keep whatever
            // visibility the recycled view had.
            if ("Course".equals(messageContentBean.getType())){

                itemViewHolder.message_vodie.setVisibility(View.VISIBLE);
            }else if ("Notice".equals(messageContentBean.getType())){

                itemViewHolder.message_vodie.setVisibility(View.GONE);


            }

            // Reformats to a date only: the time of day is dropped and dashes become dots.
            SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd");

            try {
                Date date=getDateWithDateString(messageContentBean.getCreatedate());

               String time= format.format(date);
               itemViewHolder.message_date.setText(time);

            } catch (ParseException e) {
                e.printStackTrace();
            }


           // Set on every bind so the listener acts on the message this row shows now.
           itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   if (messageContentBean.getType().equals("Notice")){

                       Intent intent=new Intent(context, ArticleDetialActivity.class);
                       // The notice is shown from a server page addressed by the message id, under
                       // a fixed title.
                       intent.putExtra("URL","https://portal.example/api/mobile/GetNoticeInfoContent?id="+messageContentBean.getId());
                       intent.putExtra("Title","消息详情");
                       context.startActivity(intent);
                   }else if (messageContentBean.getType().equals("Course")){


                       // Course messages carry only an id here, so the details are fetched first;
                       // the player opens from the response callback, not at this point.
                       GetCourseDetail(""+messageContentBean.getId());


                   }

               }
           });

        }else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footViewHolder = (FooterViewHolder) holder;
            // Values outside the three constants leave the footer as it was last drawn.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footViewHolder.mTvLoadText.setText("正加载更多...");
                    break;

                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }

        }
    }


    /**
     * Example: for 5 messages the count is 6, so position 5 is the footer and positions 0 to 4 are
     * messages.
     */
    @Override
    public int getItemViewType(int position) {
        //最后一个item设置为footerView

        /*
         * 获取adapter中item的个数时，多了+1，就为footview预留了位置，当滚动到最后一个位置时，就会显示footview
         * 就是  getItemCount = mDatas.size()+1  最后一项就是footer;
         * */


        if ((position + 1) == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Replaces all messages with a refreshed first page; because mDatas is the caller's list, that
     * list is cleared and refilled too.
     */
    public void AddHeaderItem(List<MessageContentBean> list) {

        mDatas.clear();

        //下拉刷新的时候，在position 为 0 的地方填充数据
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * Appends the next page; the footer moves along with the new size.
     */
    public void AddFooterItem(List<MessageContentBean> list) {
        //上拉加载更多的时候，在原来的位置上增加数据
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the footer picks up the new state.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        //多加1个数据用来显示底部信息
        return  mDatas.size() + 1;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout=(LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        View itemView;

        TextView message_title; //标题
        TextView message_date; //时间
        ImageView  message_vodie; //课程

        /**
         * Looks up the title, date and icon views once for each inflated row.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            message_title=(TextView) itemView.findViewById(R.id.message_title);
            message_date=(TextView) itemView.findViewById(R.id.message_date);
            message_vodie=(ImageView) itemView.findViewById(R.id.message_video);
        }

    }


    /**
     * Reached only from the course-detail response. Mp4 and JYAicc open the video player by id,
     * and h5 opens the web player with the online URL, with the portal host in front when the URL
     * does not contain "http". Other types start nothing.
     */
    private void toplayVideo(CourseInfo courseInfo) {

        String type=courseInfo.getCourseType();
        if ("Mp4".equals(type)||"JYAicc".equals(type)){

            Intent intent=new Intent(context, PlayVideoActivity.class);
            intent.putExtra("CourseId",courseInfo.getCourseId());
            context.startActivity(intent);
        }
        if ("h5".equals(type)){
            Intent intent=new Intent(context, PlayH5Activity.class);
            if (courseInfo.getOnlineUrl().contains("http")){
                intent.putExtra("url",courseInfo.getOnlineUrl());
            }else {
                intent.putExtra("url","https://portal.example"+courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId",courseInfo.getCourseId());
            context.startActivity(intent);
        }

    }


    /**
     * Sends the id as parameter Id, with the user's sign in the ASPXAUTH header, as an
     * asynchronous POST; the result is handled only in the callbacks below.
     */
    public void GetCourseDetail(String courseId){

        Map<String,String> params=new HashMap<>();
        params.put("Id",courseId);
        Map<String,String> heads=new HashMap<>();
        heads.put("ASPXAUTH",""+ User.getInstance().getSign());
        OkHttpUtil.getDefault(this)
                .doAsync(HttpInfo.Builder()
                                .setUrl("https://portal.example/api/mobile/GetCourseDetail?")
                                .addParams(params)
                                .addHeads(heads)
                                .setRequestType(HttpInfo.POST)
                                .build(),
                        new Callback() {
                            @Override
                            public void onFailure(HttpInfo info) throws IOException {

                                // Failures are only logged, and the tapped message opens nothing.
                                LogUtils.e("GetCourseDetail",info.getRetDetail());
                            }

                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                                String resultinfo=info.getRetDetail();
                                JSONObject jsonObject=new JSONObject(resultinfo);
                                // A Type of "401" stops the response from opening anything. Any
                                // other value goes on to read Data, including a missing Type,
                                // which optString reads as an empty string. A missing Data object
                                // makes getJSONObject throw JSONException.
                                if (!"401".equals(jsonObject.optString("Type"))){
                                    CourseInfo courseInfo= JsonUitl.stringToObject(jsonObject.getJSONObject("Data").toString(),CourseInfo.class);
                                    toplayVideo(courseInfo);
                                }
                                // The raw response is logged whether or not a player was opened.
                                LogUtils.e("GetCourseDetail",resultinfo);
                            }
                        });

    }

}
