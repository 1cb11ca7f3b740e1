/*
 * Shows the signed-in user's children, fetched from the server in one request, as a list of rows
 * with name, ID card number and a round name badge. When opened with the "fromType" extra "导入",
 * tapping a row hands that PersonInfo back to the caller as the activity result. initView builds
 * an empty list and binds the adapter to it. initData then starts the fetch, whose callback fills
 * that same list and refreshes the adapter. The adapter calls setData to bind each row from the
 * list.
 */
package com.cytebex.hpzs.functions.my.activity;

import android.app.Activity;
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
import com.cytebex.hpzs.base.bean.ListInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.my.adapter.StuInfoAdapter;
import com.cytebex.hpzs.functions.rxsq.bean.PersonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StuListActivity extends ToolbarActivity implements StuInfoAdapter.DetailViewHolderListener, AdapterView.OnItemClickListener {
    private ListView mListView;
    /**
     * Raw list shared with the adapter and with setData; after loading it holds PersonInfo
     * objects, so both casts to PersonInfo depend on that.
     */
    private List mList;
    private StuInfoAdapter mAdpter;
    private Gson gson;
    private ImageView mImgNodata;
    /**
     * Read once in initView; only the value "导入" makes rows selectable.
     */
    private String fromType;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_stu_list, null);
    }

    @Override
    public void initView() {
        fromType = getIntent().getStringExtra("fromType");
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("学生信息");
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mList = new ArrayList();
        // The adapter keeps this same list instance, so the later addAll plus notifyDataSetChanged
        // shows rows without creating a new adapter.
        mAdpter = new StuInfoAdapter(this, mList, this);
        mListView.setAdapter(mAdpter);
        mImgNodata = (ImageView) findViewById(R.id.img_nodata);
    }

    @Override
    public void initData() {
        // gson must exist before getChildList runs, because the response callback parses with it.
        gson = new Gson();
        getChildList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("导入".equals(fromType)) {
            PersonInfo info = (PersonInfo) mList.get(position);
            Intent intent = new Intent();
            // The object travels through the Intent, so PersonInfo has to be Serializable or
            // Parcelable for this putExtra overload to apply.
            intent.putExtra("stuInfo", info);
            setResult(Activity.RESULT_OK, intent);
            finishCurrentActivity();
        }
    }

    private void getChildList() {
        Map<String, String> map = new HashMap<>();
        map.put("token", App.getToken());
        map.put("time", MyTimeUtils.getTimestamp());
        // A single large page is requested and no further pages are fetched, so at most the first
        // 1000 children appear.
        map.put("pagesize", "1000");
        HttpBaseUtil.postRequest(this, "http://school.example/api/Child/getList", map, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<ListInfo<PersonInfo>> responseInfo = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<ListInfo<PersonInfo>>>() {
                }.getType());
                // Code 1 is success; an empty or missing list, or any other code, shows the
                // no-data image, and a non-null error response also toasts its message.
                if (responseInfo != null && responseInfo.getCode() == 1) {
                    List<PersonInfo> list = responseInfo.getData().getData();
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                        mImgNodata.setVisibility(View.GONE);

                    } else {
                        mImgNodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    mImgNodata.setVisibility(View.VISIBLE);
                    if (responseInfo != null) {
                        ToastUtil.showShort(StuListActivity.this, responseInfo.getMsg());
                    }
                }
                // Runs on every parsed-response path so the list view matches mList whether rows
                // were added or not.
                mAdpter.notifyDataSetChanged();

            }

            @Override
            public void responseFaild(String result) {
                // A network failure only toasts; the no-data image keeps its current visibility.
                ToastUtil.showShort(StuListActivity.this, result);
            }
        });
    }


    @Override
    public void setData(StuInfoAdapter.ViewHolder holder, int position) {
        PersonInfo info = (PersonInfo) mList.get(position);
        holder.tv_cardId.setText(info.getIdcard());
        holder.tv_name.setText(info.getName());
        // The right-side image is hidden on every row, and the round badge is drawn from the
        // child's name text.
        holder.rightImage.setVisibility(View.GONE);
        holder.imageView.setText4CircleImage(info.getName());
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
