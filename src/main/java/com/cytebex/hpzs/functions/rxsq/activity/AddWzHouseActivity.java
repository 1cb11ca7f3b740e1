/*
 * Collects house details for the rented and self-built cases of the application: owner name,
 * address and up to five groups of photos, with rented housing also asking for a residence code
 * and a company code. The house type from the launching intent decides which labels appear and
 * which checks run. Each photo group has its own path list and adapter. An add button asks the
 * base class to take and upload a photo, and the uploaded path comes back through onPhotoUploaded
 * into that group's list. On next, the inputs are checked; then the base class fetches a hash and
 * calls putHouseFields to add this screen's values before saving.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.util.StringUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.widget.FlowView;
import com.cytebex.hpzs.base.widget.NoScrollGridView;
import com.cytebex.hpzs.functions.rxsq.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Desc: 租房（house_type 2）与自建房（house_type 3）信息录入
 */
public class AddWzHouseActivity extends HouseSaveActivity implements View.OnClickListener {

    /**
     * 照片分组：租房合同/房屋证明、居住证、营业执照、社保证明、其他，后四项只用于租房
     */
    private static final int GROUP_ATTACHMENT = 0;
    /**
     * Group indexes double as positions in GRID_IDS, ADD_IDS, mLists and mAdapters, so the
     * constants and the two id arrays must stay in the same order.
     */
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

    /**
     * mLists and mAdapters hold one entry per photo group at the same index. Each adapter is built
     * over that same list object, so changing the list and notifying the adapter is all that is
     * needed to refresh a grid.
     */
    private List<ArrayList<String>> mLists = new ArrayList<>();
    private List<ImageAdapter> mAdapters = new ArrayList<>();
    private List<String> mLabels = new ArrayList<>();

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

        // One list, adapter, grid and add button are wired per group, and all five groups are
        // wired whatever the house type.
        for (int i = 0; i < GRID_IDS.length; i++) {
            ArrayList<String> list = new ArrayList<>();
            ImageAdapter adapter = new ImageAdapter(this, list);
            mLists.add(list);
            mAdapters.add(adapter);
            initGridView((NoScrollGridView) findViewById(GRID_IDS[i]), list, adapter);
            findViewById(ADD_IDS[i]).setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        // initExtras must run before isRent, because it is what reads houseType from the intent.
        initExtras(mEdtName);

        // For rented housing the first group holds the rental contract and the rent section is
        // shown; otherwise the first group holds the ownership proof and that section is hidden.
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
        // Each group takes at most four photos; with four already in the list a toast is shown and
        // no camera request is made.
        if (mLists.get(group).size() >= 4) {
            ToastUtil.showShort(AddWzHouseActivity.this, "最多上传四张照片");
            return;
        }
        requestPhoto(group);
    }

    private void nextClick() {
        // Checks run in this order: name, address, first photo group, then, for rented housing,
        // the residence code and residence photo. Only the first failing check is reported. The
        // company code and the company, insurance and other photos are optional.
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

        // The button is disabled before the request chain starts so repeated taps cannot send a
        // second save; the base class re-enables it when the chain ends, whether it succeeded or
        // failed.
        mBtnNext.setEnabled(false);
        getHash(mBtnNext, mEdtAddr);
    }

    @Override
    protected void putHouseFields(Map<String, String> maps) {
        // Photo paths are joined with a vertical bar: for example, /a.jpg and /b.jpg become
        // /a.jpg|/b.jpg, and an empty group becomes an empty string. Self-built housing sends only
        // this key, and the rent-only keys are added just when isRent holds.
        maps.put("attachment", TextUtils.join("|", mLists.get(GROUP_ATTACHMENT)));
        if (isRent()) {
            maps.put("residence_code", StringUtils.replaceMsg(mEdtJzzh.getText().toString().trim()));
            maps.put("company_code", StringUtils.replaceMsg(mEdtYyzz.getText().toString().trim()));
            maps.put("residence_pic_url", TextUtils.join("|", mLists.get(GROUP_RESIDENCE)));
            maps.put("company_pic_url", TextUtils.join("|", mLists.get(GROUP_COMPANY)));
            maps.put("insurance_pic_url", TextUtils.join("|", mLists.get(GROUP_INSURANCE)));
            maps.put("other_pic_url", TextUtils.join("|", mLists.get(GROUP_OTHER)));
        }
    }

    @Override
    protected void onPhotoUploaded(int group, String path) {
        // The upload callback passes the group that was captured when the upload started, so the
        // path lands in the group whose button was tapped.
        mLists.get(group).add(path);
        mAdapters.get(group).notifyDataSetChanged();
    }
}
