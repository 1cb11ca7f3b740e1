/*
 * Wraps a plain ListView of strings in a full-width PopupWindow. The caller shows the popup with
 * PopupWindow's own methods and decides what a click on each row means.
 */
package com.cytebex.hpzs.base.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 筛选弹窗：一个列出筛选条件的 ListView，点击某一项回调 setOnItemSelectedListener 设置的监听。
 */
public class CommonFilterPop extends PopupWindow {

    private ListView mListView;

    public CommonFilterPop(Activity activity, List<String> items) {
        super(activity);
        mListView = new ListView(activity);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));

        setContentView(mListView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Being focusable and touchable outside, with a non-null background, lets a touch outside
        // the popup or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * The listener gets the row position, which indexes the items list passed to the constructor.
     * The popup does not dismiss itself when a row is clicked.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }
}
