/*
 * Shows the user service agreement. initData posts a request with no parameters and no loading
 * dialog; when the response code is 1, the returned data string is rendered as HTML in the content
 * TextView. A transport failure shows a toast, and any other code leaves the view empty.
 */
package com.cytebex.hpzs.functions.login.activity;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;

import java.util.HashMap;
import java.util.Map;

public class RegistAgreementActivity extends ToolbarActivity {

    private TextView mTxtContent;
    private Gson gson;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_regist_agreement, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("用户服务协议");
        mTxtContent = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void initData() {
        gson = new Gson();
        // This fetch starts from initData, after the gson instance it depends on has been created.
        getAgreement();
    }

    private void getAgreement() {
        Map<String,String> map = new HashMap<>();
        // The map is empty because the endpoint needs no parameters. This variant skips the
        // progress dialog, so the screen stays interactive while the request loads.
        HttpBaseUtil.postRequestWithoutDialog("http://z.school.example/api/Config/getAgreement",map,new HttpBaseUtil.NetCallBackListener(){

            @Override
            public void responseSuccess(Object object) {
                ResponseInfo<String> responseInfo = gson.fromJson(object.toString(),
                        new TypeToken<ResponseInfo<String>>() {
                        }.getType());
                if (responseInfo.getCode() == 1){
                    String content = responseInfo.getData();
                    // Html.fromHtml turns the server's markup into styled text, so the content is
                    // expected to be HTML rather than plain text.
                    mTxtContent.setText(Html.fromHtml(content));
                }

            }

            @Override
            public void responseFaild(String errorinfo) {
                ToastUtils.showShort(errorinfo);
            }
        });
    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
