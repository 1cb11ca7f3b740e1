/*
 * ListView adapter over a raw list that inflates item_area rows. Each row's CircleTextImage icon,
 * name text and small ImageView are cached in a ViewHolder. The DetailViewHolderListener binds
 * every position, so the caller decides what the items are and how each view looks, including
 * whether the small image shows.
 */
package com.cytebex.hpzs.functions.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import circletextimage.viviant.com.circletextimagelib.view.CircleTextImage;

import com.cytebex.hpzs.R;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is held by reference, and notifyDataSetChanged must follow any change to it.
     */
    private List mList;
    private LayoutInflater mInflater;
    private DetailViewHolderListener mListener;

    public AreaAdapter(Context mContext, List mList, DetailViewHolderListener mListener) {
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
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the layout params on the XML root of item_area are not
            // applied.
            view = mInflater.inflate(R.layout.item_area, null);

            holder.img_area = (CircleTextImage) view.findViewById(R.id.img_area);//区县圆形图标
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);//区县名称
            holder.img_red = (ImageView) view.findViewById(R.id.img_red);//未读红点

            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled row reuses the holder kept in its tag, so no views are looked up again.
            holder = (ViewHolder) view.getTag();
        }
        // Runs for new and recycled rows alike, so the listener must set every view each time.
        // Otherwise a reused row can show the previous position's state.
        mListener.setData(holder, position);
        return view;
    }

    /**
     * Non-static inner class, so each holder keeps its adapter reachable.
     */
    public class ViewHolder {
        public CircleTextImage img_area;
        public TextView tv_name;
        public ImageView img_red;
    }

    public interface DetailViewHolderListener {
        void setData(ViewHolder holder, int position);
    }
}
