/*
 * Lists books in a RecyclerView with one checkbox each, keeps at most one book selected, and ends
 * with a footer row that shows the load-more state. A checkbox click updates the books' isChecked
 * flags, selectPosition and selectList. It then calls the optional onCheckBoxSelect callback and,
 * when type is 1 or 2, sends a broadcast whose action depends on the type. clearSelectData and
 * AddHeaderItem reset the selection, AddFooterItem appends books, and changeMoreStatus switches
 * the footer between its three states.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.BooksInfo;

import java.util.ArrayList;
import java.util.List;

/*赠送图书适配器*/
public class GiftBookItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Footer states set through changeMoreStatus: 0 shows the pull-up prompt, 1 shows the loading
     * text and 2 hides the footer.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    /**
     * The footer starts hidden until another status is set.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;
    /**
     * Holds the selected book, so its size is 0 or 1; getSelectShoppingData hands out this same
     * list.
     */
    private ArrayList<BooksInfo> selectList = new ArrayList<BooksInfo>();
    //选中的ielm
    private int selectPosition = -1;
    public onCheckBoxSelect onCheckBoxSelect;
    private ArrayList<BooksInfo> data;
    private Context context;
    Context mContext;
    //标示当前要显示的是哪一类型
    private int type;
    LayoutInflater mInflater;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    //构造方法，参数是我们的数据源
    public GiftBookItemAdapter(ArrayList<BooksInfo> data, Context context, int type) {
        this.data = data;
        this.context = context;
        mContext = context;
        // Type chooses the broadcast a click sends: 1 and 2 each have their own action, and any
        // other value sends none.
        this.type = type;
        mInflater = LayoutInflater.from(context);

    }

    /*更新适配器*/
    public void changeOrderListAdapter(ArrayList<BooksInfo> data) {
        this.data = data;
        this.type = type;
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化展示的view
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.giftbook_item, parent, false);
            //实例化viewholder
            ItemViewHolder viewHolder = new ItemViewHolder(view);
            return viewHolder;
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            FooterViewHolder footviewHolder = new FooterViewHolder(view);
            return footviewHolder;
        }
        // Not reached with the shown getItemViewType, which returns only the two handled types.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //赋值 根据不同的条目将数据set到对应的控件

        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Footer rows never arrive here, because the footer is the position after the last
            // book.
            BooksInfo bookDetils = data.get(position);
            viewHolder.bookname.setText(bookDetils.getName());
            viewHolder.checkBox.setChecked(bookDetils.getIsChecked());
            Log.e("abcd", "作者的名字" + bookDetils.getName());
            viewHolder.Price.setText(bookDetils.getPrice());
            //checkbox点击事件
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Works as a toggle: the clicked book is marked first and the previous
                    // selection is unmarked afterwards, so clicking the selected book again
                    // unmarks it. With book 2 selected, clicking 5 leaves only 5 checked and
                    // selectPosition at 5; clicking 5 again clears everything and sets
                    // selectPosition to -1.
                    data.get(position).setIsChecked(true);
                    if (selectPosition >= 0) {
                        if (data.size() > 0) {
                            data.get(selectPosition).setIsChecked(false);
                        }
                    }
                    // The list is rebuilt on every click and holds only the newly selected book,
                    // or nothing after a deselect.
                    selectList.clear();
                    if (selectPosition != position) {
                        selectList.add(data.get(position));
                        selectPosition = position;
                    } else {
                        selectPosition = -1;
                    }

                    if (onCheckBoxSelect != null) {
                        onCheckBoxSelect.onChecked();
                    }
                    if (type == 1) {
                        Intent intent = new Intent("action_other_fragment_cancle_select");
                        mContext.sendBroadcast(intent);
                    } else if (type == 2) {
                        Intent intent = new Intent("action_gift_fragment_cancle_select");
                        mContext.sendBroadcast(intent);
                    }

                    // Rebinding all rows makes every checkbox follow its isChecked flag and
                    // refreshes the position each click listener captured.
                    notifyDataSetChanged();
                }
            });


        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /*清除已经选择的数据*/
    public void clearSelectData() {
        selectList.clear();
        // Skips the unmark when nothing is selected or the list is empty.
        if (selectPosition >= 0) {
            if (data.size() > 0) {
                data.get(selectPosition).setIsChecked(false);
            }
        }
        selectPosition = -1;

        notifyDataSetChanged();
    }


    /*返回当前选择的数据*/
    public ArrayList<BooksInfo> getSelectShoppingData() {
        Log.i("abcd", "返回lelsectList 长度为" + selectList.size());
        // Returns the live list rather than a copy, so a later click or clear changes what the
        // caller holds.
        return selectList;
    }

    /*checkbox选中监听接口*/
    public interface onCheckBoxSelect {
        /**
         * Called after every checkbox click, once the selection fields are updated and before any
         * broadcast is sent.
         */
        public void onChecked();
    }

    public void setOnCheckBoxSelect(onCheckBoxSelect onCheckBoxSelect) {
        this.onCheckBoxSelect = onCheckBoxSelect;
    }


    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty book list still shows the footer row.
        return data.size() + 1;
    }

    //定义 ItemViewHolder
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView Price;

        TextView bookNameTv;
        TextView bookname;
        public CheckBox checkBox;


        ImageView bookImgIv;
        View itemView;


        /**
         * Looks up only the price, name and checkbox views that onBindViewHolder fills.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            Price = (TextView) itemView.findViewById(R.id.Price);
            bookname = (TextView) itemView.findViewById(R.id.name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

        }
    }


    //定义 FooterViewHolder
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View convertView) {
            super(convertView);
            mTvLoadText = (TextView) convertView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) convertView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) convertView.findViewById(R.id.loadLayout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; with 3 books, positions 0 to 2 are books and 3
        // is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /*添加顶部数据*/
    public void AddHeaderItem(List<BooksInfo> items) {
        // This replaces all data instead of prepending. The new rows come unchecked, so the
        // selection is dropped with the old rows.
        data.clear();
        data.addAll(0, items);
        selectList.clear();
        selectPosition = -1;
        notifyDataSetChanged();
    }

    /*添加底部数据*/
    public void AddFooterItem(List<BooksInfo> items) {
        // Appending keeps the existing positions, so selectPosition and selectList stay valid.
        data.addAll(data.size(), items);
        notifyDataSetChanged();
    }

    //更改上拉状态
    public void changeMoreStatus(int status) {
        // A full notify makes the footer row rebind with the new state.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }


}
