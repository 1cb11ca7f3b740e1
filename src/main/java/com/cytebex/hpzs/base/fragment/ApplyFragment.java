/*
 * Shows the enrolment screen with two plan cards, ysx and xsc, each with a public-school and a
 * private-school button. Whenever the fragment becomes visible, it posts the token and a timestamp
 * to fetch the plan list. It keeps the last plan of school_type 1 as ysxPlan and of type 2 as
 * xscPlan, and stores the server time. setTime then prints each plan's public and private date
 * ranges and enables a button only while the server time is inside its window; the public button
 * is exempt when the user's is_replenish flag is non-zero. An enabled button asks for
 * confirmation, then opens ZszcActivity with the chosen plan and school attribute.
 */
package com.cytebex.hpzs.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.rxsq.activity.ZszcActivity;
import com.cytebex.hpzs.functions.rxsq.bean.PlanInfo;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报名
 */
public class ApplyFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Host activity captured in onAttach so setUserVisibleHint can style the status bar; it is
     * null until the fragment is attached, and the styling call is skipped while it is null.
     */
    private Activity activity;
    private LinearLayout mLayoutYsx,mLayoutXsc;
    private Button mBtnYsxGb,mBtnYsxMb,mBtnXscGb,mBtnXscMb;
    private TextView mYsxTime,mXscTime,mYsxPrivateTime,mXscPrivateTime,mTxtTtitle,mTxtYhzx;
    private Gson gson;
    /**
     * Latest plans from the server for school_type 1 and 2. A null plan makes setTime grey out
     * both buttons of that card, and makes onClick show a toast instead of the dialog.
     */
    private PlanInfo ysxPlan,xscPlan;
    /**
     * Server time from the last successful response; setTime compares it against each plan's
     * windows instead of the device clock.
     */
    private long nowTime;

    @Override
    public int setRootViewId() {
        return R.layout.fragment_rxsq;
    }

    @Override
    protected void initView(View view) {
        mTxtTtitle = view.findViewById(R.id.tool_title);
        mLayoutYsx = view.findViewById(R.id.layout_ysx);
        mLayoutYsx.setOnClickListener(this);

        mLayoutXsc = view.findViewById(R.id.layout_xsc);
        mLayoutXsc.setOnClickListener(this);

        mBtnYsxGb = view.findViewById(R.id.btn_ysx_gb);
        mBtnYsxGb.setOnClickListener(this);
        mBtnYsxMb = view.findViewById(R.id.btn_ysx_mb);
        mBtnYsxMb.setOnClickListener(this);
        mBtnXscGb = view.findViewById(R.id.btn_xsc_gb);
        mBtnXscGb.setOnClickListener(this);
        mBtnXscMb = view.findViewById(R.id.btn_xsc_mb);
        mBtnXscMb.setOnClickListener(this);

        mYsxTime = view.findViewById(R.id.tv_ysx_time);
        mXscTime = view.findViewById(R.id.tv_xsc_time);
        mYsxPrivateTime = view.findViewById(R.id.tv_ysx_time_private);
        mXscPrivateTime = view.findViewById(R.id.tv_xsc_time_private);
        mTxtYhzx = view.findViewById(R.id.tv_yhzx);
        //设置带颜色的提示文字
        mTxtYhzx.setText(Html.fromHtml("可在<font color=\"#ff0000\">用户中心</font>录入相关信息后再填报入学申请"));
        mTxtYhzx.setVisibility(View.GONE);

        //设置状态栏高度
        int statusBarHeight = -1;
        //获取 status_bar_height资源 的ID
        int resourceId = mTxtTtitle.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for a missing resource, so the code then falls back to 20
        // pixels.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = mTxtTtitle.getResources().getDimensionPixelSize(resourceId);
        }else {
            statusBarHeight = 20;
        }
        // The cast assumes the title sits in a LinearLayout; pushing its top margin down by the
        // status bar height keeps it below the status bar area.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTxtTtitle.getLayoutParams();
        layoutParams.topMargin = mTxtTtitle.getTop()+statusBarHeight;
        mTxtTtitle.setLayoutParams(layoutParams);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs each time this fragment becomes visible, so plans and button states are refreshed
        // from the server on every show, and the status bar is switched to light text.
        if (isVisibleToUser){
            getPlan();
            if (activity != null) {
                ImmersionBar.with(activity)
                        .statusBarDarkFont(false)
                        .init();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    protected void initData() {
        // Parser used by the getPlan callback to read the response; it is created once the host
        // activity exists.
        gson = new Gson();

    }

    @Override
    public void onClick(View v) {
        // Gb buttons pass school attribute 1 and Mb buttons pass 2, matching the showDialog
        // parameter; a missing plan shows a toast instead of the dialog.
        switch (v.getId()){
            case R.id.btn_xsc_gb:
                if (xscPlan != null){
                    showDialog(xscPlan,1);
                } else {
                    ToastUtil.showShort(getContext(),"暂无招生计划");
                }
                break;
            case R.id.btn_xsc_mb:
                if (xscPlan != null){
                    showDialog(xscPlan,2);
                } else {
                    ToastUtil.showShort(getContext(),"暂无招生计划");
                }
                break;
            case R.id.btn_ysx_gb:
                if (ysxPlan != null){
                    showDialog(ysxPlan,1);
                } else {
                    ToastUtil.showShort(getContext(),"暂无招生计划");
                }
                break;
            case R.id.btn_ysx_mb:
                if (ysxPlan != null){
                    showDialog(ysxPlan,2);
                } else {
                    ToastUtil.showShort(getContext(),"暂无招生计划");
                }
                break;
        }
    }

    /**
     *
     * @param planInfo 招生计划
     * @param schoolAttr 1国办，2民办
     */
    private void showDialog(final PlanInfo planInfo, final int schoolAttr){
        // Built before the dialog and declared final so the callback can use it. The extras are
        // added and the activity started only when the user confirms; cancelling does nothing.
        final Intent intent = new Intent(getContext(), ZszcActivity.class);
        String dialogText = "系统将会对您提交的信息进行核实验证，请准确填报";
        // A private choice gets a stronger warning text than the generic verification notice.
        if (schoolAttr == 2){
            dialogText = "请慎重选报民办学校，一经录取不得更改。如果落选，再改报公办学校，将会调为最后批次录取，有参与调剂录取的风险，你确定选报民办学校吗？";
        }
        new MaterialDialog.Builder(getActivity())
                .content(dialogText)
                .positiveText("确定")
                .negativeText("取消")
                .positiveColor(getResources().getColor(R.color.Blue))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        intent.putExtra("planInfo",planInfo);
                        intent.putExtra("showCz",true);
                        intent.putExtra("schoolAttr",schoolAttr);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * 请求招生计划
     */
    private void getPlan() {
        // The request body carries the stored token and the current timestamp from MyTimeUtils.
        Map<String, Object> map = new HashMap<>();
        map.put("token", App.getToken());
        map.put("time", MyTimeUtils.getTimestamp());
        HttpBaseUtil.postRequestWithoutDialog("https://api.example/api/manage.Plan/getList", map, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object response) {
                // Parsing goes through a TypeToken so the generic List<PlanInfo> inside
                // ResponseInfo keeps its element type. Code 1 means success; any other code shows
                // the server message.
                ResponseInfo<List<PlanInfo>> responseInfo = gson.fromJson(response.toString(), new TypeToken<ResponseInfo<List<PlanInfo>>>() {
                }.getType());
                if (responseInfo.getCode() == 1) {
                    nowTime = responseInfo.getTime();
                    List<PlanInfo> planInfoList = responseInfo.getData();
                    // Clearing both plans first stops an older plan from surviving when this
                    // response lacks its type. If several plans share a type, the last one in the
                    // list wins.
                    ysxPlan = null;
                    xscPlan = null;
                    if (planInfoList != null && planInfoList.size() > 0) {
                        for (int i = 0;i < planInfoList.size();i++){
                            PlanInfo planInfo = planInfoList.get(i);
                            if (planInfo.getSchool_type() == 1){
                                ysxPlan = planInfo;
                            } else if (planInfo.getSchool_type() == 2){
                                xscPlan = planInfo;
                            }
                        }

                        setTime();
                    } else {
                        // An empty or absent list only shows a toast; setTime is not called.
                        ToastUtil.showShort(getContext(), "暂无数据");
                    }
                } else {
                    ToastUtil.showShort(getContext(), responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String msg) {
                ToastUtil.showShort(getContext(), msg);
            }
        });
    }

    private void setTime(){
        //设置时间
        if (ysxPlan != null){
            //公办时间
            long pubStartInt = Long.parseLong(ysxPlan.getPublic_start_time());
            long pubEndInt = Long.parseLong(ysxPlan.getPublic_end_time());
            String pubStartDate = getFetureDate(pubStartInt);
            String pubEndDate = getFetureDate(pubEndInt);
            mYsxTime.setText(pubStartDate + "~" + pubEndDate);
            //判断是否补录
            if (App.getUserInfo().getIs_replenish() == 0){
                if ((nowTime >= pubStartInt) && (nowTime <= pubEndInt)) {
                    mBtnYsxGb.setBackgroundResource(R.drawable.bg_button_submit);
                    mBtnYsxGb.setEnabled(true);
                } else {
                    mBtnYsxGb.setBackgroundResource(R.drawable.bg_login_btn_gray);
                    mBtnYsxGb.setEnabled(false);
                }
            } else {
                mBtnYsxGb.setBackgroundResource(R.drawable.bg_button_submit);
                mBtnYsxGb.setEnabled(true);
            }

            //民办时间
            long priStartInt = Long.parseLong(ysxPlan.getPrivate_start_time());
            long priEndInt = Long.parseLong(ysxPlan.getPrivate_end_time());
            String priStartDate = getFetureDate(priStartInt);
            String priEndDate = getFetureDate(priEndInt);
            mYsxPrivateTime.setText(priStartDate + "~" + priEndDate);
            // The private button has no is_replenish exception and always follows its own
            // inclusive window.
            if (nowTime >= priStartInt && nowTime <= priEndInt){
                mBtnYsxMb.setBackgroundResource(R.drawable.bg_button_submit);
                mBtnYsxMb.setEnabled(true);
            } else {
                mBtnYsxMb.setBackgroundResource(R.drawable.bg_login_btn_gray);
                mBtnYsxMb.setEnabled(false);
            }
        } else {
            // Without a plan of this type, both date labels read as unavailable and both buttons
            // are greyed out and disabled.
            mYsxTime.setText("暂无时间");
            mYsxPrivateTime.setText("暂无时间");
            mBtnYsxMb.setBackgroundResource(R.drawable.bg_login_btn_gray);
            mBtnYsxMb.setEnabled(false);
            mBtnYsxGb.setBackgroundResource(R.drawable.bg_login_btn_gray);
            mBtnYsxGb.setEnabled(false);
        }
        // The same rules as above, applied to the plan of school_type 2 and its own views.
        if (xscPlan != null){
            //公办时间
            long pubStartInt = Long.parseLong(xscPlan.getPublic_start_time());
            long pubEndInt = Long.parseLong(xscPlan.getPublic_end_time());
            String pubStartDate = getFetureDate(pubStartInt);
            String pubEndDate = getFetureDate(pubEndInt);
            mXscTime.setText(pubStartDate + "~" + pubEndDate);
            //判断是否补录
            if (App.getUserInfo().getIs_replenish() == 0){
                if ((nowTime >= pubStartInt) && (nowTime <= pubEndInt)) {
                    mBtnXscGb.setBackgroundResource(R.drawable.bg_button_submit);
                    mBtnXscGb.setEnabled(true);
                } else {
                    mBtnXscGb.setBackgroundResource(R.drawable.bg_login_btn_gray);
                    mBtnXscGb.setEnabled(false);
                }
            } else {
                mBtnXscGb.setBackgroundResource(R.drawable.bg_button_submit);
                mBtnXscGb.setEnabled(true);
            }

            //民办时间
            long priStartInt = Long.parseLong(xscPlan.getPrivate_start_time());
            long priEndInt = Long.parseLong(xscPlan.getPrivate_end_time());
            String priStartDate = getFetureDate(priStartInt);
            String priEndDate = getFetureDate(priEndInt);
            mXscPrivateTime.setText(priStartDate + "~" + priEndDate);
            if (nowTime >= priStartInt && nowTime <= priEndInt){
                mBtnXscMb.setBackgroundResource(R.drawable.bg_button_submit);
                mBtnXscMb.setEnabled(true);
            } else {
                mBtnXscMb.setBackgroundResource(R.drawable.bg_login_btn_gray);
                mBtnXscMb.setEnabled(false);
            }
        } else {
            mXscTime.setText("暂无时间");
            mXscPrivateTime.setText("暂无时间");
            mBtnXscMb.setBackgroundResource(R.drawable.bg_login_btn_gray);
            mBtnXscMb.setEnabled(false);
            mBtnXscGb.setBackgroundResource(R.drawable.bg_login_btn_gray);
            mBtnXscGb.setEnabled(false);
        }
    }

    /**
     * 获取时间转化
     * @param yearTime 时间戳（秒或毫秒）
     * @return str
     */
    private String getFetureDate(long yearTime) {
        // A 10-digit value is treated as seconds and scaled to milliseconds; any other length is
        // used as milliseconds as it stands. For example, 1600000000 becomes 1600000000000.
        if (String.valueOf(yearTime).length() == 10){
            yearTime = yearTime * 1000l;
        }
        Date date = new Date(yearTime);
        // The format uses the device's default time zone, so the day shown can differ from the
        // server's for times near midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String str = simpleDateFormat.format(date);
        // The yyyy pattern pads years below 1000 with a leading zero, which is dropped here.
        if (str.startsWith("0")){
            str = str.substring(1);
        }
        return str;
    }
}
