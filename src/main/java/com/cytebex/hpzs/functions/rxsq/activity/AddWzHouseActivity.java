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
import android.widget.LinearLayout;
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
 * Desc: 租房（house_type 2）与自建房（house_type 3）信息录入
 */
public class AddWzHouseActivity extends HousePhotoActivity implements View.OnClickListener {

    /**
     * 照片分组：租房合同/房屋证明、居住证、营业执照、社保证明、其他，后四项只用于租房
     */
    private static final int GROUP_ATTACHMENT = 0;
    private static final int GROUP_RESIDENCE = 1;
    private static final int GROUP_COMPANY = 2;
    private static final int GROUP_INSURANCE = 3;
    private static final int GROUP_OTHER = 4;
    private static final int[] GRID_IDS = {R.id.gridview_attachment, R.id.gridview_residence,
            R.id.gridview_company, R.id.gridview_insurance, R.id.gridview_other};
    private static final int[] ADD_IDS = {R.id.tv_add_attachment, R.id.tv_add_residence,
            R.id.tv_add_company, R.id.tv_add_insurance, R.id.tv_add_other};

    private FlowView mFlowView;
    private EditText mEdtName;
    private EditText mEdtAddr;
    private TextView mTxtAttachment;
    private LinearLayout mLayoutRent;
    private EditText mEdtJzzh;
    private EditText mEdtYyzz;
    private Button mBtnPrev;
    private Button mBtnNext;

    private List<ArrayList<String>> mLists = new ArrayList<>();
    private List<ImageAdapter> mAdapters = new ArrayList<>();
    private List<String> mLabels = new ArrayList<>();

    private PlanInfo planInfo;
    private PersonInfo stuInfo;
    private PersonInfo parentInfo;
    private PersonInfo grandInfo;
    private int type;
    private String houseType;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_add_wz_house, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("入学申请");

        mFlowView = (FlowView) findViewById(R.id.flowView);
        mEdtName = (EditText) findViewById(R.id.edt_name);
        mEdtAddr = (EditText) findViewById(R.id.edt_addr);
        mTxtAttachment = (TextView) findViewById(R.id.tv_attachment);
        mLayoutRent = (LinearLayout) findViewById(R.id.layout_rent);
        mEdtJzzh = (EditText) findViewById(R.id.edt_jzzh);
        mEdtYyzz = (EditText) findViewById(R.id.edt_yyzz);

        mBtnPrev = (Button) findViewById(R.id.btn_prev);
        mBtnPrev.setOnClickListener(this);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);

        for (int i = 0; i < GRID_IDS.length; i++) {
            ArrayList<String> list = new ArrayList<>();
            ImageAdapter adapter = new ImageAdapter(this, list);
            mLists.add(list);
            mAdapters.add(adapter);
            initGridView((NoScrollGridView) findViewById(GRID_IDS[i]), list, adapter);
            findViewById(ADD_IDS[i]).setOnClickListener(this);
        }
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
                Intent it = new Intent(AddWzHouseActivity.this, PicViewerActivity.class);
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
                new MaterialDialog.Builder(AddWzHouseActivity.this)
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

        if (isRent()) {
            mTxtAttachment.setText("租房合同");
            mLayoutRent.setVisibility(View.VISIBLE);
        } else {
            mTxtAttachment.setText("房屋证明（宅基地证、建房审批等）");
            mLayoutRent.setVisibility(View.GONE);
        }

        mLabels.add("学生信息");
        mLabels.add("家长信息");
        mLabels.add("房产信息");
        mFlowView.setLabels(mLabels);
    }

    /**
     * 租房为"2"，自建房为"3"
     */
    private boolean isRent() {
        return "2".equals(houseType);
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
            case R.id.tv_add_attachment:
                takePhoto(GROUP_ATTACHMENT);
                break;
            case R.id.tv_add_residence:
                takePhoto(GROUP_RESIDENCE);
                break;
            case R.id.tv_add_company:
                takePhoto(GROUP_COMPANY);
                break;
            case R.id.tv_add_insurance:
                takePhoto(GROUP_INSURANCE);
                break;
            case R.id.tv_add_other:
                takePhoto(GROUP_OTHER);
                break;
            default:
                break;
        }
    }

    private void takePhoto(int group) {
        if (mLists.get(group).size() >= 4) {
            ToastUtil.showShort(AddWzHouseActivity.this, "最多上传四张照片");
            return;
        }
        requestPhoto(group);
    }

    private void nextClick() {
        if (TextUtils.isEmpty(mEdtName.getText().toString())) {
            ToastUtil.showShort(AddWzHouseActivity.this, "请输入姓名");
            return;
        } else if (TextUtils.isEmpty(mEdtAddr.getText().toString().trim())) {
            ToastUtil.showShort(AddWzHouseActivity.this, "请输入房屋地址");
            return;
        } else if (mLists.get(GROUP_ATTACHMENT).size() == 0) {
            ToastUtil.showShort(AddWzHouseActivity.this, isRent() ? "请拍照上传租房合同" : "请拍照上传房屋证明");
            return;
        }
        if (isRent()) {
            if (TextUtils.isEmpty(mEdtJzzh.getText().toString().trim())) {
                ToastUtil.showShort(AddWzHouseActivity.this, "请输入居住证号");
                return;
            } else if (mLists.get(GROUP_RESIDENCE).size() == 0) {
                ToastUtil.showShort(AddWzHouseActivity.this, "请拍照上传居住证");
                return;
            }
        }

        mBtnNext.setEnabled(false);
        getHash();
    }

    private void getHash() {
        Map<String, String> maps = new HashMap<>();
        maps.put("token", App.getToken());
        maps.put("time", MyTimeUtils.getTimestamp());
        maps.put("page_hash", MD5Utils.encrypt("http://server.example/api/House/xsave"));

        HttpBaseUtil.postRequest(AddWzHouseActivity.this, "http://server.example/api/Hash/getHash", maps, true, new HttpBaseUtil.NetCallBackListener() {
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
        maps.put("attachment", joinPath(mLists.get(GROUP_ATTACHMENT)));
        if (isRent()) {
            maps.put("residence_code", StringUtils.replaceMsg(mEdtJzzh.getText().toString().trim()));
            maps.put("company_code", StringUtils.replaceMsg(mEdtYyzz.getText().toString().trim()));
            maps.put("residence_pic_url", joinPath(mLists.get(GROUP_RESIDENCE)));
            maps.put("company_pic_url", joinPath(mLists.get(GROUP_COMPANY)));
            maps.put("insurance_pic_url", joinPath(mLists.get(GROUP_INSURANCE)));
            maps.put("other_pic_url", joinPath(mLists.get(GROUP_OTHER)));
        }

        HttpBaseUtil.postRequest(AddWzHouseActivity.this, "http://server.example/api/House/xsave", maps, true, new HttpBaseUtil.NetCallBackListener() {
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
                            it.setClass(AddWzHouseActivity.this, ChooseSchoolActivity.class);
                        } else {
                            it.setClass(AddWzHouseActivity.this, ConfirmSubmitActivity.class);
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
                        ToastUtil.showShort(AddWzHouseActivity.this, "信息保存失败，请重新点击下一步");
                    }
                } else if (responseInfo != null) {
                    ToastUtil.showShort(AddWzHouseActivity.this, responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String t) {
                mBtnNext.setEnabled(true);
                ToastUtil.showShort(AddWzHouseActivity.this, t);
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
        mLists.get(group).add(path);
        mAdapters.get(group).notifyDataSetChanged();
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
