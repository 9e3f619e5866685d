/*
 * Binds e-book rows plus one trailing load-more footer into a RecyclerView. Callers replace the
 * list with AddHeaderItem, append with AddFooterItem, and set or hide the footer text with
 * changeMoreStatus. Every change calls notifyDataSetChanged, so all rows rebind. getItemViewType
 * marks the last position as the footer, and in a GridLayoutManager the span lookup makes that
 * footer fill a whole row. Tapping a book row passes its BookInfo to the listener set by
 * setClickToRead.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * E-book grid with one load-more footer always after the books, so there are mDatas.size() + 1
 * rows. Tapping a book hands it to the GoReadBookListener.
 */
public class BookItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    /**
     * Starts at PULLUP_LOAD_MORE, so the footer shows its prompt until a caller changes the
     * status.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    Context mContext;
    LayoutInflater mInflater;
    /**
     * Holds only the books; the footer is not stored here, so every position below mDatas.size()
     * is a book.
     */
    List<BookInfo> mDatas;
    GoReadBookListener goReadBookListener;

    public interface GoReadBookListener {
        void goRead(BookInfo bookInfo);
    }

    public BookItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    public void setClickToRead(GoReadBookListener listener) {
        goReadBookListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // In a grid the footer takes the whole row.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with 3 spans and 4 books, positions 0 to 3 take one cell each
                    // and the footer at position 4 takes all 3.
                    return getItemViewType(position) == TYPE_FOOTER ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(mInflater.inflate(R.layout.layout_book_item, parent, false));
        }
        return new FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Only item holders reach here, and their positions are below mDatas.size() because
            // the footer comes last.
            final BookInfo bookInfo = mDatas.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bookNameTv.setText(bookInfo.getBookName());
            itemViewHolder.bookAuthorTv.setText(bookInfo.getAutoName());
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, a tap does nothing.
                    if (goReadBookListener != null) {
                        goReadBookListener.goRead(bookInfo);
                    }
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
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 0 books getItemCount is 1 and position 0 is the footer; with 5 books the footer is
        // position 5.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    /** Replaces the books. */
    public void AddHeaderItem(List<BookInfo> items) {
        // Clears first so a new first page never mixes with older results.
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /** Appends a further page. */
    public void AddFooterItem(List<BookInfo> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /** Footer state: 0 pull up for more, 1 loading, 2 hidden. */
    public void changeMoreStatus(int status) {
        // A value other than 0, 1 or 2 matches no case in onBindViewHolder, so the footer keeps
        // whatever it last showed.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView bookNameTv;
        TextView bookAuthorTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            bookNameTv = (TextView) itemView.findViewById(R.id.bookNameTv);
            bookAuthorTv = (TextView) itemView.findViewById(R.id.bookAuthorTv);
        }
    }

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
}
