/*
 * Shows the help articles as a list of titles and opens the tapped article in ArticleinfoActivity.
 * initView binds a shared list to a HelpAdapter and sets the click handler. initData creates the
 * Gson parser and posts a request for up to 1000 articles. The success callback appends the parsed
 * ArticleInfo items, refreshes the adapter and toggles the no-data image. For each row the adapter
 * calls setData, which shows only the title.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ArticleInfo;
import com.cytebex.hpzs.base.bean.ListInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.main.adapter.HelpAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends ToolbarActivity implements HelpAdapter.DetailViewHolderListener {
    /**
     * Shared with the adapter by reference; it holds ArticleInfo objects, which the click handler
     * and setData cast back.
     */
    private List mList;
    private HelpAdapter mAdpter;
    private ListView mListView;
    private Gson gson;
    private ImageView mImgNodata;

    @Override
    public View setRootView() {
        return LayoutInflater.from(HelpActivity.this).inflate(R.layout.activity_help, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("用户手册");
        mImgNodata = (ImageView) this.findViewById(R.id.img_nodata);
        // 数据展示
        mListView = (ListView) this.findViewById(R.id.listView);
        mList = new ArrayList();
        // Passing this as the listener makes the adapter call setData below for each row.
        mAdpter = new HelpAdapter(HelpActivity.this, mList, this);
        mListView.setAdapter(mAdpter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArticleInfo info = (ArticleInfo) mList.get(position);

                Intent intent = new Intent(HelpActivity.this, ArticleinfoActivity.class);
                // The whole clicked ArticleInfo goes in the intent, so the next screen needs no
                // extra request to show it.
                intent.putExtra("ArticleInfo", info);
                // fromType 2 tells ArticleinfoActivity that it was opened from this help list.
                intent.putExtra("fromType", 2);
                startActivity(intent);
            }
        });

    }

    @Override
    public void initData() {
        gson = new Gson();
        // gson is assigned here, before the request is sent, so the success callback can always
        // use it.
        getHelpList();
    }

    private void getHelpList() {
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("time", MyTimeUtils.getTimestamp());
        requestMap.put("token", App.getToken());
        // Page size 1000 loads every article in one request; no paging follows.
        requestMap.put("pagesize", "1000");
        HttpBaseUtil.postRequest(HelpActivity.this, "http://z.admissions.example/api/Help/getList", requestMap, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object resultData) {
                // The TypeToken keeps the nested generic type, so the inner list holds real
                // ArticleInfo objects.
                Type jsonType = new TypeToken<ResponseInfo<ListInfo<ArticleInfo>>>() {
                }.getType();
                ResponseInfo<ListInfo<ArticleInfo>> info = gson.fromJson(resultData.toString(), jsonType);
                // Only code 1 is treated as success; any other code shows the no-data image and
                // toasts the server message.
                if (info.getCode() == 1) {
                    List<ArticleInfo> list = info.getData().getData();
                    if (list != null && list.size() > 0) {
                        // Items are appended and the list is never cleared, so calling this method
                        // again would repeat the articles.
                        mList.addAll(list);
                        // The adapter is refreshed only here, because the other branches leave the
                        // list unchanged.
                        mAdpter.notifyDataSetChanged();
                        mImgNodata.setVisibility(View.GONE);
                    } else {
                        mImgNodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    mImgNodata.setVisibility(View.VISIBLE);
                    ToastUtil.showShort(HelpActivity.this, info.getMsg());
                }

            }

            @Override
            public void responseFaild(String resultData) {
                // On a network failure only the error text is shown; the no-data image is not
                // changed.
                ToastUtil.showShort(HelpActivity.this, resultData);
            }
        });

    }

    @Override
    public void setData(HelpAdapter.ViewHolder holder, int position) {
        ArticleInfo info = (ArticleInfo) mList.get(position);
        holder.tv_name.setText(info.getTitle());
    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
