/*
 * Lists the current user's applications and opens the detail screen for the one tapped. initData
 * posts a request carrying the token, and the success callback keeps only entries whose is_void is
 * 0 in the shared list. The adapter calls setData for each row, which shows the name with the ID
 * card number, the school type or region with the plan name, and the apply time. A no-data image
 * shows when the server reports failure or when no non-void entries remain.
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
import com.cytebex.hpzs.functions.main.adapter.ApplyAdapter;
import com.cytebex.hpzs.functions.main.bean.ApplyInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyListActivity extends ToolbarActivity implements ApplyAdapter.DetailViewHolderListener,AdapterView.OnItemClickListener {

    /**
     * Holds only the non-void ApplyInfo entries, so adapter positions and onItemClick positions
     * index the same filtered list.
     */
    private List mList;
    private ListView mListView;
    private ApplyAdapter mAdpter;
    private Gson gson;
    private ImageView mImgNodata;

    @Override
    public View setRootView() {

        return LayoutInflater.from(ApplyListActivity.this).inflate(R.layout.activity_apply_list, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("进度查询");
        mListView = (ListView) findViewById(R.id.listView);
        // The activity itself receives row taps in onItemClick.
        mListView.setOnItemClickListener(this);
        mList = new ArrayList();
        mAdpter = new ApplyAdapter(ApplyListActivity.this, mList, ApplyListActivity.this);
        mListView.setAdapter(mAdpter);
        mListView.setDividerHeight(0);
        mImgNodata = (ImageView) findViewById(R.id.img_nodata);

    }

    @Override
    public void initData() {
        gson = new Gson();
        getApplyList();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because only ApplyInfo objects are ever added to mList.
        ApplyInfo info = (ApplyInfo) mList.get(position);
        Intent intent = new Intent(this, ApplyDetailActivity.class);
        intent.putExtra("ApplyInfo", info);
        startActivity(intent);
    }

    private void getApplyList() {
        Map map = new HashMap();
        map.put("time", MyTimeUtils.getTimestamp());
        map.put("token", App.getToken());
        HttpBaseUtil.postRequest(this, "https://z.admission.example/api/Apply/getList", map, true,
                new HttpBaseUtil.NetCallBackListener() {
                    @Override
                    public void responseSuccess(Object response) {
                        ResponseInfo<List<ApplyInfo>> responseInfo = gson.fromJson(response.toString(), new TypeToken<ResponseInfo<List<ApplyInfo>>>() {
                        }.getType());

                        // A null parse or any code other than 1 shows the no-data image, and also
                        // shows the server message when a body exists.
                        if (responseInfo == null || responseInfo.getCode() != 1) {
                            mImgNodata.setVisibility(View.VISIBLE);
                            if (responseInfo != null) {
                                ToastUtil.showShort(ApplyListActivity.this, responseInfo.getMsg());
                            }
                            return;
                        }

                        List<ApplyInfo> array_result = responseInfo.getData();
                        if (array_result == null || array_result.size() <= 0) {
                            mImgNodata.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < array_result.size(); i++) {
                                ApplyInfo applyInfo = array_result.get(i);
                                // Voided entries are skipped; for example, three returned entries
                                // with one marked is_void 1 leave two rows.
                                if (applyInfo.getIs_void() == 0) {
                                    mList.add(applyInfo);
                                }
                            }
                            mAdpter.notifyDataSetChanged();
                            // Visibility is decided on the filtered list, so a response containing
                            // only voided entries still shows the no-data image.
                            mImgNodata.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }


                    @Override
                    public void responseFaild(String errorMsg) {
                        // Transport failure only shows a toast; the no-data image keeps whatever
                        // state it had.
                        ToastUtil.showShort(ApplyListActivity.this, errorMsg);
                    }
                });
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }

    @Override
    public void setData(ApplyAdapter.ViewHolder viewHolder, int position) {
        ApplyInfo info = (ApplyInfo) mList.get(position);
        viewHolder.tv_name.setText(info.getName() + " " + info.getIdcard());
        // A school_attr of 2 shows a fixed label in place of the region name; every other value
        // shows adcode_name.
        if (info.getSchool_attr() == 2) {
            viewHolder.tv_status.setText("民办 " + info.getPlan_name());
        } else {
            viewHolder.tv_status.setText(info.getAdcode_name() + " " + info.getPlan_name());
        }
        // apply_time is in seconds; getDateToString scales it to milliseconds.
        viewHolder.tv_time.setText(getDateToString(info.getApply_time()));
    }

    /**
     * Same seconds-to-text conversion as the detail screen, formatted in the default time zone.
     */
    public String getDateToString(long time) {
        Date d = new Date(time * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

}
