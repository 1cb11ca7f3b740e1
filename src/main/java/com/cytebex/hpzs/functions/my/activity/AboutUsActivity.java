/*
 * Shows a single article in a WebView. initData creates the Gson parser and posts a request for
 * item id 4. The success callback parses the reply into ResponseInfo<ArticleInfo>, and showData
 * turns the article's HTML into a styled body and loads it. gson is created before the request is
 * sent, so it exists when the callback runs. The WebViewClient shows a loading dialog when a page
 * starts and closes it when the page finishes, and the toolbar back icon finishes the activity.
 */
package com.cytebex.hpzs.functions.my.activity;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.bean.ArticleInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.widget.dialog.LlwyLoadingDialogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Desc: 关于我们
 */
public class AboutUsActivity extends ToolbarActivity {
    private WebView mWebView;

    private Gson gson;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_about_us, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("关于我们");

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = mWebView.getSettings();
        //设置支持js
        webSettings.setJavaScriptEnabled(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);

        // Page start and finish bracket the loading dialog, so it stays up while the WebView
        // renders the content handed over by showData.
        mWebView.setWebViewClient(new WebViewClient() {

            // 页面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LlwyLoadingDialogUtil.close();
            }

            // 载入页面开始
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LlwyLoadingDialogUtil.show(AboutUsActivity.this, true);
            }

        });

    }

    @Override
    public void initData() {
        gson = new Gson();
        getUsInfo();
    }

    private void getUsInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "4");
        HttpBaseUtil.postRequest(this,
                "http://enroll-portal.example/api/" + "Jisheng/getCategoryInfo",
                params, true, new HttpBaseUtil.NetCallBackListener() {
                    @Override
                    public void responseSuccess(Object result) {
                        ResponseInfo<ArticleInfo> responseInfo = gson.fromJson(result.toString(),
                                new TypeToken<ResponseInfo<ArticleInfo>>() {
                                }.getType());

                        // Only code 1 counts as success; any other code shows the server's msg
                        // text as a toast and leaves the page blank.
                        if (responseInfo.getCode() == 1) {
                            ArticleInfo articleInfo = responseInfo.getData();
                            showData(articleInfo);
                        } else {
                            ToastUtil.showShort(AboutUsActivity.this, responseInfo.getMsg());
                        }
                    }

                    @Override
                    public void responseFaild(String result) {
                        ToastUtil.showShort(AboutUsActivity.this, result);
                    }
                });
    }

    private void showData(ArticleInfo articleInfo) {
        // Unescaping first turns entity-encoded markup such as &lt;img into real tags; without it
        // the replacements below would not match.
        String content = StringEscapeUtils.unescapeHtml4(articleInfo.getContent());
        // The upload path prefix comes from preferences, with /xuploads as the fallback. Image
        // sources starting with it are rewritten to absolute portal URLs, so src="/xuploads/a.jpg"
        // becomes the portal host followed by /xuploads/a.jpg.
        String xUploadPath = SharedPreferencesUtil.getString(this,
                "upload_path", "/xuploads");
        //富文本的一些处理
        String html = content.replaceAll("<img",
                "<img width='100%';height=\"auto\"; " +
                        "style=\"word-wrap:break-word; font-family:Arial\" ")
                .replaceAll("src=\"" + xUploadPath,
                        "src=\"http://enroll-portal.example" + xUploadPath);
        //字体的一些处理
        String bodyHTML = "<body style=\"font-size:36px;line-height:70px; \">"
                + (Pattern.compile("<(?!img|/p).*?>", Pattern.CASE_INSENSITIVE)
                .matcher(html).replaceAll(""))
                + "</body>";
        // The tag stripping above removes every tag except those beginning with img or /p,
        // ignoring case. For example, <p><span>Hi</span></p><img ...> becomes Hi</p><img ...>, so
        // the widened img tags survive. With a null base URL, relative paths would not resolve,
        // which is why image sources were made absolute first.
        mWebView.loadDataWithBaseURL(null, bodyHTML, "text/html", "utf-8", null);
    }


    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
