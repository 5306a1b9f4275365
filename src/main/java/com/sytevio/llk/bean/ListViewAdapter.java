/*
 * Binds ListBean entries to rows of the listview_item layout and reuses row views through a holder
 * kept in each row's tag. getView shows the order number, name and score. For orders 1 to 3 it
 * shows one of three drawables, and for any other order it removes the image from the layout.
 */
package com.sytevio.llk.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.hfllk.R;

import java.util.List;

/**
 * 自定义适配器
 * 
 */
public class ListViewAdapter extends BaseAdapter {

	// 填充数据的list
	private List<ListBean> mData;
	// 用来导入布局
	private LayoutInflater mInflater;

	/**
	 * Points at the holder of the row currently being bound and is replaced on each getView call.
	 */
	private MyViewHolder holder;

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public ListViewAdapter(Context context, List<ListBean> data) {

		this.mData = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only swaps the list; notifyDataSetChanged must follow for the rows to change.
	 */
	public void setmData(List<ListBean> mData) {
		this.mData = mData;
	}

	/**
	 * 返回View的数目
	 */
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows skip inflating and view lookups; their holder comes from the tag set when
		// they were created below.
		if (convertView != null) {
			holder = (MyViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.listview_item, null);
			holder = new MyViewHolder();
			holder.orderTV = (TextView) convertView.findViewById(R.id.listview_order);
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.listview_text_item1);
			holder.scoreTV = (TextView) convertView
					.findViewById(R.id.listview_text_item2);
			holder.imageView = (ImageView) convertView.findViewById(R.id.listview_imageview_item);
			convertView.setTag(holder);
		}
		ListBean data = mData.get(position);
		// A null entry leaves the recycled row showing its previous content.
		if (data != null) {
			int order = data.getOrder();
			// Appending "" turns the int into text; passing the int straight to setText would make
			// Android read it as a string resource ID.
			holder.orderTV.setText(order + "");
			holder.nameTV.setText(data.getName());
			holder.scoreTV.setText(data.getScore());
			// Chosen by the entry's own order value, not its list position; every branch sets
			// visibility because a recycled row may have had its image shown or removed before.
			if (order == 1) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setBackgroundResource(R.drawable.list_first);
			} else if (order == 2) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setBackgroundResource(R.drawable.list_second);
			} else if (order == 3) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setBackgroundResource(R.drawable.list_third);
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private final class MyViewHolder {

		TextView orderTV;
		TextView nameTV;
		TextView scoreTV;
		ImageView imageView;//排行
	}
}
