/*
 * Lists the signed-in user's family members and, when opened with fromType 导入, lets the user pick
 * a parent to return to the caller. initView builds the list and its adapter over the shared
 * mList. initData fetches the members once with the app token and a timestamp, and the adapter
 * calls setData back to fill each row from the same list. Picking an accepted member puts the
 * PersonInfo into the result intent and finishes with RESULT_OK. The no-data image shows when the
 * fetch returns an empty list or a code other than 1.
 */
package com.cytebex.hpzs.functions.my.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.my.adapter.StuInfoAdapter;
import com.cytebex.hpzs.functions.rxsq.bean.PersonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 家庭成员
 */
public class FamilyActivity extends ToolbarActivity implements StuInfoAdapter.DetailViewHolderListener, AdapterView.OnItemClickListener {

    private ListView mListView;

    private StuInfoAdapter mAdpter;

    /**
     * Raw list shared by the adapter, onItemClick and setData; it only ever receives PersonInfo
     * objects from getFamilyList, which the casts on read depend on.
     */
    private List mList;

    private Gson gson;

    private ImageView mImgNodata;

    private String fromType;


    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_stu_list, null);
    }

    @Override
    public void initView() {
        // When the extra is absent this is null and onItemClick ignores taps, since only the exact
        // value 导入 enables selection.
        fromType = getIntent().getStringExtra("fromType");

        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("家庭成员");

        mListView = (ListView) findViewById(R.id.listView);
        mList = new ArrayList();
        mAdpter = new StuInfoAdapter(this, mList, this);
        mListView.setAdapter(mAdpter);
        mListView.setOnItemClickListener(this);

        mImgNodata = (ImageView) findViewById(R.id.img_nodata);
    }

    @Override
    public void initData() {
        gson = new Gson();
        getFamilyList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("导入".equals(fromType)) {
            PersonInfo parentInfo = (PersonInfo) mList.get(position);
            // Only relation values 1 and 2 are accepted; any other member triggers the toast and
            // the screen stays open.
            if (parentInfo.getRelation().equals("1") || parentInfo.getRelation().equals("2")) {
                //父母
                Intent intent = new Intent();
                intent.putExtra("parentInfo", parentInfo);
                setResult(RESULT_OK, intent);
                finishCurrentActivity();
            } else {
                ToastUtils.showShort("请选择父母信息！");
            }
        }
    }

    private void getFamilyList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", App.getToken());
        params.put("time", MyTimeUtils.getTimestamp());
        // A page size of 1000 asks for up to 1000 members in one request; no later page is ever
        // fetched.
        params.put("pagesize", "1000");
        HttpBaseUtil.postRequest(this,
                "http://enroll-portal.example/api/" + "Family" + "/getList",
                params, true, new HttpBaseUtil.NetCallBackListener() {
                    @Override
                    public void responseSuccess(Object result) {
                        ResponseInfo<ListInfo<PersonInfo>> responseInfo =
                                gson.fromJson(result.toString(),
                                        new TypeToken<ResponseInfo<ListInfo<PersonInfo>>>() {
                                        }.getType());

                        // Gson returns null for an empty body, so responseInfo is checked before
                        // its code is read, and the message toast is skipped in that case.
                        if (responseInfo != null && responseInfo.getCode() == 1) {
                            ListInfo<PersonInfo> listInfo = responseInfo.getData();
                            List<PersonInfo> list = listInfo.getData();
                            if (list != null && list.size() > 0) {
                                // Results are appended rather than replacing rows, which works
                                // because the fetch runs only once, from initData.
                                mList.addAll(list);
                                mAdpter.notifyDataSetChanged();
                                mImgNodata.setVisibility(View.GONE);
                            } else {
                                mImgNodata.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mImgNodata.setVisibility(View.VISIBLE);
                            if (responseInfo != null) {
                                ToastUtil.showShort(FamilyActivity.this, responseInfo.getMsg());
                            }
                        }
                    }

                    @Override
                    public void responseFaild(String result) {
                        // Transport failures only show a toast; the no-data image keeps whatever
                        // visibility it had before.
                        ToastUtil.showShort(FamilyActivity.this, result);
                    }
                });
    }

    @Override
    public void setData(StuInfoAdapter.ViewHolder holder, int pos) {
        // The adapter calls this for each row; the right-hand image is hidden and the circle image
        // is given the member's name.
        holder.rightImage.setVisibility(View.GONE);
        PersonInfo memberInfo = (PersonInfo) mList.get(pos);
        holder.tv_cardId.setText(memberInfo.getIdcard());
        holder.tv_name.setText(memberInfo.getName());
        holder.imageView.setText4CircleImage(memberInfo.getName());
    }


    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
