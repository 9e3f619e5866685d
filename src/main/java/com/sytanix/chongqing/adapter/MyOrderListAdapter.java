/*
 * Backs a ListView of books in which each row has a check box, and keeps the chosen books in
 * selectList. A tap on a box toggles that row's book in selectList by book name and then calls the
 * registered onCheckBoxSelect listener. changeOrderListAdapter swaps in new data and a mode, and
 * in select-all mode fills selectList with every book before redrawing. getSelectShoppingData
 * hands out the selection list itself, and clearSelectData empties it without redrawing.
 */
package com.sytanix.chongqing.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.BookInfo;

import java.util.ArrayList;

/**
 * 好书荐读 listView adapter
 * */

public class MyOrderListAdapter extends BaseAdapter {

	/**
	 * Mode values for changeOrderListAdapter; only DATA_TYPE_SELECT_ALL changes behavior in this
	 * adapter.
	 */
	public static int DATA_TYPE_COURSE=1;  //当前是课程列表
	public static int  DATA_TYPE_SHOPPING=2;  //当前是购物车列表
	public static int DATA_TYPE_SHOPPING_EDIT=3; //当前购物车列表可进行编辑
	public static int DATA_TYPE_SELECT_ALL=4;  //当前购物车全选模式

	private  int type=0;


	private OrderHolder holder;
	private Context context;

	//存放数据源
	private ArrayList<BookInfo> data;

	//存放选中数据源
	private ArrayList<BookInfo> selectList=new ArrayList<>();


	public onCheckBoxSelect onCheckBoxSelect;

	public MyOrderListAdapter(ArrayList<BookInfo> data,int type,Context context) {
		
		this.type=type;
		this.context=context;
	}

	public MyOrderListAdapter(ArrayList<BookInfo> data, Context context) {
		this.data=data;
		this.context=context;
	}
	

	public void changeOrderListAdapter(ArrayList<BookInfo> data,int type){
		
		this.data=data;
		this.type=type;

		// selectList is cleared and then refilled with every book, so it ends up holding exactly
		// the new data with no duplicates; other modes keep the old selection. Example: three
		// books in select-all mode give a selection of three.
		if (type==DATA_TYPE_SELECT_ALL){

			selectList.clear();
			for (BookInfo bookInfo: this.data){
				selectList.add(bookInfo);
			}
		}
		
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@TargetApi(21)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row inflates its views once and stores the holder as the view's tag; recycled
		// views get the holder back from that tag.
		if(convertView==null){

			holder=new OrderHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.giftbook_item,null);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.checkbox);
			holder.item_ReceiveStudent=(TextView) convertView.findViewById(R.id.item_ReceiveStudent);

			holder.item_tv=(TextView) convertView.findViewById(R.id.item_tv);

			convertView.setTag(holder);

		}else{
			holder=(OrderHolder) convertView.getTag();
		}

		// A reused view shows this row's book, and its box follows selectList.
		holder.item_ReceiveStudent.setText(data.get(position).getBookName());
		holder.item_tv.setText(data.get(position).getAutoName());
		holder.checkBox.setChecked(selectList.contains(data.get(position)));

		// Set on every bind so the listener toggles this row's position, not the one the recycled
		// view showed before.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeSelectData(position);

				if (onCheckBoxSelect!=null){

					onCheckBoxSelect.onChecked();


				}

			}
		});


		return convertView;
	}

	public void  changeSelectData(int position){

		Log.i("abcd","selectList 长度为"+selectList.size());
		if ( selectList!=null && data!=null && data.size()>0){



			BookInfo bookSequence=null;
			// Matching is by book name, not by object: the loop keeps the last selected entry
			// whose name equals the tapped book's name. That one entry is removed if found, and
			// the tapped book is added otherwise. Example: with A and B selected, tapping B leaves
			// A, and tapping C gives A, B and C.
			for (BookInfo item:selectList){


				if (item.getBookName().equals(data.get(position).getBookName())){

					bookSequence=item;
					Log.i("abcd","包含此元素，remove "+item.getBookName()+" 当前长度为"+selectList.size());

				}
			}

			if (bookSequence!=null){

				selectList.remove(bookSequence);



			}else {
				selectList.add(data.get(position));
				Log.i("abcd","不包含此元素，addd"+data.get(position).getBookName()+" 当前长度为"+selectList.size());

			}






		}



	}

	 /**
	  * Returns the live list, so changes made by the caller alter the adapter's selection.
	  */
	 public ArrayList<BookInfo> getSelectShoppingData(){
		Log.i("abcd","返回delelsectList 长度为"+selectList.size());
		return  selectList;
	}

	 public void clearSelectData(){
		// Does not redraw; the boxes update on the next getView.
		selectList.clear();
	}


	public  void setOnCheckBoxSelect(onCheckBoxSelect onCheckBoxSelect){

		this.onCheckBoxSelect=onCheckBoxSelect;
	}



	public interface onCheckBoxSelect{

		public  void onChecked();

	}


	
	class OrderHolder{

		TextView  item_ReceiveStudent;
		TextView  item_tv;
		public  CheckBox  checkBox;
	}

}
