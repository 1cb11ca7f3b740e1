/*
 * Shows the signed-in user's house records in a list and either opens a detail screen or, in the
 * 导入 mode, hands a chosen record back to the caller. initView reads the mode from the intent and
 * wires the ListView to a HouseInfoAdapter that calls setData for each row. initData then fires
 * two independent POST requests, one for houses and one for family members. Their callbacks fill
 * the shared lists and toggle the no-data image. A successful result from a launched screen clears
 * the house list and fetches it again.
 */
package com.cytebex.hpzs.functions.my.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.EncryptUtil;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.login.bean.UserInfo;
import com.cytebex.hpzs.functions.my.adapter.HouseInfoAdapter;
import com.cytebex.hpzs.functions.rxsq.bean.HouseInfo;
import com.cytebex.hpzs.functions.rxsq.bean.PersonInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseListActivity extends ToolbarActivity implements HouseInfoAdapter.DetailViewHolderListener, AdapterView.OnItemClickListener {

    /**
     * HouseInfo rows backing the adapter; getHouseList only appends, so onActivityResult clears it
     * before refetching.
     */
    private List mList;
    private HouseInfoAdapter mAdpter;
    private ListView mListView;
    private Gson gson;
    private ImageView mImgNodata;
    /**
     * Family members appended by getFamilyList; mParentNames holds the names from the latest
     * non-empty response, index-aligned with that response.
     */
    private List mParentList;
    private String[] mParentNames;
    private static final int ADDHOUSE_CODE = 2000;
    /**
     * Mode flag from the intent; only the value 导入 changes behaviour (selection instead of detail
     * view, family_id filter on the request).
     */
    private String fromType;
    private String house_type;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_stu_list, null);
    }

    @Override
    public void initView() {
        fromType = getIntent().getStringExtra("fromType");

        if ("导入".equals(fromType)) {
            // house_type is only read in the 导入 mode and is the type a tapped record must match in
            // onItemClick.
            house_type = getIntent().getStringExtra("house_type");
        }
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("房产信息");
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mList = new ArrayList();
        // The activity is both the data list owner and the DetailViewHolderListener, so the
        // adapter delegates row binding back to setData.
        mAdpter = new HouseInfoAdapter(this, mList, this);
        mListView.setAdapter(mAdpter);
        mImgNodata = (ImageView) findViewById(R.id.img_nodata);

    }

    @Override
    public void initData() {
        gson = new Gson();
        mParentList = new ArrayList();

        // The two requests run independently and their callbacks can arrive in either order; they
        // touch separate lists except that the family failure path reads mList.
        getHouseList();
        getFamilyList();

    }

    @Override
    public void setData(HouseInfoAdapter.ViewHolder holder, int position) {
        HouseInfo houseInfo = (HouseInfo) mList.get(position);

        holder.tv_addr.setText("地址：" + houseInfo.getAddress());

        // Types 1 and 5 show a single code line whose label depends on code_type (1 or 2 gets the
        // certificate label, anything else the contract label); the licence line is hidden.
        if ("1".equals(houseInfo.getHouse_type()) || "5".equals(houseInfo.getHouse_type())) {
            holder.tv_houseId.setVisibility(View.VISIBLE);
            if ("1".equals(houseInfo.getCode_type()) || "2".equals(houseInfo.getCode_type())) {
                holder.tv_houseId.setText("房产证号：" + houseInfo.getCode());
            } else {
                holder.tv_houseId.setText("合同号：" + houseInfo.getCode());
            }
            holder.tv_yyzz.setVisibility(View.GONE);
        } else if ("4".equals(houseInfo.getHouse_type())) {
            holder.tv_houseId.setVisibility(View.GONE);
            holder.tv_yyzz.setVisibility(View.GONE);
        } else {
            // Every other type shows each optional line only when its field is non-empty, so a row
            // can show zero, one or two extra lines.
            if (!TextUtils.isEmpty(houseInfo.getResidence_code())) {
                holder.tv_houseId.setVisibility(View.VISIBLE);
                holder.tv_houseId.setText("居住证号：" + houseInfo.getResidence_code());
            } else {
                holder.tv_houseId.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(houseInfo.getCompany_code())) {
                holder.tv_yyzz.setVisibility(View.VISIBLE);
                holder.tv_yyzz.setText("营业执照：" + houseInfo.getCompany_code());
            } else {
                holder.tv_yyzz.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HouseInfo info = (HouseInfo) mList.get(position);
        if ("导入".equals(fromType)) {
            Log.e("ToolbarActivity", "------house_type:" + house_type + "    " + info.getHouse_type());
            // Only a record of the requested type is returned: it goes back as the houseInfo extra
            // with RESULT_OK and this screen closes.
            if (house_type.equals(info.getHouse_type())) {

                Intent intent = new Intent();
                intent.putExtra("houseInfo", info);
                setResult(RESULT_OK, intent);

                finishCurrentActivity();
            } else {
                String tipsTitle = "";
                // Maps the requested type to a name for the hint; any value other than 1 to 4,
                // including 5, falls through to the last label.
                if ("1".equals(house_type)) {
                    tipsTitle = "产权房";
                } else if ("2".equals(house_type)) {
                    tipsTitle = "租房";
                } else if ("3".equals(house_type)) {
                    tipsTitle = "自建房";
                } else if ("4".equals(house_type)) {
                    tipsTitle = "置换房";
                } else {
                    tipsTitle = "公租房";
                }
                ToastUtils.showShort("请选择" + tipsTitle + "信息");
            }
        } else {
            Intent intent = new Intent(this, HouseInfoActivity.class);
            intent.putExtra("houseInfo", info);
            startActivity(intent);
        }

    }


    /**
     * 获取房产列表
     */
    private void getHouseList() {
        UserInfo userInfo = App.getUserInfo();
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        // Zero-pads the epoch seconds to ten digits, e.g. 1700000000 stays as is while 123 becomes
        // 0000000123, so openid and token are built from a fixed-width time string.
        String time = String.format("%010d", currentTimeSeconds);
        //在本地时间戳的基础上简单加密
        final String opnId = EncryptUtil.getOpenid(time, userInfo.getPassWord(), userInfo.getUserid());
        //在opnId的基础上进一步加密等到最终的Token信息
        String token = EncryptUtil.getToken(opnId, time, userInfo.getPassWord(), userInfo.getUserid());
        //创建要提交的参数
        Map<String, String> jsonparent = new HashMap<String, String>();
        jsonparent.put("openid", opnId);
        jsonparent.put("token", token);
        // In the 导入 mode the request is scoped to the family passed by the caller.
        if ("导入".equals(fromType)) {
            jsonparent.put("family_id", getIntent().getStringExtra("family_id"));
        }

        HttpBaseUtil.postRequest(this, "https://api.enrollment.example/api/House/getList", jsonparent, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                Type type = new TypeToken<ResponseInfo<List<HouseInfo>>>() {
                }.getType();
                ResponseInfo<List<HouseInfo>> responseInfo = gson.fromJson(result.toString(), type);
                if (responseInfo != null && responseInfo.getCode() == 1) {
                    List<HouseInfo> datas = responseInfo.getData();
                    if (datas != null && datas.size() > 0) {
                        // Appends rather than replaces, which is why a refresh must clear mList
                        // first.
                        mList.addAll(datas);
                        mImgNodata.setVisibility(View.GONE);
                    } else {
                        mImgNodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    mImgNodata.setVisibility(View.VISIBLE);
                    if (responseInfo != null) {
                        ToastUtil.showShort(HouseListActivity.this, responseInfo.getMsg());
                    }
                }
                // Runs on every success path, so the list redraws whether data was added or not.
                mAdpter.notifyDataSetChanged();
            }

            @Override
            public void responseFaild(String error) {
                // A transport failure only shows the error; the list and no-data image keep their
                // current state.
                ToastUtil.showShort(HouseListActivity.this, error);
            }
        });
    }


    /**
     * 获取家庭成员列表
     */
    private void getFamilyList() {
        UserInfo userInfo = App.getUserInfo();
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        String time = String.format("%010d", currentTimeSeconds);
        //在本地时间戳的基础上简单加密
        final String opnId = EncryptUtil.getOpenid(time, userInfo.getPassWord(), userInfo.getUserid());
        //在opnId的基础上进一步加密等到最终的Token信息
        String token = EncryptUtil.getToken(opnId, time, userInfo.getPassWord(), userInfo.getUserid());
        //创建要提交的参数
        Map<String, String> jsonparent = new HashMap<String, String>();
        jsonparent.put("openid", opnId);
        jsonparent.put("token", token);
        HttpBaseUtil.postRequest(this, "https://api.enrollment.example/api/Family/getList", jsonparent, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                Type type = new TypeToken<ResponseInfo<List<PersonInfo>>>() {
                }.getType();
                ResponseInfo<List<PersonInfo>> responseInfo = gson.fromJson(result.toString(), type);
                if (responseInfo != null && responseInfo.getCode() == 1) {
                    List<PersonInfo> datas = responseInfo.getData();
                    if (datas != null && datas.size() > 0) {
                        mParentList.addAll(datas);
                        // The names array is sized to this response only, so it matches the
                        // records just added in order.
                        mParentNames = new String[datas.size()];
                        for (int i = 0; i < datas.size(); i++) {
                            PersonInfo personInfo = datas.get(i);
                            mParentNames[i] = personInfo.getName();
                        }
                    }

                } else if (responseInfo != null) {
                    ToastUtil.showShort(HouseListActivity.this, responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String error) {
                // The no-data image reflects the house list, not the family list, since only
                // houses are displayed.
                mImgNodata.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                ToastUtil.showShort(HouseListActivity.this, error);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK triggers a reload; cancelled or failed results leave the
        // list untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        mList.clear();
        // Only houses are reloaded; the family list from initData is kept.
        getHouseList();
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
