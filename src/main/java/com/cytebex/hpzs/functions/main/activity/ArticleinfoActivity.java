/*
 * Loads one article's detail from the server and shows it in a WebView. initView reads the
 * ArticleInfo extra, sets the toolbar title and configures the WebView. initData then reads
 * fromType and calls getArticleInfo with the id from that extra, so initView must have run first.
 * On a code 1 response, showData rewrites the HTML, adds a centered title and a right-aligned
 * creation time, and loads the result. While a page loads, network images stay blocked and a
 * loading dialog is shown; both are undone when loading finishes.
 */
package com.cytebex.hpzs.functions.main.activity;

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
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ArticleInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.widget.dialog.LlwyLoadingDialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class ArticleinfoActivity extends ToolbarActivity {

    private WebView mWebView;
    private ArticleInfo articleInfo;
    private Gson gson;
    /**
     * Stays -1 when the intent has no fromType extra, which sends getArticleInfo to the help
     * endpoint.
     */
    private int fromType = -1;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_articleinfo, null);
    }

    @Override
    public void initView() {
        articleInfo = (ArticleInfo) getIntent().getSerializableExtra("ArticleInfo");
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText(articleInfo.getTitle());
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Images start blocked, and the client below unblocks them in onPageFinished, so page text
        // loads before network images are fetched.
        settings.setBlockNetworkImage(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LlwyLoadingDialogUtil.close();
                settings.setBlockNetworkImage(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                settings.setBlockNetworkImage(true);
                LlwyLoadingDialogUtil.show(ArticleinfoActivity.this, true);
            }
        });
    }

    @Override
    public void initData() {
        fromType = getIntent().getIntExtra("fromType", -1);
        gson = new Gson();
        getArticleInfo(articleInfo.getId() + "");
    }

    private void getArticleInfo(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("token", App.getToken());
        map.put("time", MyTimeUtils.getTimestamp());
        map.put("id", id);
        String url = "";
        // 0 and 1 pick the manage and education article endpoints. Any other value, including the
        // default -1, picks the help endpoint. All three take the same token, time and id
        // parameters.
        if (fromType == 0) {
            url = "http://portal.example/api/manage.Article/getDetail";
        } else if (fromType == 1) {
            url = "http://portal.example/api/education.Article/getDetail";
        } else {
            url = "http://portal.example/api/Help/getInfo";
        }
        HttpBaseUtil.postRequest(ArticleinfoActivity.this, url, map, true, new HttpBaseUtil.NetCallBackListener() {

            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<ArticleInfo> response = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<ArticleInfo>>() {
                }.getType());
                // Only code 1 counts as success; any other code shows the server's msg as a toast
                // and leaves the WebView empty.
                if (response.getCode() == 1) {
                    ArticleInfo articleDetail = response.getData();
                    showData(articleDetail);
                } else {
                    ToastUtil.showShort(ArticleinfoActivity.this, response.getMsg());
                }
            }

            @Override
            public void responseFaild(String errMsg) {
                ToastUtil.showShort(ArticleinfoActivity.this, errMsg);

            }
        });

    }

    private void showData(ArticleInfo articleInfo) {

        String html = StringEscapeUtils.unescapeHtml4(articleInfo.getContent());
        // create_time must be a numeric string, because Long.parseLong throws on anything else.
        String feturedate = getFetureDate(Long.parseLong(articleInfo.getCreate_time()));
        StringBuffer stringBuffer = new StringBuffer();
        // Every img tag gets a full-width style, and src values starting with /xuploads become
        // absolute on the portal host. The page is loaded with a null base URL, so relative paths
        // would not resolve.
        html = html.replaceAll("<img", "<img height=\"auto\"; width='100%'; style=\"word-wrap:break-word; font-family:Arial\" ")
                .replaceAll("src=\"/xuploads", "src=\"http://portal.example/xuploads")
                .replaceAll("src='/xuploads", "src='http://portal.example/xuploads");
        // 去掉除图片、段落结尾和表格以外的标签
        final String regxpForTagsWithNoAttribute = "<(?!img|/p|table|/table|td|/td|tr|/tr|thead|/thead|tbody|/tbody).*?>";

        // The negative lookahead checks only the text right after <, so <p>, <span> and <div
        // class=x> are removed while <img ...>, </p> and table, row and cell tags are kept. The
        // match ignores case and is lazy, so it ends at the first >.
        final Pattern pattern = Pattern.compile(regxpForTagsWithNoAttribute, Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(html);

        html = matcher.replaceAll("");
        // The title is escaped back into entities, so characters such as < in it show as text,
        // unlike the content, which was unescaped above.
        stringBuffer.append("<body style=\"font-size:36px;line-height:70px; \">").append("<h3 style=\"text-align:center\">")
                .append(StringEscapeUtils.escapeHtml4(articleInfo.getTitle())).append("</h3>").append("<p style=\"font-size:30px;display:block;margin-right:30px;color:gray; \" align=\"right\">")
                .append(feturedate).append("</p>").append(html).append("</body>");
        mWebView.loadDataWithBaseURL(null, stringBuffer.toString(), "text/html", "utf-8", null);
    }

    /**
     * 时间转换
     */
    private String getFetureDate(long s) {

        // A 10-digit value is taken as seconds and scaled to milliseconds, e.g. 1500000000 becomes
        // 1500000000000; any other length is used as milliseconds.
        if (String.valueOf(s).length() == 10) {
            s = s * 1000;
        }
        Date date = new Date(s);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(date);
        if (dateStr.startsWith("0")) {
            dateStr = dateStr.substring(1);
        }
        return dateStr;
    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any dialog opened in onPageStarted, so it is not left showing when the activity
        // stops.
        LlwyLoadingDialogUtil.close();
    }

}
