/*
 * House step of the enrollment flow for a replacement house: the user enters a name and house
 * address and photographs two kinds of agreement, each shown in its own image grid. Each group's
 * paths live in an ArrayList shared with its ImageAdapter, so onPhotoUploaded appends the path and
 * calls notifyDataSetChanged. takePhoto caps each group at four images before calling the
 * inherited requestPhoto. nextClick checks the inputs in order, disables Next and calls the
 * inherited getHash, while putHouseFields adds both path lists, joined with "|", to a map supplied
 * by the base class.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.widget.FlowView;
import com.cytebex.hpzs.base.widget.NoScrollGridView;
import com.cytebex.hpzs.functions.rxsq.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Desc: 置换房（拆迁房、还建房）信息录入
 */
public class AddHouseZhfActivity extends HouseSaveActivity implements View.OnClickListener {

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

    /**
     * Shared with its adapter, so it must be changed in place and never reassigned, or the grid
     * stops showing it.
     */
    private ArrayList<String> mReplacementList;
    private ArrayList<String> mDemolitionList;
    private ImageAdapter mReplacementAdapter;
    private ImageAdapter mDemolitionAdapter;
    private List<String> mLabels = new ArrayList<>();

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

    @Override
    public void initData() {
        initExtras(mEdtName);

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
        // The limit is per group, so up to four replacement and four demolition photos are allowed
        // together. Example: with 4 paths already in a list, the next tap shows the toast and no
        // photo is requested.
        if (list.size() >= 4) {
            ToastUtil.showShort(AddHouseZhfActivity.this, "最多上传四张照片");
            return;
        }
        requestPhoto(group);
    }

    private void nextClick() {
        // Unlike the address, the name is not trimmed before the check, so input of only spaces
        // passes.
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

        // Disabled before the request so repeated taps cannot start it twice; nothing in this
        // class enables it again.
        mBtnNext.setEnabled(false);
        getHash(mBtnNext, mEdtAddr);
    }

    @Override
    protected void putHouseFields(Map<String, String> maps) {
        // Example: paths a and b become "a|b". An empty list would give an empty string, but
        // nextClick has already required at least one path in each group.
        maps.put("attachment_replacement", TextUtils.join("|", mReplacementList));
        maps.put("attachment_demolition", TextUtils.join("|", mDemolitionList));
    }

    @Override
    protected void onPhotoUploaded(int group, String path) {
        // Any group other than GROUP_REPLACEMENT goes to the demolition list; the four-photo cap
        // is checked only before a photo is requested, not here.
        if (group == GROUP_REPLACEMENT) {
            mReplacementList.add(path);
            mReplacementAdapter.notifyDataSetChanged();
        } else {
            mDemolitionList.add(path);
            mDemolitionAdapter.notifyDataSetChanged();
        }
    }
}
