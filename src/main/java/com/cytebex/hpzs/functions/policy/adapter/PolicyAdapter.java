/*
 * List adapter for policy entries: each row, inflated from item_policy, has one title text view
 * cached in a holder on the view tag. The ListView's recycled rows are reused with that holder,
 * and the owning screen fills each row's title through the listener's setData.
 */
package com.cytebex.hpzs.functions.policy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytebex.hpzs.R;

import java.util.List;

public class PolicyAdapter extends BaseAdapter {

    private Context mContext;
    private List mList;
    private LayoutInflater mInflater;
    private DetailViewHolderListener mListener;

    public PolicyAdapter(Context mContext, List mList, DetailViewHolderListener mListener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mContext);
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list simply yields no rows.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they carry no meaning beyond the current list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_policy, null);

            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);//标题

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        mListener.setData(holder, position);
        return view;
    }

    /**
     * An inner class, so each holder also keeps a reference to its adapter.
     */
    public class ViewHolder {
        public TextView tv_name;
    }

    public interface DetailViewHolderListener {
        void setData(ViewHolder holder, int position);
    }
}
