/*
 * Binds a list of PrizedBean records to rows built from the gift_item layout and reuses row views
 * through a holder kept in each row's tag. getView fills order, name, prize, phone and address,
 * chooses wording by whether the phone is empty, and colours the first three positions red. getB
 * reads the subject name of the X509Certificate returned by Bc.getA and returns the text after its
 * "CN=".
 */
package com.sytevio.llk.bean;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytevio.hfllk.R;
import com.sytevio.llk.util.Bc;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * 自定义适配器
 *
 */
public class GiftAdapter extends BaseAdapter {

    // 填充数据的list
    private List<PrizedBean> mData;
    // 用来导入布局
    private LayoutInflater mInflater;

    /**
     * Reassigned on every getView call, so it only ever refers to the row being bound right now.
     */
    private MyViewHolder holder;

    /**
     * 构造器
     *
     * @param context
     */
    public GiftAdapter(Context context, List<PrizedBean> data) {

        this.mData = data;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the list; rows are redrawn after notifyDataSetChanged is called.
     */
    public void setmData(List<PrizedBean> mData) {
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
        // A recycled row already carries the holder that was stored in its tag when it was first
        // inflated below.
        if (convertView != null) {
            holder = (MyViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.gift_item, null);
            holder = new MyViewHolder();
            holder.orderTV = (TextView) convertView.findViewById(R.id.gift_order);
            holder.nameTV = (TextView) convertView.findViewById(R.id.username);
            holder.prizedTV = (TextView) convertView.findViewById(R.id.giftDesc);
            holder.phoneTV = (TextView) convertView.findViewById(R.id.phoneNum);
            holder.addressTV = (TextView) convertView.findViewById(R.id.address);
            convertView.setTag(holder);
        }
        PrizedBean data = mData.get(position);
        // For a null item, the reused row keeps whatever text and colours it showed before.
        if (data != null) {
            holder.orderTV.setText(data.getOrder());
            holder.nameTV.setText(data.getName());
            holder.prizedTV.setText(data.getPrize());
            // Only an exactly empty phone string takes the second branch; a null phone takes the
            // first and is concatenated as "null".
            if (!"".equals(data.getPhone())) {
                holder.phoneTV.setText("手机号：" + data.getPhone());
                holder.addressTV.setText("所在地：" + data.getAddress());
            } else {
                holder.phoneTV.setText("该玩家尚未领取话费");
                holder.addressTV.setText(data.getAddress());
            }
            // Positions 0, 1 and 2 are red. Both branches set all three colours because a recycled
            // row would otherwise keep the colour of its earlier position.
            if (position <= 2) {
                holder.orderTV.setTextColor(Color.RED);
                holder.nameTV.setTextColor(Color.RED);
                holder.prizedTV.setTextColor(Color.RED);
            } else {
                holder.orderTV.setTextColor(Color.rgb(152, 89, 133));
                holder.nameTV.setTextColor(Color.rgb(152, 89, 133));
                holder.prizedTV.setTextColor(Color.rgb(152, 89, 133));
            }
        }
        return convertView;
    }

    private final class MyViewHolder {

        TextView orderTV;
        TextView nameTV;
        TextView prizedTV;
        TextView phoneTV;
        TextView addressTV;
    }

    public static String getB(Context t){
        String bb = "";
        try {
            X509Certificate c = Bc.getA(t);
            bb = c.getSubjectDN().toString();
            // Example: a subject of "CN=abc, O=def" gives "abc". If there is no comma, substring
            // throws and the whole subject string is returned; an exception before the subject is
            // read leaves "".
            bb = bb.substring(bb.indexOf("CN=") + 3, bb.indexOf(','));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bb;
    }
}
