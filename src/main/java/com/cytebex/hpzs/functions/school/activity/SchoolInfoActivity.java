/*
 * Shows one school's detail page. The school passed in the intent supplies the toolbar title and
 * the id. The id is posted to the detail endpoint, and the returned HTML content is cleaned and
 * loaded into a WebView. The WebView client switches image blocking and the loading dialog on and
 * off around each page load, so text renders before images are fetched.
 */
package com.cytebex.hpzs.functions.school.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.widget.dialog.LlwyLoadingDialogUtil;
import com.cytebex.hpzs.functions.school.bean.SchoolInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class SchoolInfoActivity extends ToolbarActivity {

    private Gson gson;
    private WebView mWebView;
    private SchoolInfo schoolInfo;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_articleinfo, null);
    }

    @Override
    public void initView() {
        // The intent must carry a SchoolInfo under this key. getSchoolInfo later reads its id, so
        // initView is relied on to run before initData.
        schoolInfo = (SchoolInfo)getIntent().getSerializableExtra("schoolInfo");
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText(schoolInfo.getName());

        mWebView= (WebView)this.findViewById(R.id.webView);

        mWebView.setVerticalScrollBarEnabled(false);//去掉滚动条
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);// 支持缩放
        settings.setBlockNetworkImage(true);//把图片加载放在最后来加载渲染

        // Images are blocked when a load starts and unblocked when it finishes, so network images
        // are fetched only after the text is laid out. The loading dialog is shown and closed on
        // the same two events.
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

                settings.setBlockNetworkImage(true);
                LlwyLoadingDialogUtil.show(SchoolInfoActivity.this,true);
            }
        });
    }

    @Override
    public void initData() {
        gson = new Gson();
        getSchoolInfo();
    }

    private void getSchoolInfo() {

        Map<String,String> params = new HashMap<>();
        params.put("token", App.getToken());
        params.put("time", MyTimeUtils.getTimestamp());
        params.put("id", schoolInfo.getId()+"");

        HttpBaseUtil.postRequestWithoutDialog("http://z.school-portal.example/api/School/getDetail", params, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<SchoolInfo> responseInfo = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<SchoolInfo>>(){}.getType());
                // A code of 1 means success; any other code shows the server's message instead of
                // content.
                if (responseInfo.getCode()==1){
                    SchoolInfo data = responseInfo.getData();

                    showData(data.getContent());
                }else{
                    ToastUtil.showShort(SchoolInfoActivity.this,responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String msg) {
                ToastUtil.showShort(SchoolInfoActivity.this,msg);
            }
        });

    }

    private void showData(String content) {
        // Empty or null content leaves the WebView blank, because nothing is loaded.
        if(!TextUtils.isEmpty(content)){

            // Unescaping comes first so entity-encoded markup such as &lt;img becomes real tags
            // that the rewrites and the tag stripping below can match.
            String unescaped = StringEscapeUtils.unescapeHtml4(content);
            String sizedHtml = unescaped.replaceAll("<img", "<img height=\"auto\"; "+ "width='100%'; "+ "style=\"word-wrap:break-word; " + "font-family:Arial\" ");//时图片自适应webview，
            // The page is loaded with a null base URL, so relative /xuploads paths would have no
            // host. They are made absolute for both double-quoted and single-quoted src values.
            String srcHtml = sizedHtml.replaceAll("src=\"/xuploads", "src=\"http://z.school-portal.example/xuploads");
            String html = srcHtml.replaceAll("src='/xuploads", "src='http://z.school-portal.example/xuploads");

            //去除除img和</p>以外的标签
            Pattern p_a =Pattern.compile("<(?!img|/p).*?>",Pattern.CASE_INSENSITIVE);
            // Every tag not starting with img or /p is dropped, ignoring case. For example,
            // <p><b>Hi</b></p><img src='x'> becomes Hi</p><img src='x'>, because the opening <p>
            // is removed too.
            Matcher m_a = p_a.matcher(html);
            String s_new = m_a.replaceAll("");

            String bodyHTML = "<body style=\"font-size:36px;line-height:70px; \">" + s_new+"</body>";//设置字体大小
            mWebView.loadDataWithBaseURL(null, bodyHTML, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
