/*
 * Shows a grid of image cells from a list in which a null entry becomes the "add picture" cell and
 * every other entry is loaded with Glide from the URL built from its string form. getView reuses a
 * recycled row through the ViewHolder kept in the view's tag, then switches which of the two child
 * views is visible for that entry. toUrl turns a server path into a full address before the load.
 * The list is kept by reference, so the count and the cells follow whatever the caller has put in
 * it.
 */
package com.cytebex.hpzs.functions.rxsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.util.HttpBaseUtil;

import java.util.List;

/**
 * 图片网格：每一项一个格子。null 项是“添加图片”格子，其余项是服务器返回的图片路径（如 /xuploads/...）。
 */
public class ImageAdapter extends BaseAdapter {

    /** 服务器地址（设置了 hpzs.server 时由 HttpBaseUtil.resolveUrl 替换） */
    private static final String DEFAULT_HOST = "http://portal.example";

    private Context mContext;
    /**
     * Raw list whose entries are either null, for the add cell, or objects whose toString gives a
     * path or full URL.
     */
    private List mList;
    private LayoutInflater mInflater;

    public ImageAdapter(Context mContext, List mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mContext);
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
            view = mInflater.inflate(R.layout.item_image, null);

            holder.imageView = (ImageView) view.findViewById(R.id.img_pic);//图片
            holder.tv_add = (TextView) view.findViewById(R.id.tv_add);//添加图片

            // The holder is kept in the tag so that a recycled convertView skips findViewById on
            // later calls.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        Object item = mList.get(position);
        if (item == null) {
            // Clearing the pending Glide request matters because the view may be recycled from an
            // image cell, and a late load could otherwise fill the hidden ImageView again.
            Glide.clear(holder.imageView);
            holder.imageView.setVisibility(View.GONE);
            holder.tv_add.setVisibility(View.VISIBLE);
        } else {
            holder.tv_add.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            // Errors and missing files show the same ic_empty drawable that is shown while
            // loading, and centerCrop fills the square cell.
            Glide.with(mContext).load(toUrl(item.toString()))
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_empty)
                    .centerCrop()
                    .into(holder.imageView);
        }
        return view;
    }

    /** 服务器返回的是相对路径，补上服务器地址；已是完整地址的原样使用 */
    private String toUrl(String path) {
        // A value that already has a scheme, such as one with "://", is used as it stands.
        // "/xuploads/a.jpg" gets the host prepended directly, while "xuploads/a.jpg" gets the host
        // plus "/".
        if (path.contains("://")) {
            return path;
        }
        return HttpBaseUtil.resolveUrl(path.startsWith("/") ? DEFAULT_HOST + path : DEFAULT_HOST + "/" + path);
    }

    class ViewHolder {
        ImageView imageView;
        TextView tv_add;
    }
}
