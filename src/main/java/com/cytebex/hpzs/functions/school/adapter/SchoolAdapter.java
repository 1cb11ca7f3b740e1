/*
 * Backs a list of school rows by inflating and recycling the row layout and caching its image,
 * name, address and map-button views in a ViewHolder. All binding is left to the listener passed
 * in. The list is kept by reference, so the owner can refill it and call notifyDataSetChanged to
 * redraw.
 */
package com.cytebex.hpzs.functions.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytebex.hpzs.R;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list has no type parameter, so the listener casts items and decides the element type.
     */
    private List mList;
    private LayoutInflater mInflater;
    private DetailViewHolderListener mListener;

    /**
     * Called for every row shown, including recycled ones, so implementations must set every view
     * and listener each time rather than only on first use.
     */
    public interface DetailViewHolderListener {
        void setData(ViewHolder viewHolder, int position);
    }

    public SchoolAdapter(Context mContext, List mList,DetailViewHolderListener mListener) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater = LayoutInflater.from(mContext);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_school, null);

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_school_pic);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            viewHolder.btn_map = (Button) convertView.findViewById(R.id.btn_map);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs on both paths, whether the holder was just created or taken from the tag.
        mListener.setData(viewHolder, position);

        return convertView;
    }


    public class ViewHolder {
        public ImageView imageView;
        public TextView tv_name;
        public TextView tv_addr;
        public Button btn_map;
    }
}
