/*
 * Inflates item_home rows and caches their four child views in a ViewHolder kept as the row's tag.
 * All filling of a row is left to the DetailViewHolderListener, which gets the holder and the
 * position. The adapter keeps the list reference it was given, so changes to that list show after
 * notifyDataSetChanged.
 */
package com.cytebex.hpzs.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytebex.hpzs.R;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

    private Context mContext;
    private List mList;
    private LayoutInflater mInflater;
    private DetailViewHolderListener mListener;

    public HomeAdapter(Context mContext, List mList, DetailViewHolderListener mListener) {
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
        // The position doubles as the id, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so layout parameters on item_home's root are ignored.
            view = mInflater.inflate(R.layout.item_home, null);

            holder.imageView = (ImageView) view.findViewById(R.id.img_pic);//标题图片
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);//标题
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);//简介
            holder.img_red = (ImageView) view.findViewById(R.id.img_red);//未读红点

            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled row already carries the holder set in the branch above.
            holder = (ViewHolder) view.getTag();
        }
        // Runs for new and recycled rows alike. The listener must set every view, or a recycled
        // row keeps the previous item's content.
        mListener.setData(holder, position);
        return view;
    }

    public class ViewHolder {
        public ImageView imageView;
        public TextView tv_title;
        public TextView tv_content;
        public ImageView img_red;
    }

    public interface DetailViewHolderListener {
        void setData(ViewHolder holder, int position);
    }
}
