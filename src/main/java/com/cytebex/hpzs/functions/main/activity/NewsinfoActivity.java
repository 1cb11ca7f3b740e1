/*
 * Shows one news item passed in the intent as a serialized NewsInfo: its title goes in the
 * toolbar, and its message HTML is rewritten and rendered in a WebView. initView stores newsInfo
 * and sets up mWebView, and initData reads both, so initView has to run first. The WebViewClient
 * shows a loading dialog and blocks network images while a page loads, then closes the dialog and
 * allows images when loading finishes.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.base.widget.dialog.LlwyLoadingDialogUtil;
import com.cytebex.hpzs.functions.main.bean.NewsInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class NewsinfoActivity extends ToolbarActivity {

    private WebView mWebView;
    private NewsInfo newsInfo;
    private Gson gson;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_articleinfo, null);
    }

    @Override
    public void initView() {
        // newsInfo is read again in initData for the body and the creation time.
        newsInfo= (NewsInfo) getIntent().getSerializableExtra("newsInfo");

        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText(newsInfo.getTitle());

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setVerticalScrollBarEnabled(false);// 设置滚动条消失
        final WebSettings settings = mWebView.getSettings();
        // With JavaScript off, any scripts inside the message body do not run.
        settings.setJavaScriptEnabled(false);
        //使用 wideViewport（广泛视角） 属性打开页面
        settings.setUseWideViewPort(true);
        //使用 loadWithOverviewMode 属性来缩放页面以全屏模式显示
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        //是否阻止网络图像
        settings.setBlockNetworkImage(true);

        // Image loading is blocked from page start to page finish, so text renders first, and the
        // loading dialog covers the same span.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LlwyLoadingDialogUtil.close();//销毁对话框
                //是否阻止网络图像
                settings.setBlockNetworkImage(false);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //是否阻止网络图像
                settings.setBlockNetworkImage(true);
                LlwyLoadingDialogUtil.show(NewsinfoActivity.this,true);
            }

        });
    }

    @Override
    public void initData() {
        gson = new Gson();
        // The message arrives HTML-escaped; unescaping turns entities back into markup before the
        // rewrites below.
        String msg = StringEscapeUtils.unescapeHtml4(newsInfo.getApply_message());
        Log.e("TAG", msg);
        // create_time must be a numeric string, or Long.parseLong throws NumberFormatException.
        String date=getFetureDate(Long.parseLong(newsInfo.getCreate_time()));
        String xuploads_path = SharedPreferencesUtil.getString(this, "upload_path", "/xuploads");
        // Every "<img" gets auto height and full width, so images scale to the screen width.
        String replace = msg.replaceAll("<img", "<img  height=\"auto\"; width='100%'; style=\"word-wrap:break-word; font-family:Arial\" ");
        // Only src attributes that start with the stored upload prefix get the host prepended.
        // replaceAll treats that prefix as a regex.
        String content = replace.replaceAll("src=\"" + xuploads_path, "src=\"http://school.example" + xuploads_path);
        //去除除 img 和 </p> 以外的标签
        String regEx_html = "<(?!img|/p).*?>";
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(content);
        content = m_html.replaceAll("");

        // The title is escaped so any markup in it shows as text. It is then wrapped in a centred
        // heading above the right-aligned date.
        content="<body style=\"font-size:36px;line-height:70px; \"><h3 style=\"text-align:center\">"+StringEscapeUtils.escapeHtml4(newsInfo.getTitle())+"</h3>"+"<p style=\"font-size:30px;display:block;margin-right:30px;color:gray; \" align=\"right\">"+date+"</p>"+content+"</body>";
        // With a null base URL, only absolute image sources load, which is why the host was
        // prepended above.
        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    /**
     * 格式化时间戳（10 位按秒处理）
     *
     * @param time 时间戳
     * @return 格式化后的时间
     */
    private String getFetureDate(long time) {
        // A 10-digit value is read as seconds and scaled to milliseconds; for example 1500000000
        // becomes 1500000000000. Any other length is used as milliseconds.
        int num = String.valueOf(time).length();
        if (num == 10)
            time *= 1000;
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(date);
        // Drops one leading zero, which can only occur for years below 1000; for example
        // "0999-01-01 00:00:00" becomes "999-01-01 00:00:00".
        dateStr = dateStr.startsWith("0") ? dateStr.substring(1) : dateStr;
        return dateStr;
    }

    /**
     * Posts the timestamp, token and id. Both callbacks are empty, so the result is neither
     * checked nor shown.
     */
    private void doRead(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tiem", MyTimeUtils.getTimestamp());
        params.put("token", App.getToken());
        params.put("id", id);
        HttpBaseUtil.postRequestWithoutDialog("http://school.exampleMessage/doRead", params, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object object) {

            }

            @Override
            public void responseFaild(String msg) {
            }
        });
    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
