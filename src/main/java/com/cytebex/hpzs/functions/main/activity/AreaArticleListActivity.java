/*
 * Pages through the articles of one region's education bureau, identified by the AreaEducationInfo
 * extra. onResume resets page to 1 and requests the list, and load-more increments page and
 * requests again. The success callback clears the list when page is 1, then appends the returned
 * articles. It disables load-more once a batch is empty or shorter than per_page. Tapping an
 * article opens ArticleinfoActivity with fromType 1, and setData loads each row's picture and
 * picks the title colour from its read state.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.adapter.HomeAdapter;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ArticleInfo;
import com.cytebex.hpzs.base.bean.ListInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.main.bean.AreaEducationInfo;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaArticleListActivity extends ToolbarActivity implements HomeAdapter.DetailViewHolderListener, AdapterView.OnItemClickListener {

    private List mList;
    private ListView mListView;
    private HomeAdapter mAdapter;
    private Gson gson;
    private RefreshLayout refreshLayout;//刷新组件
    /**
     * Current page counter. It is reset to 1 on resume and refresh and incremented on load-more;
     * the callback checks it to choose between replacing the list and appending to it.
     */
    private int page = 1;
    private ImageView mImgNodata;
    private AreaEducationInfo areaEducationInfo;

    @Override
    public View setRootView() {
        return LayoutInflater.from(AreaArticleListActivity.this).inflate(R.layout.activity_areaarticle_list, null);
    }

    @Override
    public void initView() {
        // This must run before the toolbar title and every request, because both dereference
        // areaEducationInfo.
        areaEducationInfo = (AreaEducationInfo) getIntent().getSerializableExtra("AreaEducationInfo");
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText(areaEducationInfo.getAdcode_name());
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mList = new ArrayList();
        mAdapter = new HomeAdapter(this, mList, this);
        mListView.setAdapter(mAdapter);
        mListView.setDividerHeight(0);
        mImgNodata = (ImageView) findViewById(R.id.img_nodata);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is disabled, so the refresh listener below only fires if refresh is
        // re-enabled elsewhere.
        refreshLayout.setEnableRefresh(false);
        initEvent();
    }

    @Override
    public void initData() {
        gson = new Gson();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 on each resume makes the next response replace the list rather than
        // append a duplicate first page.
        page = 1;
        getArticleList();
    }

    private void initEvent() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                getArticleList();
                // finishRefresh(0) ends the animation at once, without waiting for the
                // asynchronous response.
                refreshlayout.finishRefresh(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Incremented before the request, so the callback sees the new page value and
                // appends instead of clearing.
                page++;
                getArticleList();
                refreshlayout.finishLoadMore(0);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleInfo info = (ArticleInfo) mList.get(position);
        Intent intent = new Intent(this, ArticleinfoActivity.class);
        intent.putExtra("ArticleInfo", info);
        // fromType 1 marks the article as opened from a region's list.
        intent.putExtra("fromType", 1);
        startActivity(intent);
    }

    private void getArticleList() {
        Map map = new HashMap();
        map.put("token", App.getToken());
        map.put("time", MyTimeUtils.getTimestamp());
        // The request body carries the token, the time and education_id; the page counter is not
        // among the fields.
        map.put("education_id", areaEducationInfo.getEducation_id());
        HttpBaseUtil.postRequest(this, "http://z.admission.example/api/education.Article/getList", map, true,
                new HttpBaseUtil.NetCallBackListener() {
                    @Override
                    public void responseSuccess(Object response) {
                        List<ArticleInfo> array_result = null;
                        ResponseInfo<ListInfo<ArticleInfo>> responseInfo = gson.fromJson(response.toString(), new TypeToken<ResponseInfo<ListInfo<ArticleInfo>>>() {
                        }.getType());

                        if (responseInfo.getCode() == 1) {
                            ListInfo<ArticleInfo> articleListInfo = responseInfo.getData();
                            array_result = articleListInfo.getData();
                            // Page 1 clears old items so the response replaces them; later pages
                            // append to what is already shown.
                            if (page == 1) {
                                mList.clear();
                            }
                            if (array_result != null && array_result.size() > 0) {
                                mList.addAll(array_result);
                                mImgNodata.setVisibility(View.GONE);
                                // A batch shorter than per_page is treated as the last one; for
                                // example, with per_page 10, a batch of 7 turns load-more off.
                                if (array_result.size() < articleListInfo.getPer_page()) {
                                    refreshLayout.setEnableLoadMore(false);
                                }

                            } else {
                                // An empty first page shows the no-data image. An empty later page
                                // keeps the existing rows and only reports that there is nothing
                                // more.
                                if (page == 1) {
                                    mImgNodata.setVisibility(View.VISIBLE);
                                    ToastUtils.showShort("暂无数据");
                                } else {
                                    mImgNodata.setVisibility(View.GONE);
                                    ToastUtils.showShort("暂无更多数据");
                                }
                                refreshLayout.setEnableLoadMore(false);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Any code other than 1 drops the current items and shows the no-data
                            // image along with the server message.
                            mList.clear();
                            mImgNodata.setVisibility(View.VISIBLE);
                            ToastUtils.showShort(responseInfo.getMsg());
                        }
                    }


                    @Override
                    public void responseFaild(String errorMsg) {
                        ToastUtil.showShort(AreaArticleListActivity.this, errorMsg);
                    }
                });
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }

    @Override
    public void setData(HomeAdapter.ViewHolder viewHolder, int position) {
        ArticleInfo info = (ArticleInfo) mList.get(position);
        viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // title_pic is a path appended to the server base before resolveUrl; the 0.1 thumbnail
        // shows a low-resolution preview while the full image loads.
        Glide.with(this).load(HttpBaseUtil.resolveUrl("http://z.admission.example" + info.getTitle_pic())).thumbnail(0.1f)
                .placeholder(R.drawable.ic_empty)
                .error(R.drawable.ic_empty)
                .into(viewHolder.imageView);

        viewHolder.tv_title.setText(info.getTitle());
        viewHolder.tv_content.setText(info.getSmalltext());
        // Color.parseColor throws IllegalArgumentException if title_color is not a valid colour
        // string.
        viewHolder.tv_title.setTextColor(Color.parseColor(info.getTitle_color()));
        // The read flag selects between the text_black and text_read colour resources.
        if (info.getIs_read() > 0){
            viewHolder.tv_title.setTextColor(getResources().getColor(R.color.text_black));
        }else {
            viewHolder.tv_title.setTextColor(getResources().getColor(R.color.text_read));
        }
        // This list never shows the per-row red dot, so it is hidden for every row.
        viewHolder.img_red.setVisibility(View.GONE);
    }

}
