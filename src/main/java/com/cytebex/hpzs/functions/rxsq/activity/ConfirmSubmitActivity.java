/*
 * Collects a student's enrollment application from the Intent extras and shared preferences, shows
 * it as a read-only preview, and submits it after the user confirms twice. initData loads every
 * value and then calls showData, so the views are filled only after the fields are set. Submission
 * runs in two steps: getHash first asks the server for a hash tied to the save endpoint, and only
 * on success does saveData post the application carrying that hash. The type extra switches
 * between two layouts: type 1 adds a second household member (sdttInfo) and the other-parent
 * fields; any other value uses the parent's data. A successful save closes every activity and
 * reopens MainActivity at index 1.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ActivityManagerStack;
import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MD5Utils;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.rxsq.bean.HouseInfo;
import com.cytebex.hpzs.functions.rxsq.bean.PersonInfo;
import com.cytebex.hpzs.functions.rxsq.bean.PlanInfo;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.util.HashMap;
import java.util.Map;

public class ConfirmSubmitActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Preview fields; mTxtFqgsr shows the house owner's name, which comes from sdttInfo for type 1
     * and from parentInfo otherwise.
     */
    private TextView mTxtType, mTxtTitle, mTxtName, mTxtStuName, mTxtStuCode, mTxtPlanType, mTxtFatherName, mTxtFatherName1, mTxtMotherName, mTxtMotherName1, mTxtGradName, mTxtGradName1, mTxtHasHouse, mTxtFqgsr, mTxtFcwz, mTxtFclx;
    private LinearLayout mLayoutGrad, mLayoutOther;
    private Button mBtnsubmit;
    /**
     * Application variant from the Intent; -1 if the extra is missing. Only the value 1 selects
     * the sdttInfo and other-parent branch in showData and saveData.
     */
    private int type;
    private String is_single_family = "", other_name = "", other_membercard = "";
    private Gson gson;
    private PlanInfo planInfo;
    private PersonInfo parentInfo, sdttInfo, stuInfo;
    private HouseInfo houseInfo;
    /**
     * Read from shared preferences; 2 marks a private school (labelled 民办), and any other value is
     * treated as a public application by area.
     */
    private int school_attr;
    private String adcode = "", adcode_name = "";
    private String school_id = "";
    private String school_name = "";

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_confirm_submit, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);

        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("信息预览");

        mTxtType = findViewById(R.id.tv_type);
        mTxtTitle = findViewById(R.id.tv_title_region);
        mTxtName = findViewById(R.id.tv_region);
        mTxtStuName = findViewById(R.id.tv_name);
        mTxtStuCode = findViewById(R.id.tv_code);
        mTxtPlanType = findViewById(R.id.tv_sturxlx);
        mTxtFatherName = findViewById(R.id.tv_fathername);
        mTxtFatherName1 = findViewById(R.id.tv_fathername1);
        mTxtMotherName = findViewById(R.id.tv_mothername);
        mTxtMotherName1 = findViewById(R.id.tv_mothername1);
        mLayoutGrad = findViewById(R.id.layout_grad);
        mLayoutOther = findViewById(R.id.layout_other);
        mTxtGradName = findViewById(R.id.tv_gradname);
        mTxtGradName1 = findViewById(R.id.tv_gradname1);
        mTxtHasHouse = findViewById(R.id.tv_hashouse);
        mTxtFqgsr = findViewById(R.id.tv_fqgsr);
        mTxtFcwz = findViewById(R.id.tv_fcwz);
        mTxtFclx = findViewById(R.id.tv_fclx);
        mBtnsubmit = findViewById(R.id.btn_submit);
        mBtnsubmit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        gson = new Gson();

        // Read here, before showData and saveData run, because both branch on it.
        type = getIntent().getIntExtra("type", -1);

        school_attr = SPUtils.getInstance().getInt("school_attr");
        adcode = SPUtils.getInstance().getString("adcode");
        adcode_name = SPUtils.getInstance().getString("adcode_name");
        // School id and name are kept only for private applications; otherwise they are blanked so
        // a value left over in preferences is never shown or sent.
        if (school_attr == 2) {
            school_id = SPUtils.getInstance().getString("school_id");
            school_name = SPUtils.getInstance().getString("school_name");
        } else {
            school_id = "";
            school_name = "";
        }

        is_single_family = getIntent().getStringExtra("is_single_family");
        other_name = getIntent().getStringExtra("other_name");
        other_membercard = getIntent().getStringExtra("other_membercard");

        planInfo = (PlanInfo) getIntent().getSerializableExtra("planInfo");
        stuInfo = (PersonInfo) getIntent().getSerializableExtra("stuInfo");
        parentInfo = (PersonInfo) getIntent().getSerializableExtra("parentInfo");

        // sdttInfo is read only for type 1 and stays null otherwise. Every later use of it sits
        // inside a type == 1 branch.
        if (type == 1) {
            sdttInfo = (PersonInfo) getIntent().getSerializableExtra("sdttInfo");
        }

        houseInfo = (HouseInfo) getIntent().getSerializableExtra("houseInfo");

        // Called last so that every field above is set before the views read them.
        showData();
    }

    /**
     * Fills the preview. The header shows the school name for school_attr 2 and the area name
     * otherwise. The rest depends on type and on the house type code in houseInfo.
     */
    private void showData() {
        if (school_attr == 2) {
            mTxtType.setText("民办");
            mTxtTitle.setText("学校名称");
            mTxtName.setText(school_name);
        } else {
            mTxtType.setText("公办");
            mTxtTitle.setText("就读区域");
            mTxtName.setText(adcode_name);
        }
        mTxtStuName.setText(stuInfo.getName());
        mTxtStuCode.setText(stuInfo.getIdcard());
        mTxtPlanType.setText(planInfo.getName());
        mTxtFatherName.setText(parentInfo.getName());
        mTxtFatherName1.setText(parentInfo.getIdcard());

        if (type == 1) {
            // The other-parent row appears only when is_single_family is exactly "0". A null extra
            // or any other value hides it.
            if ("0".equals(is_single_family)) {
                mLayoutOther.setVisibility(View.VISIBLE);
                mTxtMotherName.setText(other_name);
                mTxtMotherName1.setText(other_membercard);
            } else {
                mLayoutOther.setVisibility(View.GONE);
            }
            mLayoutGrad.setVisibility(View.VISIBLE);
            mTxtGradName.setText(sdttInfo.getName());
            mTxtGradName1.setText(sdttInfo.getIdcard());

            // House type "2" means no owned house. Every other code, including an unknown one, is
            // shown as owning a house.
            if ("2".equals(houseInfo.getHouse_type())) {
                mTxtHasHouse.setText("无房");
            } else {
                mTxtHasHouse.setText("有房");
            }
            mTxtFqgsr.setText(sdttInfo.getName());
            mTxtFcwz.setText(houseInfo.getAddress());
            // For type 1 only codes 1, 3, 4 and 5 get a property-type label. Code "2" or any other
            // code leaves the label's existing text unchanged.
            if ("1".equals(houseInfo.getHouse_type())) {
                mTxtFclx.setText("三代同堂 产权房");
            } else if ("3".equals(houseInfo.getHouse_type())) {
                mTxtFclx.setText("三代同堂 自建房");
            } else if ("4".equals(houseInfo.getHouse_type())) {
                mTxtFclx.setText("三代同堂 置换房");
            } else if ("5".equals(houseInfo.getHouse_type())) {
                mTxtFclx.setText("三代同堂 公租房");
            }
        } else {
            mLayoutOther.setVisibility(View.GONE);
            mLayoutGrad.setVisibility(View.GONE);

            if ("2".equals(houseInfo.getHouse_type())) {
                mTxtHasHouse.setText("无房");
            } else {
                mTxtHasHouse.setText("有房");
            }
            mTxtFqgsr.setText(parentInfo.getName());
            mTxtFcwz.setText(houseInfo.getAddress());
            // For the non-type-1 layout, code "2" is labelled as rented; codes 1, 3, 4 and 5 get
            // the same property types without the three-generation prefix.
            if ("1".equals(houseInfo.getHouse_type())) {
                mTxtFclx.setText("产权房");
            } else if ("2".equals(houseInfo.getHouse_type())) {
                mTxtFclx.setText("租房");
            } else if ("3".equals(houseInfo.getHouse_type())) {
                mTxtFclx.setText("自建房");
            } else if ("4".equals(houseInfo.getHouse_type())) {
                mTxtFclx.setText("置换房");
            } else if ("5".equals(houseInfo.getHouse_type())) {
                mTxtFclx.setText("公租房");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Submitting needs two confirmations: this dialog's positive button opens
        // showConfirmDialog, whose positive button finally calls getHash. Cancelling either dialog
        // stops the flow without a request.
        switch (v.getId()) {
            case R.id.btn_submit:
                new MaterialDialog.Builder(this)
                        .content("您提交的信息真实无误吗？提交后将无法修改，是否确认提交？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .positiveColor(getResources().getColor(R.color.Blue))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                showConfirmDialog();
                            }
                        }).show();
                break;
        }
    }

    private void showConfirmDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("确定信息无误提交吗？").positiveText("确定").negativeText("取消").positiveColor(getResources().getColor(R.color.Blue)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getHash();
            }
        }).show();
    }

    /**
     * Asks the server for a one-time submission hash. page_hash is the MD5 of the save endpoint's
     * URL, so the hash returned is tied to that endpoint. Code 1 passes the hash to saveData. Any
     * other code only shows the server's message, and a null parse result does nothing.
     */
    private void getHash() {
        Map<String, String> map = new HashMap<>();
        map.put("token", App.getToken());
        map.put("time", MyTimeUtils.getTimestamp());
        map.put("page_hash", MD5Utils.encrypt("http://enroll.example/api/Apply/xsave"));
        HttpBaseUtil.postRequest(this, "https://enroll.example/api/Hash/getHash", map, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object msg) {
                ResponseInfo<String> responseInfo = gson.fromJson(msg.toString(), new TypeToken<ResponseInfo<String>>() {
                }.getType());
                if (responseInfo != null && responseInfo.getCode() == 1) {
                    String hash = responseInfo.getData();
                    saveData(hash);
                } else if (responseInfo != null) {
                    ToastUtils.showShort(responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String errorMsg) {
                ToastUtils.showShort(errorMsg);
            }
        });
    }

    /**
     * Posts the full application. The button is disabled before the request and re-enabled in both
     * callbacks, so it cannot be tapped again while the save is in flight.
     */
    private void saveData(String hash) {
        mBtnsubmit.setEnabled(false);

        Map<String, String> map = new HashMap<>();
        map.put("phoneType", "Android");
        map.put("time", MyTimeUtils.getTimestamp());
        map.put("token", App.getToken());
        map.put("hash", hash);
        map.put("adcode", adcode);
        map.put("plan_id", planInfo.getId() + "");
        map.put("school_type", planInfo.getSchool_type() + "");
        map.put("school_attr", school_attr + "");
        // Public applications send an empty school id; the chosen area goes in adcode instead.
        if (school_attr == 2) {
            map.put("apply_school_id", school_id);
        } else {
            map.put("apply_school_id", "");
        }
        map.put("child_id", stuInfo.getId() + "");
        // For type 1 the family id comes from sdttInfo, along with the single-family flag and the
        // other parent's name and card. Otherwise the family id comes from parentInfo and those
        // three keys are left out.
        if (type == 1) {
            map.put("family_id", sdttInfo.getId() + "");
            map.put("is_single_family", is_single_family);
            map.put("other_name", other_name);
            map.put("other_membercard", other_membercard);
        } else {
            map.put("family_id", parentInfo.getId() + "");
        }
        map.put("house_id", houseInfo.getId() + "");

        // Company, insurance and residence ids are sent only for house type "2" (no owned house).
        // Every other type sends "0" for all three.
        if ("2".equals(houseInfo.getHouse_type())) {
            map.put("company_id", houseInfo.getCompany_id());
            map.put("insurance_id", houseInfo.getInsurance_id());
            map.put("residence_id", houseInfo.getResidence_id());
        } else {
            map.put("company_id", "0");
            map.put("insurance_id", "0");
            map.put("residence_id", "0");
        }

        HttpBaseUtil.postRequest(this, "https://enroll.example/api/Apply/xsave", map, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object msg) {
                // Re-enabled before the response is parsed, so the button comes back whether the
                // server accepts or rejects the application.
                mBtnsubmit.setEnabled(true);
                ResponseInfo responseInfo = gson.fromJson(msg.toString(), new TypeToken<ResponseInfo>() {
                }.getType());
                if (responseInfo != null && responseInfo.getCode() == 1) {
                    // On success the server's message is shown in a dialog, and leaving the screen
                    // waits for its positive button.
                    new MaterialDialog.Builder(ConfirmSubmitActivity.this).content(responseInfo.getMsg()).positiveText("确定").positiveColor(getResources().getColor(R.color.Blue)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Clears the whole activity stack first, so back navigation from
                            // MainActivity cannot return to the filled-in form. Index 1 is passed
                            // to MainActivity as an extra.
                            ActivityManagerStack.getInstance().finishAllActivity();
                            Intent intent = new Intent(ConfirmSubmitActivity.this, MainActivity.class);
                            intent.putExtra("index", 1);
                            startActivity(intent);
                        }
                    }).show();
                } else if (responseInfo != null) {
                    // A non-success code keeps the user on the preview with the server's message,
                    // and the button is usable again.
                    ToastUtil.showShort(ConfirmSubmitActivity.this, responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String errorMsg) {
                mBtnsubmit.setEnabled(true);
                ToastUtil.showShort(ConfirmSubmitActivity.this, errorMsg);
            }
        });
    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
