package com.cytebex.hpzs.functions.rxsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.PicViewerActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MD5Utils;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.StringUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.widget.FlowView;
import com.cytebex.hpzs.base.widget.NoScrollGridView;
import com.cytebex.hpzs.functions.rxsq.adapter.ImageAdapter;
import com.cytebex.hpzs.functions.rxsq.bean.HouseInfo;
import com.cytebex.hpzs.functions.rxsq.bean.PersonInfo;
import com.cytebex.hpzs.functions.rxsq.bean.PlanInfo;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 置换房（拆迁房、还建房）信息录入
 */
public class AddHouseZhfActivity extends HousePhotoActivity implements View.OnClickListener {

    /**
     * 置换（安置）协议
     */
    private static final int GROUP_REPLACEMENT = 0;
    /**
     * 拆迁协议
     */
    private static final int GROUP_DEMOLITION = 1;

    private FlowView mFlowView;
    private EditText mEdtName;
    private EditText mEdtAddr;
    private TextView mBtnReplacement;
    private TextView mBtnDemolition;
    private NoScrollGridView mGridReplacement;
    private NoScrollGridView mGridDemolition;
    private Button mBtnPrev;
    private Button mBtnNext;

    private ArrayList<String> mReplacementList;
    private ArrayList<String> mDemolitionList;
    private ImageAdapter mReplacementAdapter;
    private ImageAdapter mDemolitionAdapter;
    private List<String> mLabels = new ArrayList<>();

    private PlanInfo planInfo;
    private PersonInfo stuInfo;
    private PersonInfo parentInfo;
    private PersonInfo grandInfo;
    private int type;
    private String houseType;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_add_house_zhf, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("入学申请");

        mFlowView = (FlowView) findViewById(R.id.flowView);
        mEdtName = (EditText) findViewById(R.id.edt_name);
        mEdtAddr = (EditText) findViewById(R.id.edt_addr);

        mBtnReplacement = (TextView) findViewById(R.id.tv_add_replacement);
        mBtnReplacement.setOnClickListener(this);
        mBtnDemolition = (TextView) findViewById(R.id.tv_add_demolition);
        mBtnDemolition.setOnClickListener(this);

        mBtnPrev = (Button) findViewById(R.id.btn_prev);
        mBtnPrev.setOnClickListener(this);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);

        mReplacementList = new ArrayList<>();
        mReplacementAdapter = new ImageAdapter(this, mReplacementList);
        mGridReplacement = (NoScrollGridView) findViewById(R.id.gridview_replacement);
        initGridView(mGridReplacement, mReplacementList, mReplacementAdapter);

        mDemolitionList = new ArrayList<>();
        mDemolitionAdapter = new ImageAdapter(this, mDemolitionList);
        mGridDemolition = (NoScrollGridView) findViewById(R.id.gridview_demolition);
        initGridView(mGridDemolition, mDemolitionList, mDemolitionAdapter);
    }

    /**
     * 点击查看大图，长按删除
     */
    private void initGridView(NoScrollGridView gridView, final ArrayList<String> list, final ImageAdapter adapter) {
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> imgList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    imgList.add("http://server.example" + list.get(i));
                }
                Intent it = new Intent(AddHouseZhfActivity.this, PicViewerActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("list", imgList);
                data.putInt("index", position);
                data.putString("name", "图片查看");
                it.putExtras(data);
                startActivity(it);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new MaterialDialog.Builder(AddHouseZhfActivity.this)
                        .content("确定删除？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .positiveColor(getResources().getColor(R.color.Blue))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                list.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
                return true;
            }
        });
    }

    @Override
    public void initData() {
        planInfo = (PlanInfo) getIntent().getSerializableExtra("planInfo");
        stuInfo = (PersonInfo) getIntent().getSerializableExtra("stuInfo");
        parentInfo = (PersonInfo) getIntent().getSerializableExtra("parentInfo");
        type = getIntent().getIntExtra("type", -1);
        houseType = getIntent().getStringExtra("house_type");

        if (type == 1) {
            grandInfo = (PersonInfo) getIntent().getSerializableExtra("sdttInfo");
            mEdtName.setText(grandInfo.getName());
        } else {
            mEdtName.setText(parentInfo.getName());
        }
        mEdtName.setFocusable(false);

        mLabels.add("学生信息");
        mLabels.add("家长信息");
        mLabels.add("房产信息");
        mFlowView.setLabels(mLabels);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev:
                finishCurrentActivity();
                break;
            case R.id.btn_next:
                nextClick();
                break;
            case R.id.tv_add_replacement:
                takePhoto(GROUP_REPLACEMENT);
                break;
            case R.id.tv_add_demolition:
                takePhoto(GROUP_DEMOLITION);
                break;
            default:
                break;
        }
    }

    private void takePhoto(int group) {
        List<String> list = group == GROUP_REPLACEMENT ? mReplacementList : mDemolitionList;
        if (list.size() >= 4) {
            ToastUtil.showShort(AddHouseZhfActivity.this, "最多上传四张照片");
            return;
        }
        requestPhoto(group);
    }

    private void nextClick() {
        if (TextUtils.isEmpty(mEdtName.getText().toString())) {
            ToastUtil.showShort(AddHouseZhfActivity.this, "请输入姓名");
            return;
        } else if (TextUtils.isEmpty(mEdtAddr.getText().toString().trim())) {
            ToastUtil.showShort(AddHouseZhfActivity.this, "请输入房产地址");
            return;
        } else if (mReplacementList.size() == 0) {
            ToastUtil.showShort(AddHouseZhfActivity.this, "请拍照上传置换（安置）协议");
            return;
        } else if (mDemolitionList.size() == 0) {
            ToastUtil.showShort(AddHouseZhfActivity.this, "请拍照上传拆迁协议");
            return;
        }

        mBtnNext.setEnabled(false);
        getHash();
    }

    private void getHash() {
        Map<String, String> maps = new HashMap<>();
        maps.put("token", App.getToken());
        maps.put("time", MyTimeUtils.getTimestamp());
        maps.put("page_hash", MD5Utils.encrypt("http://server.example/api/House/xsave"));

        HttpBaseUtil.postRequest(AddHouseZhfActivity.this, "http://server.example/api/Hash/getHash", maps, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object t) {
                ResponseInfo<String> responseInfo = gson.fromJson(t.toString(), new TypeToken<ResponseInfo<String>>() {
                }.getType());

                if (responseInfo == null || responseInfo.getCode() != 1) {
                    mBtnNext.setEnabled(true);
                    if (responseInfo != null) {
                        ToastUtils.showShort(responseInfo.getMsg());
                    }
                    return;
                }
                saveData(responseInfo.getData());
            }

            @Override
            public void responseFaild(String t) {
                mBtnNext.setEnabled(true);
                ToastUtils.showShort(t);
            }
        });
    }

    private void saveData(String hash) {
        Map<String, String> maps = new HashMap<>();
        maps.put("time", MyTimeUtils.getTimestamp());
        maps.put("token", App.getToken());
        maps.put("hash", hash);
        if (type == 1) {
            maps.put("family_id", "" + grandInfo.getId());
        } else {
            maps.put("family_id", "" + parentInfo.getId());
        }
        maps.put("house_type", houseType);
        maps.put("address", StringUtils.replaceMsg(mEdtAddr.getText().toString().trim()));
        maps.put("attachment_replacement", joinPath(mReplacementList));
        maps.put("attachment_demolition", joinPath(mDemolitionList));

        HttpBaseUtil.postRequest(AddHouseZhfActivity.this, "http://server.example/api/House/xsave", maps, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object t) {
                mBtnNext.setEnabled(true);

                ResponseInfo<HouseInfo> responseInfo = gson.fromJson(t.toString(), new TypeToken<ResponseInfo<HouseInfo>>() {
                }.getType());

                if (responseInfo != null && responseInfo.getCode() == 1) {
                    HouseInfo houseInfo = responseInfo.getData();
                    if (houseInfo != null) {
                        int school_attr = SPUtils.getInstance().getInt("school_attr");
                        Intent it = new Intent();
                        if (2 == school_attr) {
                            it.setClass(AddHouseZhfActivity.this, ChooseSchoolActivity.class);
                        } else {
                            it.setClass(AddHouseZhfActivity.this, ConfirmSubmitActivity.class);
                        }

                        it.putExtra("planInfo", planInfo);
                        it.putExtra("stuInfo", stuInfo);
                        it.putExtra("type", type);
                        it.putExtra("parentInfo", parentInfo);
                        it.putExtra("houseInfo", houseInfo);
                        if (type == 1) {
                            it.putExtra("is_single_family", getIntent().getStringExtra("is_single_family"));
                            it.putExtra("other_name", getIntent().getStringExtra("other_name"));
                            it.putExtra("other_membercard", getIntent().getStringExtra("other_membercard"));
                            it.putExtra("sdttInfo", grandInfo);
                        }
                        startActivity(it);
                    } else {
                        ToastUtil.showShort(AddHouseZhfActivity.this, "信息保存失败，请重新点击下一步");
                    }
                } else if (responseInfo != null) {
                    ToastUtil.showShort(AddHouseZhfActivity.this, responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String t) {
                mBtnNext.setEnabled(true);
                ToastUtil.showShort(AddHouseZhfActivity.this, t);
            }
        });
    }

    /**
     * 图片路径以“|”分隔
     */
    private String joinPath(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append("|");
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    @Override
    protected void onPhotoUploaded(int group, String path) {
        if (group == GROUP_REPLACEMENT) {
            mReplacementList.add(path);
            mReplacementAdapter.notifyDataSetChanged();
        } else {
            mDemolitionList.add(path);
            mDemolitionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
