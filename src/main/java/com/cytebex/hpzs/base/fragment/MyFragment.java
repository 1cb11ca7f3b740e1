/*
 * Serves the user-centre tab: six rows in fragment_yhzx each open a screen, and the three
 * data-entry screens receive fromType "录入". When the tab becomes visible it switches the status
 * bar to light font, the opposite of the dark font HomeFragment sets. A re-login routine posts the
 * stored mobile and password. When the server rejects them or the request fails, it shows a dialog
 * whose button clears the stored user and restarts at the login screen. gson is created in
 * initData and must exist before any login response is parsed.
 */
package com.cytebex.hpzs.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ActivityManagerStack;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.functions.login.activity.LoginActivity;
import com.cytebex.hpzs.functions.login.bean.UserInfo;
import com.cytebex.hpzs.functions.main.activity.ApplyListActivity;
import com.cytebex.hpzs.functions.my.activity.FamilyActivity;
import com.cytebex.hpzs.functions.my.activity.HouseListActivity;
import com.cytebex.hpzs.functions.my.activity.QrCodeListActivity;
import com.cytebex.hpzs.functions.my.activity.SettingActivity;
import com.cytebex.hpzs.functions.my.activity.StuListActivity;
import com.mylhyl.circledialog.CircleDialog;

import java.util.HashMap;
import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private Gson gson;
    private RelativeLayout mlayoutStuInfo;//学生信息
    private RelativeLayout mlayoutParentInfo;//家庭成员
    private RelativeLayout mlayoutHouseInfo;//房产信息
    private RelativeLayout mlayoutStatusInfo;//进度查询
    private RelativeLayout mlayoutImgInfo;//二维码分享
    private RelativeLayout mlayoutSetting;//系统设置


    @Override
    protected void initView(View view) {
        mlayoutStuInfo=(RelativeLayout)view.findViewById(R.id.layout_xsxx);
        mlayoutStuInfo.setOnClickListener(this);
        mlayoutParentInfo=(RelativeLayout)view.findViewById(R.id.layout_jtcy);
        mlayoutParentInfo.setOnClickListener(this);
        mlayoutHouseInfo=(RelativeLayout)view.findViewById(R.id.layout_fcxx);
        mlayoutHouseInfo.setOnClickListener(this);
        mlayoutStatusInfo=(RelativeLayout)view.findViewById(R.id.layout_jdcx);
        mlayoutStatusInfo.setOnClickListener(this);
        mlayoutImgInfo=(RelativeLayout)view.findViewById(R.id.layout_ewm);
        mlayoutImgInfo.setOnClickListener(this);
        mlayoutSetting=(RelativeLayout)view.findViewById(R.id.layout_setting);
        mlayoutSetting.setOnClickListener(this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Applies the light status bar font to the activity stored in onAttach.
            ImmersionBar.with(activity).statusBarDarkFont(false).init();
        }
    }

    private Activity activity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the status bar call and for finishing the host activity from the dialog.
        this.activity=activity;
    }

    private Context context;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected void initData() {
        gson =new Gson();
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch except settings, which builds its own; an id that is not
        // listed starts nothing.
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.layout_xsxx: //学生信息采集
                intent.setClass(getContext(),StuListActivity.class);
                // The three data-entry screens get fromType "录入"; progress query and QR sharing
                // are opened without extras.
                intent.putExtra("fromType","录入");
                startActivity(intent);
                break;
            case R.id.layout_jtcy: //家庭成员信息采集
                intent.setClass(getContext(),FamilyActivity.class);
                intent.putExtra("fromType","录入");
                startActivity(intent);
                break;
            case R.id.layout_fcxx://房产信息采集
                intent.setClass(getContext(),HouseListActivity.class);
                intent.putExtra("fromType","录入");
                startActivity(intent);
                break;
            case R.id.layout_jdcx://进度查询
                intent.setClass(getActivity(), ApplyListActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_ewm://二维码分享
                intent.setClass(getActivity(), QrCodeListActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_setting://系统设置
                Intent settingIntent = new Intent(getContext(), SettingActivity.class);
                startActivity(settingIntent);
                break;
        }
    }

    /**
     * 弹出系统未上线提示，确认后清除用户信息并返回登录页
     */
    private void showDialog(){
        new CircleDialog.Builder(getActivity())
                .setTitle("提示")
                .setText("系统未正式上线，无法使用")
                .setPositive("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every activity in the task, so the
                        // login screen becomes the only one and back cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Replaces the stored user under SP_USER_INFO with null before the login
                        // screen starts.
                        SharedPreferencesUtil.getInstance(getContext()).saveSerializable("SP_USER_INFO", null);
                        startActivity(intent);
                        // The host activity is also finished through ActivityManagerStack.
                        ActivityManagerStack.getInstance().finishActivity(activity);
                    }
                })
                .show();
    }

    /**
     * 重新登录
     */
    private void login() {
        Map<String, String> map = new HashMap<>();
        // Resends the stored mobile and password; App.getUserInfo() must return a user, or this
        // line throws a NullPointerException.
        map.put("username", App.getUserInfo().getMobile());
        map.put("password", App.getUserInfo().getPassWord());
        HttpBaseUtil.postRequestWithoutDialog("http://portal.example/api/Login/login", map, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object object) {
                ResponseInfo info = gson.fromJson(object.toString(), new TypeToken<ResponseInfo<UserInfo>>() {
                }.getType());
                // A body that parses to null or carries code 0 shows the dialog; any other code is
                // accepted silently, and the returned user is not used.
                if (info == null || info.getCode() == 0) {
                    showDialog();
                }
            }

            @Override
            public void responseFaild(String msg) {
                // A network failure is handled the same way as a rejected login.
                showDialog();
            }
        });
    }

    @Override
    public int setRootViewId() {
        return R.layout.fragment_yhzx;
    }
}
