/*
 * Shows the agreement text for an enrollment plan and forwards the user to the next step once they
 * tick the consent checkbox. The plan id from the Intent is used to fetch the plan detail. Its
 * agreement HTML is cleaned up and loaded into a WebView with JavaScript off, and images load only
 * after loading starts. Ticking the checkbox enables the submit button. Submitting stores
 * school_attr (2 or 1) in shared preferences, clears the saved area and school, and opens either
 * AddStuActivity or AreaActivity with the plan.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.widget.dialog.LlwyLoadingDialogUtil;
import com.cytebex.hpzs.functions.main.activity.AreaActivity;
import com.cytebex.hpzs.functions.rxsq.bean.PlanInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

//承诺协议
public class ZszcActivity extends ToolbarActivity implements View.OnClickListener {

    private CheckBox mCheckBox;
    private WebView mWebView;
    private Button mBtnSubmit;
    private LinearLayout mLayoutCz;
    /**
     * From the Intent extra, defaulting to false. Only when true are the title set and the
     * checkbox/button layout made visible.
     */
    private boolean showCz;
    private PlanInfo planInfo;
    private Gson gson;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_zszc, null);
    }

    @Override
    public void initView() {
        // planInfo must be set here because getPlan reads its id for the detail request.
        planInfo = (PlanInfo) getIntent().getSerializableExtra("planInfo");
        showCz = getIntent().getBooleanExtra("showCz", false);

        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);

        mCheckBox = findViewById(R.id.checkbox);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);

        mWebView = findViewById(R.id.webView);
        mWebView.setVerticalScrollBarEnabled(false);
        //设置可自由缩放网页
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Network images stay blocked until onPageStarted or onPageFinished clears the flag, so
        // the text can render before images are fetched.
        settings.setBlockNetworkImage(true);

        mLayoutCz = findViewById(R.id.layout_caozuo);
        if (showCz) {
            tool_title.setText("致家长一封信");
            mLayoutCz.setVisibility(View.VISIBLE);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                settings.setBlockNetworkImage(false);
                LlwyLoadingDialogUtil.close();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                settings.setBlockNetworkImage(false);
                // A loading dialog is shown for each page start and closed again in
                // onPageFinished.
                LlwyLoadingDialogUtil.show(ZszcActivity.this, true);
            }
        });

        initEvent();
    }

    private void initEvent() {
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button's look and enabled state follow the checkbox, so submitting needs the
                // consent box ticked.
                if (isChecked) {
                    mBtnSubmit.setBackgroundResource(R.drawable.bg_button_submit);
                    mBtnSubmit.setEnabled(true);
                } else {
                    mBtnSubmit.setBackgroundResource(R.drawable.bg_login_btn_gray);
                    mBtnSubmit.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void initData() {
        gson = new Gson();
        getPlan();
    }

    /**
     * Turns the escaped agreement HTML into a page. It adds sizing attributes to img tags,
     * rewrites image sources starting with /xuploads to the server's absolute address (the page is
     * loaded with a null base URL), then strips every tag except img and closing p tags. For
     * example, "<p><b>Hi</b></p>" becomes "Hi</p>". The result is wrapped in a body with a 36px
     * font and a 70px line height.
     */
    private void showDetail(String detail) {
        String html = StringEscapeUtils.unescapeHtml4(detail);
        // 解决webview 图片适应屏幕 顺便可以调整字体大小
        html = html.replaceAll("<img", "<img height=\"auto\"; width='100%'; style=\"word-wrap:break-word; font-family:Arial\" ")
                .replaceAll("src=\"/xuploads", "src=\"http://enroll.example/xuploads").replaceAll("src='/xuploads", "src='http://enroll.example/xuploads");
        // 设置line-height样式，调整行间距
        String pattern = "<(?!img|/p).*?>";
        // The regex is case-insensitive, so uppercase tags such as <P> or <B> are removed as well,
        // while <IMG is kept.
        Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = r.matcher(html);
        String newContent = m.replaceAll("");
        newContent = "<body style=\"font-size:36px;line-height:70px; \">" + newContent + "</body>";

        mWebView.loadDataWithBaseURL(null, newContent, "text/html", "utf-8", null);
    }

    private void getPlan() {
        Map<String, String> params = new HashMap<>();
        params.put("token", App.getToken());
        params.put("time", MyTimeUtils.getTimestamp());
        params.put("id", planInfo.getId() + "");
        HttpBaseUtil.postRequestWithoutDialog("http://enroll.example/api/manage.Plan/getDetail", params, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object msg) {
                ResponseInfo<PlanInfo> responseInfo = gson.fromJson(msg.toString(), new TypeToken<ResponseInfo<PlanInfo>>() {
                }.getType());
                // Only code 1 loads the agreement into the WebView; any other code leaves it
                // blank, and a network failure shows a toast.
                if (responseInfo.getCode() == 1) {
                    PlanInfo detail = responseInfo.getData();
                    showDetail(detail.getAgreement());
                }
            }

            @Override
            public void responseFaild(String errorMsg) {
                ToastUtils.showShort(errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The schoolAttr extra chooses the route. The value 2 (private) stores 2 and goes
                // straight to adding a student. Any other value, including a missing extra (-1),
                // stores 1 and opens area selection with fromType 3.
                if (getIntent().getIntExtra("schoolAttr", -1) == 2) {//民办
                    SPUtils.getInstance().put("school_attr", 2);
                    Intent intent = new Intent(ZszcActivity.this, AddStuActivity.class);
                    intent.putExtra("planInfo", planInfo);
                    startActivity(intent);
                } else {//就读区域/公办
                    SPUtils.getInstance().put("school_attr", 1);
                    Intent intent = new Intent(ZszcActivity.this, AreaActivity.class);
                    intent.putExtra("planInfo", planInfo);
                    intent.putExtra("fromType", 3);
                    startActivity(intent);
                }
                // Clears the area and school saved by an earlier application so
                // ConfirmSubmitActivity cannot read stale values.
                SPUtils.getInstance().put("adcode", "");
                SPUtils.getInstance().put("adcode_name", "");
                SPUtils.getInstance().put("school_id", "");
                SPUtils.getInstance().put("school_name", "");
                break;
        }
    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
