/*
 * Shows the review progress log for one application, passed in the launching Intent under
 * "ApplyInfo". initView builds an empty list with its adapter, and initData reads the ApplyInfo
 * and posts a request for that application's progress entries. The success callback appends those
 * entries to the shared list and refreshes the adapter. The adapter then calls back into setData
 * for each row, which formats the entry's creation time and message and hides the connector line
 * on the last row. A toolbar menu item forwards the same ApplyInfo to SubmitInfoActivity for
 * preview.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.cytebex.hpzs.base.widget.CardViewItem;
import com.cytebex.hpzs.functions.main.adapter.ApplyDetailAdapter;
import com.cytebex.hpzs.functions.main.bean.ApplyInfo;
import com.cytebex.hpzs.functions.main.bean.ApplyLogInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyDetailActivity extends ToolbarActivity implements ApplyDetailAdapter.DetailViewHolderListener {

    /**
     * Card view that is hidden when the progress request fails at the network level.
     */
    private CardViewItem mCardViewItem;
    /**
     * Raw list shared with ApplyDetailAdapter; it holds ApplyLogInfo items filled by getLogList
     * and read by position in setData.
     */
    private List mList;
    private ListView mListView;
    private ApplyDetailAdapter mAdapter;
    private Gson gson;
    /**
     * Application being viewed; its id selects the log entries, and it is passed on unchanged to
     * the preview screen.
     */
    private ApplyInfo info;

    @Override
    public View setRootView() {
        return LayoutInflater.from(ApplyDetailActivity.this).inflate(R.layout.activity_apply_detail, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("审核详情");
        mCardViewItem = (CardViewItem) findViewById(R.id.cardViewItem);
        mList = new ArrayList();
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new ApplyDetailAdapter(ApplyDetailActivity.this, mList, ApplyDetailActivity.this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        gson = new Gson();
        // If the extra is absent, info is null and getLogList throws on info.getId().
        info = (ApplyInfo) getIntent().getSerializableExtra("ApplyInfo");
        getLogList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 0 is the value onOptionsItemSelected checks before starting the preview.
        MenuItem previewItem = menu.add(Menu.NONE, 0, 0, "预览");

        previewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 0) {
            Intent intent = new Intent(ApplyDetailActivity.this, SubmitInfoActivity.class);
            intent.putExtra("ApplyInfo", info);
            startActivity(intent);
        }

        // Every item is reported as handled, including ids other than 0.
        return true;
    }

    /**
     * 获取审核进度列表
     */
    private void getLogList() {
        // Form fields are a timestamp, the session token and the application id converted to a
        // string.
        Map map = new HashMap();
        map.put("time", MyTimeUtils.getTimestamp());
        map.put("token", App.getToken());
        map.put("apply_id", info.getId() + "");
        HttpBaseUtil.postRequest(this, "http://z.admission.example/api/Progress/getList", map, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object response) {
                List<ApplyLogInfo> array_result = null;
                ResponseInfo<List<ApplyLogInfo>> responseInfo = gson.fromJson(response.toString(), new TypeToken<ResponseInfo<List<ApplyLogInfo>>>() {
                }.getType());
                // A body that parses to null, or any code other than 1, ends here; the server
                // message is shown only when a body was parsed.
                if (responseInfo == null || responseInfo.getCode() != 1) {
                    if (responseInfo != null) {
                        ToastUtil.showShort(ApplyDetailActivity.this, responseInfo.getMsg());
                    }
                    return;
                }
                array_result = responseInfo.getData();

                // Entries are appended rather than replacing the list, which relies on getLogList
                // running once, from initData, on an empty list.
                if (array_result == null || array_result.size() <= 0) {
                    ToastUtil.showShort(ApplyDetailActivity.this, "暂无数据");
                } else {
                    mList.addAll(array_result);
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void responseFaild(String errorMsg) {
                // Only a transport failure hides the card; an error code from the server leaves it
                // visible.
                mCardViewItem.setVisibility(View.GONE);
                ToastUtil.showShort(ApplyDetailActivity.this, errorMsg);
            }
        });
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }

    @Override
    public void setData(ApplyDetailAdapter.ViewHolder viewHolder, int position) {
        ApplyLogInfo logInfo = (ApplyLogInfo) mList.get(position);
        // create_time arrives as a string of seconds since the epoch; a non-numeric value throws
        // NumberFormatException here.
        long dataLong = Long.parseLong(logInfo.getCreate_time());
        String dateString = getDateToString(dataLong);
        viewHolder.tv_time.setText(dateString);
        viewHolder.tv_status.setText(logInfo.getApply_message());
        // The last row hides its connector so the timeline ends cleanly. Other rows set it visible
        // explicitly because recycled views may carry the hidden state.
        if (position == mList.size() - 1) {
            viewHolder.line.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes Unix seconds and multiplies by 1000 for Date, which expects milliseconds; for example
     * 1500000000 becomes 1500000000000 ms and is formatted in the device's default time zone.
     */
    public String getDateToString(long time) {
        Date d = new Date(time * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }
}
