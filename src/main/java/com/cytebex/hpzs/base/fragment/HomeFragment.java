/*
 * Drives the home tab: a paged article list, an image carousel, an unread-notice red dot and
 * shortcut entries to other screens. initView binds the views and listeners, and initData fills
 * and starts the carousel. Each onResume, or a visible hint once the fragment is attached, resets
 * page to 1 and refetches both the article list and the notice counts. getArticleList shares page,
 * mList and the adapter with the load-more listener and its own failure path, so page holds the
 * number of the page most recently requested, stepped back when that request fails. Rows are
 * filled through setData, which the adapter reaches because the fragment passes itself into the
 * HomeAdapter constructor.
 */
package com.cytebex.hpzs.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.adapter.HomeAdapter;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ArticleInfo;
import com.cytebex.hpzs.base.bean.ListInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.main.activity.ApplyListActivity;
import com.cytebex.hpzs.functions.main.activity.AreaActivity;
import com.cytebex.hpzs.functions.main.activity.ArticleinfoActivity;
import com.cytebex.hpzs.functions.main.activity.ConsultationAddActivity;
import com.cytebex.hpzs.functions.main.activity.HelpActivity;
import com.cytebex.hpzs.functions.main.activity.NewsListActivity;
import com.cytebex.hpzs.functions.main.bean.AreaEducationInfo;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements HomeAdapter.DetailViewHolderListener,View.OnClickListener {

    /**
     * Server page number, starting at 1; it is reset to 1 before every full reload and rolled back
     * by one when a later page fails to load.
     */
    private int page = 1;
    private Gson gson;
    /**
     * Backing list of ArticleInfo rows shared with HomeAdapter; it is cleared and refilled in
     * place, so the adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private List mList;
    /**
     * Carousel image sources; initBanner appends bundled resource ids and getBannerList appends
     * full image URLs, and GlideImageLoader accepts either kind.
     */
    private List mBannerList;
    private List mBannerArticleList;
    private List mNameList;
    private List mApplyList;
    private ImageView mImgRed,mImgNodata;
    private ListView mListView;
    private HomeAdapter mAdapter;
    private RefreshLayout refreshLayout;
    private Banner banner;
    private LinearLayout mLayoutStatus,mLayoutMsg,mLayoutHelp,mLayoutzx;
    private TextView mTxtMore;

    @Override
    protected void initView(View view) {
        gson =new Gson();
        mBannerList=new ArrayList();
        mBannerArticleList=new ArrayList();
        mNameList=new ArrayList();
        mApplyList=new ArrayList();
        mListView = (ListView) view.findViewById(R.id.listView);
        mImgNodata = (ImageView) view.findViewById(R.id.img_nodata);
        mList=new ArrayList();
        // The fragment passes itself as the listener, so the adapter calls back into setData to
        // fill each row.
        mAdapter = new HomeAdapter(getActivity(),mList,this);
        mListView.setAdapter(mAdapter);
        mImgNodata.setVisibility(View.GONE);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off and only load-more paging stays active; onResume turns
        // load-more back on after a short last page has disabled it.
        refreshLayout.setEnableRefresh(false);
        banner = (Banner) view.findViewById(R.id.banner);
        mLayoutStatus=(LinearLayout)view.findViewById(R.id.layout_status);
        mLayoutStatus.setOnClickListener(this);
        mLayoutMsg=(LinearLayout)view.findViewById(R.id.layout_msg);
        mLayoutMsg.setOnClickListener(this);
        mLayoutHelp=(LinearLayout)view.findViewById(R.id.layout_help);
        mLayoutHelp.setOnClickListener(this);
        mLayoutzx=(LinearLayout)view.findViewById(R.id.layout_zx);
        mLayoutzx.setOnClickListener(this);
        mTxtMore=(TextView)view.findViewById(R.id.tv_more);
        mTxtMore.setOnClickListener(this);
        mImgRed=(ImageView)view.findViewById(R.id.img_red);
        // Listeners are attached only after refreshLayout and mListView are bound above, since
        // initEvent dereferences both.
        initEvent();
        //修改标题高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight ;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }else {
            // The fallback is used directly as 20 pixels, with no density scaling.
            statusBarHeight=20;
        }
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)banner.getLayoutParams();
        // Adds the status bar height to the banner's top margin, e.g. a banner top of 0 and a 63
        // px bar give a 63 px margin, so the carousel starts below the status bar.
        params.topMargin=banner.getTop()+statusBarHeight;
        banner.setLayoutParams(params);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The reload waits until onAttach has stored the activity; unlike onResume, this path does
        // not re-enable load-more.
        if (isVisibleToUser) {
            if (activity!=null){
                page = 1;
                getArticleList();
                getAreaList();
                // Dark status bar font for this tab; MyFragment sets light font when it is shown,
                // so each tab reapplies its own setting on becoming visible.
                ImmersionBar.with(activity).statusBarDarkFont(true).init();
            }
        }
    }

    private Activity activity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for setUserVisibleHint, whose null check on this field tells whether the fragment
        // is attached yet.
        this.activity=activity;
        ImmersionBar.with(activity).statusBarDarkFont(true).init();
    }

    private Context context;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used by initView to read the status bar height.
        this.context = context;
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restarts from page 1; the indicator is finished at once rather than when the
                // response arrives.
                page = 1;
                getArticleList();
                refreshlayout.finishRefresh(0);
            }
        });

        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Advances the page before the request; responseFaild steps it back, so a failed
                // page is asked for again on the next load-more. For example, a failure on page 3
                // returns page to 2, and the next swipe retries page 3.
                page++;
                getArticleList();
                refreshlayout.finishLoadMore(0);
            }
        });
       mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
               // position indexes mList directly, which matches the rows because the adapter is
               // built on the same list.
               ArticleInfo info = (ArticleInfo) mList.get(position);
               Intent intent = new Intent(getActivity(), ArticleinfoActivity.class);
               // The whole ArticleInfo is passed as an extra, so it must be Serializable or
               // Parcelable; fromType is 0 here, while the more link sends 1 to AreaActivity.
               intent.putExtra("ArticleInfo", info);
               intent.putExtra("fromType",0);
               startActivity(intent);
           }
       });

    }

    private void initBanner(){
        // Each call appends three bundled images to mBannerList without clearing it, so calling
        // initBanner twice shows six slides.
        mBannerList.add(R.mipmap.home_banner1);
        mBannerList.add(R.mipmap.home_banner2);
        mBannerList.add(R.mipmap.home_banner3);
        //设置样式（圆形指示器）
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages( mBannerList);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    @Override
    protected void initData() {
        // The carousel is filled and started once here; the article list and notice counts are
        // fetched from onResume and setUserVisibleHint instead.
        initBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables paging that an earlier short or empty page disabled, then reloads from page
        // 1.
        refreshLayout.setEnableLoadMore(true);
        page=1;
        getArticleList();
        getAreaList();
    }

    @Override
    public void onClick(View view) {
        // One Intent is filled per branch; an id that is not listed falls through without starting
        // anything.
        Intent intent=new Intent();
        switch (view.getId()) {
            case R.id.layout_status:
                intent.setClass(getActivity(), ApplyListActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_msg:
                intent.setClass(getActivity(),NewsListActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_help:
                intent.setClass(getActivity(), HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_zx:
                intent.setClass(getActivity(), ConsultationAddActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more:
                intent.setClass(getActivity(), AreaActivity.class);
                intent.putExtra("fromType",1);
                startActivity(intent);
                break;
        }
    }


    //轮播图
    class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Loads with the fragment's own context rather than the context argument, and shows
            // the same ic_empty image while loading and on error.
            Glide.with(getContext()).load(path).placeholder(R.drawable.ic_empty).error(R.drawable.ic_empty).into(imageView);
        }
    }

    /**
     * 获取文章列表
     */
    private void getArticleList(){
        Map map = new HashMap();
        // The request body holds the session token, the current timestamp, an is_android flag of
        // "1" and the page number sent as a string.
        map.put("token",App.getToken());
        map.put("time",MyTimeUtils.getTimestamp());
        map.put("is_android","1");
        map.put("page", ""+page);
        HttpBaseUtil.postRequest(getContext(), "https://portal.example/api/manage.Article/getList", map,true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object object) {
                // The generic TypeToken keeps the nested ResponseInfo<ListInfo<ArticleInfo>> type,
                // so getData returns a ListInfo whose items are ArticleInfo objects rather than
                // maps.
                ResponseInfo resultInfo = gson.fromJson(object.toString(), new TypeToken<ResponseInfo<ListInfo<ArticleInfo>>>() {
                }.getType());
                // Code 1 counts as success; any other code shows the server's msg and leaves mList
                // as it was.
                if (resultInfo.getCode() == 1) {
                    ListInfo info = (ListInfo) resultInfo.getData();
                    List dataList = info.getData();
                    if (page == 1) {
                        // Only the first page replaces the list; later pages append to it.
                        mList.clear();
                    }
                    if (dataList != null && dataList.size() > 0) {
                        mList.addAll(dataList);
                        mImgNodata.setVisibility(View.GONE);
                        // A page shorter than per_page is taken as the last one: 7 items with a
                        // per_page of 10 stops further load-more, while a full page of 10 keeps it
                        // on.
                        if (dataList.size() < info.getPer_page()) {
                            refreshLayout.setEnableLoadMore(false);
                        }
                    } else {
                        // An empty or missing page 1 shows an empty-data toast and an empty later
                        // page shows a no-more-data toast; both stop load-more.
                        if (page == 1) {
                            ToastUtil.showShort(getContext(), "暂无数据");
                        } else {
                            ToastUtil.showShort(getContext(), "暂无更多数据");
                        }
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    ToastUtil.showShort(getContext(), resultInfo.getMsg());
                }
                // Runs for every parsed response, error codes included, so the list redraws from
                // mList either way.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void responseFaild(String msg) {
                // Rolls back the increment done by onLoadMore; page 1 is never decremented, so the
                // value stays at least 1.
                if (page > 1) {
                    page--;
                }
                mImgNodata.setVisibility(View.GONE);
                ToastUtil.showShort(getContext(), msg);
            }
        });
    }

    /**
     * 获取各区教育通知列表，有未读时显示红点
     */
    private void getAreaList(){
        // Only the token and timestamp are sent, and no dialog is shown for this background
        // request.
        Map map = new HashMap();
        map.put("token",App.getToken());
        map.put("time",MyTimeUtils.getTimestamp());
        HttpBaseUtil.postRequestWithoutDialog("https://portal.example/api/education.Article/getEducationList", map, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object object) {
                ResponseInfo resultInfo = gson.fromJson(object.toString(), new TypeToken<ResponseInfo<List<AreaEducationInfo>>>() {
                }.getType());
                if (resultInfo.getCode() == 1) {
                    List<AreaEducationInfo> areaList=(List<AreaEducationInfo>)resultInfo.getData();
                    // Sums not_read_total over every area: counts of 0, 2 and 1 give 3 and show
                    // the red dot, and an empty list gives 0 and hides it. A code other than 1
                    // leaves the dot unchanged.
                    int total=0;
                    for(AreaEducationInfo info:areaList){
                        int not_read_total=info.getNot_read_total();
                        total=total+not_read_total;
                    }

                    if(total>0){
                        mImgRed.setVisibility(View.VISIBLE);
                    }else{
                        mImgRed.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void responseFaild(String msg) {
                // Uses the utilcode ToastUtils, which needs no Context, instead of ToastUtil.
                ToastUtils.showShort(msg);
            }
        });
    }


    /**
     * 获取banner列表
     */
    private void getBannerList(){
        Map map = new HashMap();
        // Category 1 selects the carousel articles; no token or timestamp is sent.
        map.put("category_id","1");  //轮播图
        HttpBaseUtil.postRequestWithoutDialog("http://portal.example/api/manage.Article/getList", map, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object object) {
                ResponseInfo resultInfo = gson.fromJson(object.toString(), new TypeToken<ResponseInfo<ListInfo<ArticleInfo>>>() {
                }.getType());
                if (resultInfo.getCode() == 1) {
                    ListInfo info = (ListInfo) resultInfo.getData();
                    if(info.getTotal()>0){
                        List dataList=info.getData();
                        mBannerArticleList.addAll(dataList);
                        // Each article's title_pic path is prefixed with the site host and
                        // appended after any existing mBannerList entries. initBanner then adds
                        // its three bundled images and starts the banner again.
                        for(int i = 0; i < dataList.size(); i++){
                            ArticleInfo article = (ArticleInfo) dataList.get(i);
                            String imgurl = article.getTitle_pic();
                            imgurl="http://portal.example"+imgurl;
                            mBannerList.add(imgurl);
                        }
                        initBanner();
                    }else{
                        ToastUtil.showShort(getContext(), "暂无数据");
                    }
                } else {
                    ToastUtil.showShort(getContext(), resultInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String msg) {
                ToastUtil.showShort(getContext(), msg);
            }
        });
    }

    //开始轮播
    @Override
    public void onStart() {
        //开始轮播
        super.onStart();
        // Autoplay runs only between onStart and onStop, so the carousel does not advance while
        // the fragment is stopped.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        //结束轮播
        super.onStop();
        banner.stopAutoPlay();
    }


    @Override
    public void setData(HomeAdapter.ViewHolder holder, int position) {
        // Fills one adapter row from the article in mList at position.
        ArticleInfo info=(ArticleInfo)mList.get(position);
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        String pathUrl=info.getTitle_pic();
        // title_pic is a path relative to the site host; it is prefixed and then passed through
        // resolveUrl before loading.
        pathUrl= HttpBaseUtil.resolveUrl("http://portal.example"+pathUrl);
        // thumbnail(0.1f) first shows a tenth-size version of the same image while the full one
        // loads.
        Glide.with(getContext()).load(pathUrl).thumbnail(0.1f).placeholder(R.drawable.ic_empty).error(R.drawable.ic_empty).into(holder.imageView);
        holder.tv_title.setText(info.getTitle());
        holder.tv_content.setText(info.getSmalltext());
        // An is_read above 0 gets text_black and 0 or less gets text_read; the per-row red dot is
        // hidden for every article.
        if (info.getIs_read()>0){
            holder.tv_title.setTextColor(getResources().getColor(R.color.text_black));
        }else {
            holder.tv_title.setTextColor(getResources().getColor(R.color.text_read));
        }
        holder.img_red.setVisibility(View.GONE);
    }

    @Override
    public int setRootViewId() {
        return R.layout.fragment_home;
    }
}
