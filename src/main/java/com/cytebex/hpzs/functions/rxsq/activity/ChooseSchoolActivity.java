/*
 * Fetches schools from a remote endpoint, filtered by the plan's school type and a stored
 * school_attr preference, and lists them. When a school is picked, its id, name and adcode are
 * saved in SPUtils preferences. ConfirmSubmitActivity is then opened with the extras collected by
 * earlier steps. initView creates the empty list and binds the adapter to it. initData then reads
 * planInfo and starts the request, and the callback refills that same list and notifies the
 * adapter.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ListInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.functions.rxsq.adapter.ChooseSchoolAdapter;
import com.cytebex.hpzs.functions.rxsq.bean.PlanInfo;
import com.cytebex.hpzs.functions.school.bean.SchoolInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseSchoolActivity extends ToolbarActivity implements ChooseSchoolAdapter.DetailViewHolderListener, AdapterView.OnItemClickListener {

    /**
     * Shared with the adapter by reference; the response refills it in place with clear and
     * addAll, so replacing the object would leave the adapter showing stale data.
     */
    private List<SchoolInfo> mList;
    private ListView mListView;
    private ChooseSchoolAdapter mAdpter;

    private ImageView mImgNodata;

    private PlanInfo planInfo;

    private Gson gson;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_choose_school, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("选择学校");

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mList = new ArrayList();
        mAdpter = new ChooseSchoolAdapter(this, mList, this);
        mListView.setAdapter(mAdpter);
        mImgNodata = (ImageView) findViewById(R.id.img_nodata);
    }

    @Override
    public void initData() {
        gson = new Gson();
        // Must come before getSchoolList, which reads the school type from this object.
        planInfo = (PlanInfo) getIntent().getSerializableExtra("planInfo");
        getSchoolList();
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }

    @Override
    public void setData(ChooseSchoolAdapter.ViewHolder holder, int position) {
        SchoolInfo item = mList.get(position);
        holder.tv_name.setText(item.getName());
        holder.tv_addr.setText(item.getAddress());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SchoolInfo item = mList.get(position);

        Intent intent = new Intent(this, ConfirmSubmitActivity.class);
        // The chosen school travels through preferences rather than intent extras; the id is
        // turned into a string by concatenation.
        SPUtils.getInstance().put("school_id", "" + item.getId());
        SPUtils.getInstance().put("school_name", item.getName());
        SPUtils.getInstance().put("adcode", item.getAdcode());
        intent.putExtra("planInfo", planInfo);
        intent.putExtra("stuInfo", getIntent().getSerializableExtra("stuInfo"));
        // Defaults to -1 when absent and is forwarded as is; only the value 1 adds the four extra
        // fields below.
        intent.putExtra("type", getIntent().getIntExtra("type", -1));
        intent.putExtra("parentInfo", getIntent().getSerializableExtra("parentInfo"));
        intent.putExtra("houseInfo", getIntent().getSerializableExtra("houseInfo"));
        if (getIntent().getIntExtra("type", -1) == 1) {
            intent.putExtra("sdttInfo", getIntent().getSerializableExtra("sdttInfo"));
            intent.putExtra("is_single_family", getIntent().getStringExtra("is_single_family"));
            intent.putExtra("other_name", getIntent().getStringExtra("other_name"));
            intent.putExtra("other_membercard", getIntent().getStringExtra("other_membercard"));
        }
        startActivity(intent);
    }

    /**
     * 获取学校列表
     */
    private void getSchoolList() {

        // Request parameters: the session token, a timestamp, the plan's school type and the
        // stored school_attr integer. Page 1 with page size 1000 asks for every school in a single
        // page, and no further pages are ever requested.
        Map map = new HashMap();
        map.put("token", App.getToken());
        map.put("time", MyTimeUtils.getTimestamp());
        map.put("school_type", planInfo.getSchool_type() + "");
        map.put("school_attr", SPUtils.getInstance().getInt("school_attr") + "");
        map.put("page", "1");
        map.put("pagesize", "1000");

        HttpBaseUtil.postRequestWithoutDialog("https://school.example/api/School/getList", map, new HttpBaseUtil.NetCallBackListener() {

            @Override
            public void responseSuccess(Object obj) {
                gson = new Gson();
                // An anonymous TypeToken subclass keeps the nested generic type, which Gson needs
                // to build SchoolInfo objects instead of plain maps.
                Type type = new TypeToken<ResponseInfo<ListInfo<SchoolInfo>>>() {
                }.getType();
                ResponseInfo<ListInfo<SchoolInfo>> info = gson.fromJson(obj.toString(), type);
                // Code 1 means success. Example: code 1 with an empty data list clears the list
                // and shows the no-data image. Any other code shows the image and toasts the
                // server message, but leaves the list contents untouched.
                if (info != null && info.getCode() == 1) {
                    List<SchoolInfo> schools = info.getData().getData();
                    mList.clear();
                    if (schools != null && schools.size() > 0) {
                        mList.addAll(schools);
                        mImgNodata.setVisibility(View.GONE);
                    } else {
                        mImgNodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    mImgNodata.setVisibility(View.VISIBLE);
                    if (info != null) {
                        ToastUtils.showShort(info.getMsg());
                    }
                }

                // Runs in every success-callback branch so the view always matches the list.
                mAdpter.notifyDataSetChanged();
            }

            @Override
            public void responseFaild(String message) {
                // A network failure only shows the message; the list and the no-data image stay as
                // they were.
                ToastUtils.showShort(message);
            }
        });
    }
}
