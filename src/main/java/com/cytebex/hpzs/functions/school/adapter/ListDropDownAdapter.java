/*
 * Adapts a list of strings to drop-down rows. The row at checkItemPosition gets the selected
 * colors and every other row gets the unselected ones, and setCheckItem moves the highlight and
 * redraws the list.
 */
package com.cytebex.hpzs.functions.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytebex.hpzs.R;

import java.util.List;

public class ListDropDownAdapter extends BaseAdapter {

    private Context context; // 运行上下文
    private List<String> list; // 数据集合

    public ListDropDownAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Any position is stored as given. A value of -1 turns highlighting off, and rows are then
     * left uncolored, so recycled views keep their previous colors.
     */
    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView mText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in. Its TextView is cached in
        // a holder stored as the view's tag, so reused rows skip the lookup.
        ViewHolder dropHodler = null;
        if(null==convertView){
            dropHodler = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
            dropHodler.mText = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(dropHodler);
        }else{
            dropHodler = (ViewHolder) convertView.getTag();
        }
        fillValue(position, dropHodler);
        return convertView;
    }

    /**
     * Starts at 0, so the first row is highlighted before setCheckItem is ever called.
     */
    private int checkItemPosition = 0;

    private void fillValue(final int position, ViewHolder dropHodler) {
        dropHodler.mText.setText(list.get(position));
        if (checkItemPosition != -1) {
            if (checkItemPosition == position) {
                dropHodler.mText.setTextColor(context.getResources().getColor(R.color.drop_down_selected));

                dropHodler.mText.setBackgroundResource(R.color.check_bg);
            } else {
                dropHodler.mText.setTextColor(context.getResources().getColor(R.color.drop_down_unselected));
                dropHodler.mText.setBackgroundResource(R.color.white);
            }
        }
    }
}
