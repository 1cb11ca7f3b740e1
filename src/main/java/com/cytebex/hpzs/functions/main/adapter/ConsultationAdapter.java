/*
 * List adapter that shows one consultation row per list item and leaves all data binding to a
 * listener supplied by the owning screen. getView reuses a recycled row when the ListView passes
 * one, reading its view holder back from the tag; otherwise it inflates item_consultation and
 * caches the title, content, answer and image-grid views. In both cases it then calls the
 * listener's setData with that holder and the position.
 */
package com.cytebex.hpzs.functions.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.widget.NoScrollGridView;

import java.util.List;

public class ConsultationAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied, so any change to it must be followed by notifyDataSetChanged.
     */
    private List mList;
    private LayoutInflater mInflater;
    private DetailViewHolderListener mListener;

    public ConsultationAdapter(Context mContext, List mList, DetailViewHolderListener mListener) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_consultation, null);

            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);//标题
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);//内容
            holder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);//回复
            holder.gridView = (NoScrollGridView) view.findViewById(R.id.gridview);//附件图片

            view.setTag(holder);
        } else {
            view = convertView;
            // Assumes every recycled row came from this adapter, so its tag is always a
            // ViewHolder.
            holder = (ViewHolder) view.getTag();
        }
        // Runs for fresh and recycled rows alike, so setData must overwrite every view, or a
        // reused row keeps an earlier item's content.
        mListener.setData(holder, position);
        return view;
    }

    public class ViewHolder {
        public TextView tv_title;
        public TextView tv_content;
        public TextView tv_answer;
        public NoScrollGridView gridView;
    }

    public interface DetailViewHolderListener {
        void setData(ViewHolder holder, int position);
    }
}
