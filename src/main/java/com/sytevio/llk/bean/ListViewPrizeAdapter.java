/*
 * Binds ListPrizeBean entries to rows of the listview_prize_item layout, showing each entry's
 * order, name and content in three text views. A row is inflated only when no reusable view is
 * offered, and its holder is then kept in the view's tag for later calls.
 */
package com.sytevio.llk.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytevio.hfllk.R;

import java.util.List;

/**
 * 自定义适配器
 *
 */
public class ListViewPrizeAdapter extends BaseAdapter {

    // 填充数据的list
    private List<ListPrizeBean> mData;
    // 用来导入布局
    private LayoutInflater mInflater;

    /**
     * Holds the views of the row being bound in the current getView call and is replaced on each
     * call.
     */
    private MyViewHolder holder;

    /**
     * 构造器
     *
     * @param context
     */
    public ListViewPrizeAdapter(Context context, List<ListPrizeBean> data) {

        this.mData = data;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replacing the list does not redraw anything until notifyDataSetChanged is called.
     */
    public void setmData(List<ListPrizeBean> mData) {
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
        // The id is just the position, so it changes whenever entries move in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The tag cast assumes every reused view was created by this method, which is where the
        // holder is attached.
        if (convertView != null) {
            holder = (MyViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.listview_prize_item, null);
            holder = new MyViewHolder();
            holder.orderTV = (TextView) convertView.findViewById(R.id.listview_order);
            holder.nameTV = (TextView) convertView
                    .findViewById(R.id.listview_text_item1);
            holder.contentTV = (TextView) convertView
                    .findViewById(R.id.listview_text_item2);
            convertView.setTag(holder);
        }
        ListPrizeBean data = mData.get(position);
        // A null entry leaves the reused row with the text it showed before.
        if (data != null) {
            holder.orderTV.setText(data.getOrder());
            holder.nameTV.setText(data.getName());
            holder.contentTV.setText(data.getContent());
        }
        return convertView;
    }

    private final class MyViewHolder {

        TextView orderTV;
        TextView nameTV;
        TextView contentTV;
    }
}
