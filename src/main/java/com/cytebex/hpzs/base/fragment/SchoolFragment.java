/*
 * Lists schools under three dropdown filters (area, type, attribute), loads them page by page, and
 * lets the user open a school's details or plan a route to it in one of three map apps. initView
 * builds the list, the three filter popups and the refresh layout. initData fills the fixed type
 * and attribute options, then requests the first page of schools and the area list. Each filter
 * tap and each load-more changes the shared fields schoolType, adcode, schoolAttr and page and
 * calls getSchoolList, whose callback replaces mList on page 1 and appends to it otherwise.
 */
package com.cytebex.hpzs.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ListInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.widget.dropDownMenu.DropDownMenu;
import com.cytebex.hpzs.functions.main.bean.AreaEducationInfo;
import com.cytebex.hpzs.functions.school.activity.SchoolInfoActivity;
import com.cytebex.hpzs.functions.school.adapter.ListDropDownAdapter;
import com.cytebex.hpzs.functions.school.adapter.SchoolAdapter;
import com.cytebex.hpzs.functions.school.bean.SchoolInfo;
import com.mylhyl.circledialog.CircleDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolFragment extends BaseFragment implements View.OnClickListener, SchoolAdapter.DetailViewHolderListener {
    private TextView mTxtTtitle;
    private ListView mListView;
    /**
     * Raw list shared with SchoolAdapter, holding SchoolInfo items; the adapter reads it through
     * setData.
     */
    private List mList;
    private DropDownMenu mDropDownMenu;
    private SchoolAdapter mAdpter;
    private ImageView mImgNodata;
    private RefreshLayout refreshLayout;
    private ListDropDownAdapter addrAdapter;
    private ListDropDownAdapter typeAdapter;
    private ListDropDownAdapter attrAdapter;
    private List<String> addrList;//学校区域
    private List<String> typeList;//学校类型
    private List<String> attrList;//学校属性
    /**
     * Holds the server's areas in the same order as addrList but one index behind it, because
     * addrList starts with 不限.
     */
    private List<AreaEducationInfo> adcodeList;//adcode List


    /**
     * Tab order here must match the order popups are added to popupViews in initView: area, type,
     * attribute.
     */
    private String headers[] = {"学校区域", "学校类型", "学校属性"};
    private List<View> popupViews = new ArrayList<>();
    private View schoolView;
    /**
     * One-based page number sent to the server; filter changes reset it to 1 and load-more
     * increments it.
     */
    private int page = 1;
    private String schoolType = "";//学校类型 1 小学 2 初中 空为全部
    private String adcode = "" ;//学校区域
    private String schoolAttr = "";//学校属性 1 公办 2 民办 空为全部

    private Gson gson;
    private Activity activity;
    /**
     * The school whose map button was tapped last, read later by the map-choice dialog callback.
     */
    private SchoolInfo schoolInfo;
    /**
     * Dialog item order decides the switch in setData: 0 opens Baidu Map, 1 AMap, 2 Tencent Map.
     */
    private ArrayList mMapList = new ArrayList<>(Arrays.asList(new String[]{"百度地图", "高德地图", "腾讯地图"}));


    @Override
    protected void initView(View view) {
        mTxtTtitle = (TextView) view.findViewById(R.id.tool_title);
        mDropDownMenu = (DropDownMenu) view.findViewById(R.id.dropDownMenu);

        //获取状态栏高度
        int resourceId = mTxtTtitle.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 20;
        if (resourceId > 0) {
            statusBarHeight = mTxtTtitle.getResources().getDimensionPixelSize(resourceId);
        }
        //适配沉浸式状态栏
        LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) mTxtTtitle.getLayoutParams();
        layoutparams.topMargin = statusBarHeight + mTxtTtitle.getTop();
        mTxtTtitle.setLayoutParams(layoutparams);


        //init context view
        schoolView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_school, null);
        mListView = (ListView) schoolView.findViewById(R.id.listView);
        mList = new ArrayList<SchoolInfo>();
        mAdpter = new SchoolAdapter(getContext(), mList, this);
        mListView.setAdapter(mAdpter);
        mImgNodata = (ImageView) schoolView.findViewById(R.id.img_nodata);

        refreshLayout = (RefreshLayout) schoolView.findViewById(R.id.refreshLayout);
        // Pull-down refresh is turned off, so only load-more paging is driven by this layout.
        refreshLayout.setEnableRefresh(false);

        typeList = new ArrayList<>();
        addrList = new ArrayList<>();
        attrList = new ArrayList<>();
        adcodeList = new ArrayList<>();

        //学校区域 .addrList
        ListView addrView = new ListView(getContext());
        addrView.setDividerHeight(0);
        addrAdapter = new ListDropDownAdapter(getContext(), addrList);
        addrView.setAdapter(addrAdapter);
        popupViews.add(addrView);
        addrView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addrAdapter.setCheckItem(position);
                //根据选择的条件更改tab标题
                mDropDownMenu.setTabText(position == 0 ? headers[0] : addrList.get(position));
                mDropDownMenu.closeMenu();
                if (position == 0) {
                    adcode = "";
                } else {
                    // Position minus one maps past the 不限 entry, so tapping the third area
                    // (position 3) reads adcodeList.get(2).
                    AreaEducationInfo areaInfo = adcodeList.get(position-1);
                    adcode = areaInfo.getAdcode();
                }
                // Resetting to page 1 makes the filtered result replace the list instead of being
                // appended to the old one.
                page = 1;
                getSchoolList();
            }
        });

        //学校类型.typeList
        ListView typeView = new ListView(getContext());
        typeView.setDividerHeight(0);
        typeAdapter = new ListDropDownAdapter(getContext(), typeList);
        typeView.setAdapter(typeAdapter);
        popupViews.add(typeView);
        typeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setCheckItem(position);
                //根据选择的条件更改tab标题
                mDropDownMenu.setTabText(position == 0 ? headers[1] : typeList.get(position));
                mDropDownMenu.closeMenu();
                // Positions follow the typeList order filled in initData: 不限 sends an empty
                // filter, 小学 sends 1, 初中 sends 2.
                if (position == 0) {
                    schoolType = "";
                } else if (position == 1) {
                    schoolType = "1";
                } else {
                    schoolType = "2";
                }
                page = 1;
                getSchoolList();
            }
        });

        //学校属性.attrList
        ListView attrView = new ListView(getContext());
        attrView.setDividerHeight(0);
        attrAdapter = new ListDropDownAdapter(getContext(), attrList);
        attrView.setAdapter(attrAdapter);
        popupViews.add(attrView);
        attrView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                attrAdapter.setCheckItem(position);
                //根据选择的条件更改tab标题
                mDropDownMenu.setTabText(position == 0 ? headers[2] : attrList.get(position));
                mDropDownMenu.closeMenu();
                // Positions follow the attrList order filled in initData: 不限 sends an empty
                // filter, 公办 sends 1, 民办 sends 2.
                if (position == 0) {
                    schoolAttr = "";
                } else if (position == 1) {
                    schoolAttr = "1";
                } else {
                    schoolAttr = "2";
                }
                page = 1;
                getSchoolList();
            }
        });
        // Runs after all three popups have been added, so the menu gets one popup for each header.
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, schoolView);

        //下拉刷新/上拉加载
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                getSchoolList();
                // The refresh indicator is ended at once rather than when the request returns.
                refreshLayout.finishRefresh(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request; the failure callback lowers it again so
                // the same page is fetched next time.
                page++;
                getSchoolList();
                refreshLayout.finishLoadMore(0);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // activity is set in onAttach and is still null before that; when visible, the status bar
        // is switched to light text.
        if (isVisibleToUser && activity != null) {
            ImmersionBar.with(activity)
                    .statusBarDarkFont(false)
                    .init();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
    }

    @Override
    protected void initData() {

        // Option order here fixes the position-to-value mapping in the type and attribute click
        // handlers.
        typeList.add("不限");
        typeList.add("小学");
        typeList.add("初中");

        attrList.add("不限");
        attrList.add("公办");
        attrList.add("民办");

        // The adapters were built on these lists in initView while they were still empty, so
        // initView must run before initData and the adapters need a refresh now.
        typeAdapter.notifyDataSetChanged();
        attrAdapter.notifyDataSetChanged();

        //获取学校列表
        getSchoolList();
        //获取adcode列表
        getAdcodeList();
    }

    /**
     * 获取学校列表，按区域编号、学校类型、学校属性筛选并分页
     */
    private void getSchoolList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", App.getToken());
        params.put("time", MyTimeUtils.getTimestamp());
        // Empty strings for school_type, adcode and school_attr ask for all schools, as the field
        // comments describe.
        params.put("school_type", schoolType);
        params.put("adcode", adcode);
        params.put("school_attr", schoolAttr);
        params.put("page", page + "");
        // This request and the area-list request started together in initData run without a
        // loading dialog and may finish in either order.
        HttpBaseUtil.postRequestWithoutDialog("https://z.admission.example/api/School/getList", params, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object responseInfo) {
                gson = new Gson();
                ResponseInfo<ListInfo<SchoolInfo>> info = gson.fromJson(responseInfo.toString(), new TypeToken<ResponseInfo<ListInfo<SchoolInfo>>>() {
                }.getType());
                // A null parse result or a code other than 1 both go to the else branch below.
                if (info != null && info.getCode() == 1) {
                    ListInfo listinfo = info.getData();
                    List<SchoolInfo> dataList = listinfo.getData();
                    // A first-page result replaces the old list and turns load-more back on, in
                    // case an earlier last page had turned it off.
                    if (page == 1) {//第一页,清空数据
                        mList.clear();
                        refreshLayout.setEnableLoadMore(true);
                    }
                    if (dataList != null && dataList.size() > 0) {
                        mList.addAll(dataList);
                        mImgNodata.setVisibility(View.GONE);

                        // A short page is taken as the last: with per_page 10 and 7 schools
                        // returned, load-more is turned off.
                        if (dataList.size() < listinfo.getPer_page()) {
                            refreshLayout.setEnableLoadMore(false);
                        }
                    } else {
                        // An empty first page shows the no-data image; an empty later page keeps
                        // the loaded schools and only says there is no more data.
                        if (page == 1) {
                            mImgNodata.setVisibility(View.VISIBLE);
                        } else {
                            mImgNodata.setVisibility(View.GONE);
                            ToastUtil.showShort(getContext(), "暂无更多数据");
                        }
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // On a non-success code the no-data image is shown, but schools already in
                    // mList stay in the list.
                    mImgNodata.setVisibility(View.VISIBLE);
                    if (info != null) {
                        ToastUtil.showShort(getContext(), info.getMsg());
                    }
                }
                mAdpter.notifyDataSetChanged();
            }

            @Override
            public void responseFaild(String errorMsg) {
                // Undoes the increment made by load-more so the next attempt asks for the same
                // page; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShort(getContext(), errorMsg);
            }
        });
    }

    /**
     * 获取adcode list
     */
    private void getAdcodeList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", App.getToken());
        params.put("time", MyTimeUtils.getTimestamp());
        HttpBaseUtil.postRequestWithoutDialog("https://z.admission.example/api/education.Policy/getEducationList", params, new HttpBaseUtil.NetCallBackListener() {

            @Override
            public void responseSuccess(Object responseInfo) {
                gson = new Gson();
                // 不限 is added before parsing so it always sits at index 0, which keeps adcodeList
                // exactly one index behind addrList.
                addrList.add("不限");
                ResponseInfo<List<AreaEducationInfo>> info = gson.fromJson(responseInfo.toString(), new TypeToken<ResponseInfo<List<AreaEducationInfo>>>() {
                }.getType());
                List<AreaEducationInfo> dataList = info.getData();
                if (dataList != null && dataList.size() > 0) {
                    adcodeList.addAll(dataList);

                    for (int i = 0; i < dataList.size(); i++) {
                        AreaEducationInfo areaBean = dataList.get(i);
                        addrList.add(areaBean.getAdcode_name());
                    }
                    addrAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void responseFaild(String errorMsg) {
                ToastUtil.showShort(getContext(), errorMsg);
            }
        });
    }

    @Override
    public void setData(SchoolAdapter.ViewHolder holder, int position) {
        SchoolInfo item = (SchoolInfo) mList.get(position);
        holder.tv_name.setText(item.getName());
        holder.tv_addr.setText(item.getAddress());
        // The server returns a relative picture path, so the host is put in front of it; a
        // thumbnail at 10% size shows first, and ic_empty covers both loading and errors.
        Glide.with(getContext())
                .load("http://z.admission.example" + item.getPic())
                .centerCrop()
                .thumbnail(0.1f)
                .placeholder(R.drawable.ic_empty)
                .error(R.drawable.ic_empty)
                .into(holder.imageView);
        holder.btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved in a field so the dialog callback below reads the school of the button
                // that was tapped.
                schoolInfo = item;
                if (!TextUtils.isEmpty(schoolInfo.getPoint())){
                    // The point string holds longitude first, then latitude: "112.5,32.3" gives
                    // longitude 112.5 and latitude 32.3.
                    String[] points = schoolInfo.getPoint().split(",");
                    double longitude = Double.parseDouble(points[0]);
                    double latitude = Double.parseDouble(points[1]);
                    new CircleDialog.Builder(getActivity())
                            .setItems(mMapList, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:
                                            // The open methods take latitude before longitude, the
                                            // reverse of the order in the point string.
                                            openBaiduMap(latitude, longitude, schoolInfo.getName());
                                            break;
                                        case 1:
                                            openGaoDeMap(latitude, longitude, schoolInfo.getName());
                                            break;
                                        case 2:
                                            openTencent(latitude, longitude, schoolInfo.getName());
                                            break;
                                    }
                                }
                            }).setNegative("取消", null).show();
                }else {
                    // Shown when the school has no point, so no dialog is opened.
                    ToastUtil.showShort(getContext(),"暂无学校位置信息");
                }
            }
        });
        // Tapping the picture opens the detail screen with the whole SchoolInfo as an extra.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SchoolInfoActivity.class);
                intent.putExtra("schoolInfo", item);
                startActivity(intent);
            }
        });
    }

    private boolean flag = true;

    /**
     * Opens an AMap route from the current location to the school; the name is URI-encoded, and a
     * toast is shown instead when the app is not installed.
     */
    private void openGaoDeMap(double latitude, double longitude, String name) {
        boolean isAppInstalled = checkMapAppsIsExist(getContext(), "com.autonavi.minimap");
        if (isAppInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String url = "androidamap://route?sourceApplication=" + getString(R.string.app_name) + "&sname=" +
                    "我的位置" + "&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + Uri.encode(name) +
                    "&dev=" + 0 + "&m=0&t=2";
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            ToastUtil.showShort(getContext(), "高德地图未安装");
        }
    }

    /**
     * 打开百度地图
     *
     * @param latitude
     * @param longitude
     * @param p_name
     */
    private void openBaiduMap(double latitude, double longitude, String p_name) {
        boolean isAppInstalled = checkMapAppsIsExist(getContext(), "com.baidu.BaiduMap");
        if (isAppInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The destination joins the encoded school name and the latitude,longitude pair after
            // latlng:, with transit as the route mode.
            String strUrl = "baidumap://map/direction?"
                    + "origin="
                    + "我的位置"
                    + "&"
                    + "destination="
                    + "name:"
                    + Uri.encode(p_name)
                    + "|"
                    + "latlng:"
                    + (latitude)
                    + ","
                    + (longitude)
                    + "&"
                    + "mode=transit"
                    + "&sy=" + 3
                    + "&index=" + 0
                    + "&target=" + 1;
            intent.setData(Uri.parse(strUrl));
            startActivity(intent);
        } else {
            ToastUtil.showShort(getContext(), "百度地图未安装");
        }
    }

    /**
     * 打开腾讯地图
     *
     * @param latitude
     * @param longitude
     * @param p_name
     */
    private void openTencent(double latitude, double longitude, String p_name) {
        boolean isAppInstalled = checkMapAppsIsExist(getContext(), "com.tencent.map");
        if (isAppInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Builds a Tencent Map bus route to the encoded school name, with the destination
            // given as latitude,longitude.
            String strUrl = "qqmap://map/routeplan?"
                    + "type=bus"
                    + "&from="
                    + "我的位置"
                    + "&fromcoord=" + 0 + "," + 0 // 起点坐标
                    + "&to="
                    + Uri.encode(p_name)
                    + "&tocoord="
                    + (latitude)
                    + ","
                    + (longitude)
                    + "&policy=0"
                    + "&referer=myapp";
            intent.setData(Uri.parse(strUrl));
            startActivity(intent);
        } else {
            ToastUtil.showShort(getContext(), "腾讯地图未安装");
        }
    }

    /**
     *
     * @param context
     * @param packageName 比如：com.baidu.BaiduMap百度；com.autonavi.minimap高德
     * @return true 为已经安装
     */
    public boolean checkMapAppsIsExist(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed;
        // catching it leaves packageInfo null, so the method returns false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int setRootViewId() {
        return R.layout.fragment_xqcx;
    }
}
