/*
 * Shows a read-only preview of a submitted application. The ApplyInfo from the intent supplies an
 * id, which is posted with the token and a timestamp to fetch details. The reply is parsed as
 * ResponseInfo<ApplyShow>, and showData fills the text views from it. The submit button and remark
 * are hidden, so the screen only displays data. showData writes from the network callback into
 * views found in initView, so those views must already be bound when the reply arrives.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.functions.main.bean.Ancestor;
import com.cytebex.hpzs.functions.main.bean.ApplyInfo;
import com.cytebex.hpzs.functions.main.bean.ApplyShow;

import java.util.HashMap;
import java.util.Map;

public class SubmitInfoActivity extends ToolbarActivity {

    private ApplyInfo info;
    private TextView mTxtType, mTxtTitle,mTxtName, mTxtStuName, mTxtStuCode, mTxtPlanType, mTxtFatherName, mTxtFatherName1;
    private TextView mTxtMotherName, mTxtMotherName1, mTxtGradName, mTxtGradName1, mTxtHasHouse, mTxtFqgsr, mTxtFcwz;
    private TextView mTxtFclx, mTxtRemark;
    private LinearLayout mLayoutOther, mLayoutGrad;
    private Gson gson;
    private Button mBtnsubmit;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_confirm_submit, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("信息预览");
        mTxtType = (TextView) findViewById(R.id.tv_type);
        mTxtTitle = (TextView) findViewById(R.id.tv_title_region);
        mTxtName = (TextView) findViewById(R.id.tv_region);
        mTxtStuName = (TextView) findViewById(R.id.tv_name);
        mTxtStuCode = (TextView) findViewById(R.id.tv_code);
        mTxtPlanType = (TextView) findViewById(R.id.tv_sturxlx);
        mTxtFatherName = (TextView) findViewById(R.id.tv_fathername);
        mTxtFatherName1 = (TextView) findViewById(R.id.tv_fathername1);
        mTxtMotherName = (TextView) findViewById(R.id.tv_mothername);
        mTxtMotherName1 = (TextView) findViewById(R.id.tv_mothername1);
        mLayoutGrad = (LinearLayout) findViewById(R.id.layout_grad);
        mLayoutOther = (LinearLayout) findViewById(R.id.layout_other);
        mTxtGradName = (TextView) findViewById(R.id.tv_gradname);
        mTxtGradName1 = (TextView) findViewById(R.id.tv_gradname1);
        mTxtHasHouse = (TextView) findViewById(R.id.tv_hashouse);
        mTxtFqgsr = (TextView) findViewById(R.id.tv_fqgsr);
        mTxtFcwz = (TextView) findViewById(R.id.tv_fcwz);
        mTxtFclx = (TextView) findViewById(R.id.tv_fclx);
        mBtnsubmit = (Button) findViewById(R.id.btn_submit);
        // The submit button and the remark row are hidden so nothing can be submitted or edited
        // from this screen.
        mBtnsubmit.setVisibility(View.GONE);
        mTxtRemark= (TextView) findViewById(R.id.tv_remark);
        mTxtRemark.setVisibility(View.GONE);

    }

    @Override
    public void initData() {
        gson = new Gson();
        // This ApplyInfo is the only source of the id that getDetail sends.
        info = (ApplyInfo) getIntent().getSerializableExtra("ApplyInfo");
        getDetail();
    }

    /**
     * 获取报名详情
     */
    private void getDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", App.getToken());
        params.put("time", MyTimeUtils.getTimestamp());
        // Appending "" turns the id into its string form for the parameter map.
        params.put("apply_id", info.getId() + "");
        HttpBaseUtil.postRequestWithoutDialog("http://school.example/api/Apply/getInfo", params, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object object) {
                // The response's toString must be JSON. The TypeToken keeps the generic type, so
                // data is deserialized as ApplyShow rather than as a plain map.
                ResponseInfo<ApplyShow> result = gson.fromJson(object.toString(),
                        new TypeToken<ResponseInfo<ApplyShow>>() {
                        }.getType());
                // A code of 1 means success. Any other code toasts the server message and leaves
                // the views at their layout defaults.
                if (result.getCode() == 1) {
                    ApplyShow info = result.getData();
                    showData(info);
                } else {
                    //失败弹出错误信息
                    ToastUtils.showShort(result.getMsg());
                }
            }

            @Override
            public void responseFaild(String msg) {
                //请求失败弹出错误信息
                ToastUtils.showShort(msg);
            }
        });
    }

    private void showData(ApplyShow info) {
        // school_attr 2 selects the school-name labels; every other value, including 0, selects
        // the area labels and shows adcode_name.
        if (info.getSchool_attr() == 2) {
            mTxtType.setText("民办");
            mTxtTitle.setText("学校名称");
            mTxtName.setText(info.getApply_school_name());
        } else {
            mTxtType.setText("公办");
            mTxtTitle.setText("就读区域");
            mTxtName.setText(info.getAdcode_name());
        }

        mTxtStuName.setText(info.getChild_name());
        mTxtStuCode.setText(info.getChild_idcard());
        mTxtPlanType.setText(info.getPlan_name());
        mTxtFatherName.setText(info.getFamily_name());
        mTxtFatherName1.setText(info.getFamily_idcard());
        mTxtFqgsr.setText(info.getFamily_name());
        mTxtFcwz.setText(info.getHouse_address());

        // ancestor is only dereferenced inside the family_relation > 2 branch.
        Ancestor ancestor = info.getAncestor();
        // Above 2, each extra section is shown only when its own key field is non-empty:
        // mLayoutOther depends on mother_name and mLayoutGrad on father_idcard. For example,
        // relation 3 with an empty mother_name hides mLayoutOther but can still show mLayoutGrad.
        if (info.getFamily_relation() > 2) {
            if (!TextUtils.isEmpty(ancestor.getMother_name())) {
                mLayoutOther.setVisibility(View.VISIBLE);
                mTxtMotherName.setText(ancestor.getMother_name());
                mTxtMotherName1.setText(ancestor.getMother_idcard());
            } else {
                mLayoutOther.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(ancestor.getFather_idcard())) {
                mLayoutGrad.setVisibility(View.VISIBLE);
                mTxtGradName.setText(ancestor.getFather_name());
                mTxtGradName1.setText(ancestor.getFather_idcard());
            } else {
                mLayoutGrad.setVisibility(View.GONE);
            }

            // In this branch the has-house label is fixed. house_type 1, 3, 4 and 5 get the
            // three-generation type labels; 2 or any other value leaves mTxtFclx unchanged.
            mTxtHasHouse.setText("有房");
            if (1 == info.getHouse_type()) {
                mTxtFclx.setText("三代同堂 产权房");
            } else if (3 == info.getHouse_type()) {
                mTxtFclx.setText("三代同堂 自建房");
            } else if (4 == info.getHouse_type()) {
                mTxtFclx.setText("三代同堂 置换房");
            } else if (5 == info.getHouse_type()) {
                mTxtFclx.setText("三代同堂 公租房");
            }
        } else {
            // At relation 2 or below, both ancestor sections are hidden. house_type 2 is the only
            // value that gives the no-house label.
            mLayoutOther.setVisibility(View.GONE);
            mLayoutGrad.setVisibility(View.GONE);
            if (2 == info.getHouse_type()) {
                mTxtHasHouse.setText("无房");
            } else {
                mTxtHasHouse.setText("有房");
            }
            // Types 1 to 5 each map to one label; any other value leaves mTxtFclx as it was.
            if (1 == info.getHouse_type()) {
                mTxtFclx.setText("产权房");
            } else if (2 == info.getHouse_type()) {
                mTxtFclx.setText("租房");
            } else if (3 == info.getHouse_type()) {
                mTxtFclx.setText("自建房");
            } else if (4 == info.getHouse_type()) {
                mTxtFclx.setText("置换房");
            } else if (5 == info.getHouse_type()) {
                mTxtFclx.setText("公租房");
            }
        }
    }

    @Override
    public void onNavigationIconClicked(View v) {
        // The back icon closes the preview without any further request.
        finishCurrentActivity();
    }
}
