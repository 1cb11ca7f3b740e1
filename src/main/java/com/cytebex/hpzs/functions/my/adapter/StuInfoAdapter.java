/*
 * Backs a list of student rows by inflating item_stuinfo for each position and delegating all
 * content to a callback. On a fresh row getView looks up the CircleTextImage head, the name and
 * card TextViews and a right-side ImageView once, keeps them in a ViewHolder set as the view tag,
 * and reads them back from the tag when a row is recycled. Each call then passes the holder and
 * position to the DetailViewHolderListener from the constructor. Count and items come from the
 * list the caller owns, which must be followed by notifyDataSetChanged when changed.
 */
package com.cytebex.hpzs.functions.my.adapter;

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

public class StuInfoAdapter extends BaseAdapter {

    private Context mContext;
    private List mList;
    private LayoutInflater mInflater;
    private DetailViewHolderListener mListener;

    public StuInfoAdapter(Context mContext, List mList, DetailViewHolderListener mListener) {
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
        // Position is returned as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        View view ;
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_stuinfo, null);

            holder.imageView = (CircleTextImage) view.findViewById(R.id.img_head);//头像
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);//姓名
            holder.tv_cardId = (TextView) view.findViewById(R.id.tv_cardid);//证件号
            // The right image is only looked up here; whether it shows or what it shows is left to
            // the listener.
            holder.rightImage = (ImageView) view.findViewById(R.id.img_right);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Called on every bind, recycled or not, so the listener must reset the image and both
        // texts each time to avoid stale content from another position.
        mListener.setData(holder, position);
        return view;
    }

    public class ViewHolder {
        public CircleTextImage imageView;
        public ImageView rightImage;
        public TextView tv_name,tv_cardId;
    }

    public interface DetailViewHolderListener {
        void setData(ViewHolder holder, int position);
    }
}
