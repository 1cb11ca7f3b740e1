/*
 * Shows the user's messages with their creation times and opens the tapped one in
 * NewsinfoActivity. initView binds a shared list to a NewsAdapter. initData creates the Gson
 * parser and requests the messages. The success callback replaces the list contents, toggles the
 * no-data image and refreshes the adapter. For each row the adapter calls setData, which shows the
 * message text and turns the creation time, held as seconds, into a formatted date with
 * getDateToString.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.main.adapter.NewsAdapter;
import com.cytebex.hpzs.functions.main.bean.NewsInfo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListActivity extends ToolbarActivity implements NewsAdapter.DetailViewHolderListener {
    /**
     * Shared with the adapter by reference and filled only with NewsInfo objects, which the click
     * handler and setData cast back.
     */
    private List mList;
    private NewsAdapter mAdapter;
    private ListView mListView;
    private Gson gson;
    private ImageView mImgNodata;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_news, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("消息");

        mListView = (ListView) findViewById(R.id.listView);
        mImgNodata = (ImageView) this.findViewById(R.id.img_nodata);

        mList = new ArrayList();
        mAdapter = new NewsAdapter(NewsListActivity.this, mList, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsListActivity.this, NewsinfoActivity.class);
                // The whole clicked NewsInfo is passed under the key newsInfo, so the detail
                // screen does not fetch it again.
                intent.putExtra("newsInfo", (NewsInfo) mList.get(position));
                startActivity(intent);
            }
        });

    }

    @Override
    public void initData() {
        gson = new Gson();
        getNewsList();


    }

    private void getNewsList() {
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("time", MyTimeUtils.getTimestamp());
        requestMap.put("token", App.getToken());
        // No page size is sent, unlike the other list requests, so the server decides how many
        // messages come back.
        HttpBaseUtil.postRequest(NewsListActivity.this, "http://z.admissions.example/api/Message/getList", requestMap, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object resultData) {
                // Here the data field is a plain list, not the ListInfo wrapper used by the other
                // list requests, so the TypeToken names List<NewsInfo> directly.
                Type jsonType = new TypeToken<ResponseInfo<List<NewsInfo>>>() {
                }.getType();
                ResponseInfo<List<NewsInfo>> info = gson.fromJson(resultData.toString(), jsonType);
                // The list is cleared before the result code is checked, so a reload replaces the
                // rows, and an error response also leaves the list empty.
                mList.clear();
                if (info.getCode() == 1) {
                    List<NewsInfo> dataList = info.getData();
                    if (dataList != null && dataList.size() > 0) {
                        mList.addAll(dataList);
                        mImgNodata.setVisibility(View.GONE);
                    } else {
                        mImgNodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    mImgNodata.setVisibility(View.VISIBLE);
                    ToastUtil.showShort(NewsListActivity.this, info.getMsg());
                }
                // Called after every success branch, so the cleared or refilled list always
                // matches what is shown.
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void responseFaild(String resultData) {
                ToastUtil.showShort(NewsListActivity.this, resultData);
            }
        });
    }

    @Override
    public void setData(NewsAdapter.ViewHolder holder, int position) {
        NewsInfo info = (NewsInfo) mList.get(position);
        holder.tv_name.setText(info.getApply_message());
        // create_time must be a string of whole seconds; a non-numeric value makes parseLong throw
        // NumberFormatException while the row is being bound.
        long timestamp = Long.parseLong(info.getCreate_time());
        holder.tv_time.setText(getDateToString(timestamp,"yyyy-MM-dd HH:mm:ss"));

    }

    /**
     * Seconds are multiplied by 1000 because Date takes milliseconds; for example, 60 becomes
     * 60000, one minute after the epoch. A new SimpleDateFormat is built on each call and uses the
     * device's default time zone and locale.
     */
    public String getDateToString(long seconds, String pattern) {
        Date date = new Date(seconds*1000);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }



    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
