/*
 * Fetches one policy article by id and renders its HTML content in a WebView with scripting off.
 * initView reads the ArticleInfo extra, sets the toolbar title and configures the WebView.
 * initData then posts the detail request to the endpoint chosen by fromType. On success,
 * showDetail unescapes the content, rewrites the img tags, strips the other tags and loads the
 * result. The WebViewClient shows a loading dialog when a page starts and closes it when it
 * finishes.
 */
package com.cytebex.hpzs.functions.policy.activity;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ArticleInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.widget.dialog.LlwyLoadingDialogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/*公告详情 通用*/
public class PolicyDetailActivity extends ToolbarActivity {

    private WebView mWebView;
    private Gson gson;
    private ArticleInfo articleInfo;
    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_policy_detail, null);
    }

    @Override
    public void initView() {
        // The title is read from this object below, and getDetail uses its id, so the intent must
        // carry it.
        articleInfo = (ArticleInfo) getIntent().getSerializableExtra("ArticleInfo");
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(false);
        // A wide viewport with overview mode scales the page down to the screen width. This works
        // together with the 36px font set in showDetail.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Network images are blocked at setup. Both onPageStarted and onPageFinished lift the
        // block, so images load once a page begins.
        settings.setBlockNetworkImage(true);
        tool_title.setText(articleInfo.getTitle());
        // The anonymous client captures settings, which is allowed because the local variable is
        // never reassigned.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                settings.setBlockNetworkImage(false);
                LlwyLoadingDialogUtil.close();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                settings.setBlockNetworkImage(false);
                LlwyLoadingDialogUtil.show(PolicyDetailActivity.this, true);
            }
        });
    }

    @Override
    public void initData() {
        gson = new Gson();
        getDetail();
    }

    private void showDetail(ArticleInfo info) {
        // Unescaping comes first so that escaped markup such as &lt;img turns into real tags.
        // Without it, none of the replacements below would match.
        String content = StringEscapeUtils.unescapeHtml4(info.getContent());   // 还原HTML实体字符
        String html=content .replaceAll("<img", "<img height=\"auto\"; width='100%'; style=\"word-wrap:break-word; font-family:Arial\" ")
                .replaceAll("src=\"/xuploads", "src=\"http://z.policy-portal.example/xuploads").replaceAll("src='/xuploads", "src='http://z.policy-portal.example/xuploads");   // 调整图片大小并补全图片地址
        // The negative lookahead lazily removes any tag whose text after the opening bracket does
        // not start with img or /p. For example, <p><b>Hi</b></p> becomes Hi</p>. Matching is
        // case-insensitive, so <IMG> tags survive as well.
        String p = "<(?!img|/p).*?>";   // 保留 <img> 和 </p> 标签
        Pattern pattern = Pattern.compile(p, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        html = matcher.replaceAll("");  //去除html标签
        StringBuilder sb = new StringBuilder();
        sb.append("<body style=\"font-size:36px;line-height:70px; \">").append(html).append("</body>");
        String bodyHTML = sb.toString();
        // The base URL is null, which is why the image paths were made absolute above.
        mWebView.loadDataWithBaseURL(null, bodyHTML, "text/html", "utf-8", null);
    }

    private void getDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("token", App.getToken());
        params.put("time", MyTimeUtils.getTimestamp());
        // Appending an empty string turns the id into the String the params map needs.
        params.put("id",articleInfo.getId()+"");
        // This is read again from the intent, with the same meaning as on the list screen: 0
        // selects the manage endpoint and anything else selects the education endpoint.
        int fromType =getIntent().getIntExtra("fromType",-1);
        String url="";
        if (fromType == 0) {//学前
            url = "http://z.policy-portal.example/api/manage.Policy/getDetail";
        }else {
            url = "http://z.policy-portal.example/api/education.Policy/getDetail";
        }
        HttpBaseUtil.postRequest(this, url, params, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<ArticleInfo> info = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<ArticleInfo>>() {
                }.getType());
                // Only code 1 renders the article. Any other code just shows the message and
                // leaves the WebView empty.
                if (info.getCode() == 1) {
                    showDetail(info.getData());
                } else {
                    ToastUtils.showShort(info.getMsg());
                }
            }

            @Override
            public void responseFaild(String message) {
                ToastUtils.showShort(message);
            }
        });
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
