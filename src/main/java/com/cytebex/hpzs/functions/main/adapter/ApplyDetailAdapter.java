/*
 * ListView adapter over a raw list that inflates item_apply_detail rows. Each row's time text,
 * status text and connector line are cached in a ViewHolder. The caller's DetailViewHolderListener
 * writes each position's data into the holder, so binding and item types stay with the caller.
 */
package com.cytebex.hpzs.functions.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytebex.hpzs.R;

import java.util.List;

public class ApplyDetailAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is held by reference, so a change made by the caller appears only after
     * notifyDataSetChanged.
     */
    private List mList;
    private LayoutInflater mInflater;
    private DetailViewHolderListener mListener;

    public ApplyDetailAdapter(Context mContext, List mList, DetailViewHolderListener mListener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mContext);
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params on the XML root of item_apply_detail
            // are ignored.
            view = mInflater.inflate(R.layout.item_apply_detail, null);

            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);//时间
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);//审核信息
            // Kept as a plain View, so the listener can change its visibility or size like any
            // other view.
            holder.line = view.findViewById(R.id.line);//时间轴连线

            view.setTag(holder);
        } else {
            view = convertView;
            // Reused rows get back the holder stored in their tag on first inflation.
            holder = (ViewHolder) view.getTag();
        }
        // Called for every new or reused row, so the listener must reset any field it sets on only
        // some positions.
        mListener.setData(holder, position);
        return view;
    }

    /**
     * Non-static inner class, so each holder refers back to its adapter.
     */
    public class ViewHolder {
        public TextView tv_time;
        public TextView tv_status;
        public View line;
    }

    public interface DetailViewHolderListener {
        void setData(ViewHolder holder, int position);
    }
}
