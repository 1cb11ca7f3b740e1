/*
 * Shows a paged, filterable list of schools and lets the user open a school's detail screen or
 * hand its position to an installed map app for routing. Three checkbox tabs (area, type,
 * attribute) each open a drop-down filter popup; picking an entry stores a request field, resets
 * the page to 1 and fetches again. getSchoolList posts the current filter fields and page, then
 * replaces or appends to the adapter's shared list mList, and turns load-more off once a short
 * page arrives. getAdcodeList fills the area codes and their display names in two parallel lists,
 * offset by one leading "不限" row, and the area handler depends on that offset. While a popup is
 * open the activity window is dimmed; the popup's dismiss listener restores full opacity and
 * unchecks the tab that opened it.
 */
package com.cytebex.hpzs.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.BaseFilter;
import com.cytebex.hpzs.base.bean.ListInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.util.TransBaiduGaodePoint;
import com.cytebex.hpzs.base.widget.CommonFilterPop;
import com.cytebex.hpzs.functions.main.bean.AreaEducationInfo;
import com.cytebex.hpzs.functions.school.activity.SchoolInfoActivity;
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

/**
 * Also serves as the adapter's row binder: SchoolAdapter calls back into setData for each row, so
 * row content and click handlers are set here rather than in the adapter.
 */
public class SchoolFragment1 extends BaseFragment implements View.OnClickListener, SchoolAdapter.DetailViewHolderListener {
    /* 标题栏 */
    private TextView mTxtTtitle;

    private ListView mListView;
    private SchoolAdapter mAdpter;
    /**
     * Holds SchoolInfo items and is the same instance the adapter reads, so it is only cleared and
     * refilled in place; notifyDataSetChanged must follow any change.
     */
    private List mList;
    private ImageView mImgNodata;
    private RefreshLayout refreshLayout;

    /* 选择 */
    private LinearLayout mAdcodeAll, mTypeAll, mAttrAll;
    /**
     * Each checkbox carries its tab's open state: checking it opens that tab's popup, and
     * unchecking it closes the popup.
     */
    private CheckBox mAdcodeCb, mTypeCb, mAttrCb;

    /* 下拉列表 */
    private List<AreaEducationInfo> adcodeList = new ArrayList<>();
    /**
     * Display names for the area popup; row 0 is "不限" and row i matches adcodeList.get(i - 1), so
     * both lists must be filled together.
     */
    private List<String> addrList = new ArrayList<>();
    private List<String> typeList = new ArrayList<>();//学校类型
    private List<String> attrList = new ArrayList<>();//学校属性

    /* 请求参数 */
    private int page = 1;
    /**
     * An empty string sends no filter; the type and attribute popups map their rows to "", "1" or
     * "2".
     */
    private String schoolType = "";
    private String adcode = "";
    private String schoolAttr = "";

    /* 弹窗 */
    private CommonFilterPop mPopupWindow;
    /**
     * Set in onAttach and null before that; used to dim the window and to style the status bar.
     */
    private Activity activity;
    private Gson gson;

    /* 导航 */
    private SchoolInfo schoolInfo;
    /**
     * The order must match the switch cases 0, 1 and 2 in the chooser handler in setData.
     */
    private ArrayList mMapList = new ArrayList<>(Arrays.asList("百度地图", "高德地图", "腾讯地图"));

    @Override
    public void onClick(View v) {
    }

    @Override
    public int setRootViewId() {
        return R.layout.fragment_school1;
    }

    @Override
    protected void initView(View rootView) {
        mTxtTtitle = rootView.findViewById(R.id.tool_title);
        // Looks up the system status bar height; if the dimension is missing, it stays -1 and
        // falls back to 20 px. The title's top margin is then its getTop() plus that height, e.g.
        // 0 + 63 = 63 px when the system reports 63.
        int statusHeight = -1;

        int resourceId = mTxtTtitle.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusHeight = mTxtTtitle.getResources().getDimensionPixelSize(resourceId);
        if (statusHeight < 0)
            statusHeight = 20;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTxtTtitle.getLayoutParams();
        layoutParams.topMargin = mTxtTtitle.getTop() + statusHeight;
        mTxtTtitle.setLayoutParams(layoutParams);

        /* 列表 */
        mListView = rootView.findViewById(R.id.listView);
        mList = new ArrayList();
        mAdpter = new SchoolAdapter(getContext(), mList, this);
        mListView.setAdapter(mAdpter);

        mImgNodata = rootView.findViewById(R.id.img_nodata);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is switched off here, so the refresh listener only runs if refresh is
        // turned on again; load-more stays active.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                getSchoolList();
                // getSchoolList returns before the response arrives, so the indicator is closed at
                // once rather than when the data lands.
                refreshLayout.finishRefresh(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request goes out; responseFaild lowers it again if the request
                // fails.
                page = page + 1;
                getSchoolList();
                refreshLayout.finishLoadMore(0);
            }
        });

        /* tab */
        mAdcodeAll = rootView.findViewById(R.id.ll_place_tab);
        mAdcodeCb = rootView.findViewById(R.id.cb_place);
        mTypeAll = rootView.findViewById(R.id.ll_type);
        mTypeCb = rootView.findViewById(R.id.cb_type);
        mAttrAll = rootView.findViewById(R.id.ll_time);
        mAttrCb = rootView.findViewById(R.id.cb_time);
        // A tap anywhere on the tab flips its checkbox; the checkbox's change listener below does
        // the popup work.
        mAdcodeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdcodeCb.isChecked()) {
                    mAdcodeCb.setChecked(false);
                } else {
                    mAdcodeCb.setChecked(true);
                }
            }
        });
        mTypeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTypeCb.isChecked()) {
                    mTypeCb.setChecked(false);
                } else {
                    mTypeCb.setChecked(true);
                }
            }
        });
        mAttrAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAttrCb.isChecked()) {
                    mAttrCb.setChecked(false);
                } else {
                    mAttrCb.setChecked(true);
                }
            }
        });

        mAdcodeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The current tab goes first in the tabs argument, because filterTabToggle
                // unchecks every tab after the first.
                filterTabToggle(isChecked, mAdcodeAll, addrList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        hidePopListView();
                        // Example: if adcodeList is [A, B], addrList is ["不限", nameA, nameB];
                        // choosing row 2 shows nameB and sends adcodeList.get(1), B's code. Row 0
                        // resets the label and clears the filter.
                        mAdcodeCb.setText(i == 0 ? "学校区域" : addrList.get(i));
                        if (i == 0) {
                            adcode = "";
                        } else {
                            AreaEducationInfo info = adcodeList.get(i - 1);
                            adcode = info.getAdcode();
                        }
                        // A new filter starts again at page 1, so load-more is turned back on in
                        // case a short last page under the old filter had turned it off.
                        refreshLayout.setEnableLoadMore(true);
                        page = 1;
                        getSchoolList();
                    }
                }, mAdcodeCb, mTypeCb, mAttrCb);

            }
        });
        mTypeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filterTabToggle(isChecked, mTypeAll, typeList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        hidePopListView();
                        mTypeCb.setText(i == 0 ? "学校类型" : typeList.get(i));
                        if (i == 0) {
                            schoolType = "";
                        } else if (i == 1) {
                            schoolType = "1";
                        } else {
                            schoolType = "2";
                        }
                        refreshLayout.setEnableLoadMore(true);
                        page = 1;
                        getSchoolList();
                    }
                }, mTypeCb, mAdcodeCb, mAttrCb);

            }
        });
        mAttrCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filterTabToggle(isChecked, mAttrAll, attrList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        hidePopListView();
                        mAttrCb.setText(i == 0 ? "学校属性" : attrList.get(i));
                        if (i == 0) {
                            schoolAttr = "";
                        } else if (i == 1) {
                            schoolAttr = "1";
                        } else {
                            schoolAttr = "2";
                        }
                        refreshLayout.setEnableLoadMore(true);
                        page = 1;
                        getSchoolList();
                    }
                }, mAttrCb, mAdcodeCb, mTypeCb);
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each list is fetched only while it is still empty, so returning to this fragment does
        // not reload data already shown.
        if (isVisibleToUser) {
            if (adcodeList.size() == 0) {
                getAdcodeList();
            }
            if (mList.size() == 0) {
                getSchoolList();
            }
            // Light status bar text is set again each time the fragment becomes visible.
            if (activity != null) {
                ImmersionBar.with(activity)
                        .statusBarDarkFont(false)
                        .init();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    protected void initData() {
        // Position 0 in each option list is "不限" and clears that filter; the tab handlers map the
        // positions to request codes.
        typeList.add("不限");
        typeList.add("小学");
        typeList.add("初中");

        attrList.add("不限");
        attrList.add("公办");
        attrList.add("民办");

        getSchoolList();
        getAdcodeList();
    }

    /**
     * Posts the current filters and page without a progress dialog; the callback either replaces
     * the list (page 1) or appends to it, and decides whether more pages can load.
     */
    private void getSchoolList() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", App.getToken());
        // The token and timestamp are sent with every request, together with the filter fields,
        // which may be empty.
        paramsMap.put("time", MyTimeUtils.getTimestamp());
        paramsMap.put("school_type", schoolType);
        paramsMap.put("adcode", adcode);
        paramsMap.put("school_attr", schoolAttr);
        paramsMap.put("page", page + "");
        HttpBaseUtil.postRequestWithoutDialog("http://z.example/api/School/getList", paramsMap, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                // The envelope is parsed with a TypeToken so the nested generic list of SchoolInfo
                // keeps its element type.
                gson = new Gson();
                ResponseInfo<ListInfo<SchoolInfo>> info = gson.fromJson(result.toString(),
                        new TypeToken<ResponseInfo<ListInfo<SchoolInfo>>>() {
                        }.getType());
                // A code of 1 marks success; any other code, or a null parse, falls to the else
                // branch.
                if (info != null && info.getCode() == 1) {
                    ListInfo<SchoolInfo> listInfo = info.getData();
                    List<SchoolInfo> resultList = listInfo.getData();

                    // Page 1 replaces the contents, and later pages append to them.
                    if (page == 1) {
                        mList.clear();
                    }
                    if (resultList != null && resultList.size() > 0) {
                        mList.addAll(resultList);
                        mImgNodata.setVisibility(View.GONE);
                        // A page shorter than per_page is treated as the last one: with per_page
                        // 10 and 7 rows returned, load-more is turned off.
                        if (resultList.size() < listInfo.getPer_page()) {
                            refreshLayout.setEnableLoadMore(false);
                        }
                    } else {
                        // An empty first page shows the no-data image; an empty later page keeps
                        // the rows already shown and shows a "no more data" toast.
                        if (page == 1) {
                            mImgNodata.setVisibility(View.VISIBLE);
                        } else {
                            mImgNodata.setVisibility(View.GONE);
                            ToastUtil.showShort(getContext(), "暂无更多数据");
                        }
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // On a non-success code the image is shown but mList is left as it was, and
                    // the server's message is shown as a toast when one was parsed.
                    mImgNodata.setVisibility(View.VISIBLE);
                    if (info != null) {
                        ToastUtil.showShort(getContext(), info.getMsg());
                    }
                }
                // Runs after every parsed response, including the no-data cases, so the list
                // always matches mList.
                mAdpter.notifyDataSetChanged();
            }

            @Override
            public void responseFaild(String error) {
                // Page 1 is never lowered, so the counter stays at 1 or above.
                if (page > 1) {
                    page = page - 1;
                }
                ToastUtil.showShort(getContext(), error);
            }
        });
    }

    /**
     * Fetches the area list for the area tab; it clears and rebuilds addrList and adcodeList
     * together so that row i in the popup matches adcodeList.get(i - 1).
     */
    private void getAdcodeList() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", App.getToken());
        paramsMap.put("time", MyTimeUtils.getTimestamp());
        HttpBaseUtil.postRequestWithoutDialog("http://z.example/api/education.Policy/getEducationList", paramsMap, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                gson = new Gson();
                // Both lists are cleared and "不限" is added back as row 0, so a repeated fetch does
                // not duplicate rows.
                addrList.clear();
                adcodeList.clear();
                addrList.add("不限");
                ResponseInfo<List<AreaEducationInfo>> info = gson.fromJson(result.toString(),
                        new TypeToken<ResponseInfo<List<AreaEducationInfo>>>() {
                        }.getType());
                List<AreaEducationInfo> resultList = info.getData();
                if (resultList != null && resultList.size() > 0) {
                    adcodeList.addAll(resultList);
                    for (int i = 0; i < resultList.size(); i++) {
                        AreaEducationInfo line = resultList.get(i);
                        addrList.add(line.getAdcode_name());
                    }
                }
            }

            @Override
            public void responseFaild(String error) {
                ToastUtil.showShort(getContext(), error);
            }
        });
    }

    @Override
    public void setData(SchoolAdapter.ViewHolder holder, int position) {
        // info is captured by both click handlers below, so each row's buttons act on that row's
        // school.
        SchoolInfo info = (SchoolInfo) mList.get(position);
        holder.tv_name.setText(info.getName());
        holder.tv_addr.setText(info.getAddress());
        // The picture path is appended to the host and passed through HttpBaseUtil.resolveUrl;
        // ic_empty shows while loading and when loading fails.
        Glide.with(getContext())
                .load(HttpBaseUtil.resolveUrl("http://z.example" + info.getPic()))
                .centerCrop()
                .thumbnail(0.1f)
                .placeholder(R.drawable.ic_empty) //占位中显示的图片
                .error(R.drawable.ic_empty) //加载错误显示的图片
                .into(holder.imageView);
        holder.btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schoolInfo = info;
                if (!TextUtils.isEmpty(schoolInfo.getPoint())) {
                    // The point is read as "longitude,latitude": "116.40,39.91" gives dlon 116.40
                    // and dlat 39.91.
                    String[] points = schoolInfo.getPoint().split(",");
                    // A missing second part or a non-numeric value throws here, and the catch
                    // below shows a coordinate error toast instead of the chooser.
                    try {
                        final double dlon = Double.parseDouble(points[0]);
                        final double dlat = Double.parseDouble(points[1]);
                        new CircleDialog.Builder(getActivity())
                                .setItems(mMapList, new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        switch (i) {
                                            // Case 0 passes the parsed coordinates unchanged;
                                            // cases 1 and 2 first convert them with
                                            // TransBaiduGaodePoint.baidu_to_gaode. Latitude always
                                            // comes before longitude in the calls.
                                            case 0:
                                                //百度地图
                                                openBaiduMap(dlat, dlon, schoolInfo.getName());
                                                break;
                                            case 1:
                                                //高德地图
                                                LatLng gaodeEnd = TransBaiduGaodePoint.baidu_to_gaode(new LatLng(dlat, dlon));
                                                openGaoDeMap(gaodeEnd.latitude, gaodeEnd.longitude, schoolInfo.getName());
                                                break;
                                            case 2:
                                                //腾讯地图
                                                LatLng tencentEnd = TransBaiduGaodePoint.baidu_to_gaode(new LatLng(dlat, dlon));
                                                openTencent(tencentEnd.latitude, tencentEnd.longitude, schoolInfo.getName());
                                                break;
                                        }
                                    }
                                })
                                .setNegative("取消", null)
                                .show();
                    } catch (Exception e) {
                        ToastUtils.showShort("坐标异常，无法导航");
                    }

                } else {
                    ToastUtil.showShort(getContext(), "暂无学校位置信息");
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SchoolInfoActivity.class);
                // The whole SchoolInfo is passed to the detail screen as an extra.
                intent.putExtra("schoolInfo", info);
                startActivity(intent);
            }
        });
    }

    //打开高德地图，并使用ACTION_VIEW方式打开导航
    private void openGaoDeMap(double lat, double lon, String name) {
        // Launches only if this package is installed; otherwise a toast says the app is not
        // installed.
        boolean gaodeAppExist = checkMapAppsIsExist(getContext(), "com.autonavi.minimap");
        if (gaodeAppExist) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The route URI puts the app's own name as the source, "我的位置" as the start and the
            // school's name and coordinates as the destination.
            Uri uri = Uri.parse("androidamap://route?sourceApplication=" +
                    getString(R.string.app_name) + "&sname=我的位置&dlat=" + lat + "&dlon=" + lon +
                    "&dname=" + name + "&dev=0&m=0&t=2");
            intent.setData(uri);
            startActivity(intent);
        } else {
            ToastUtil.showShort(getContext(), "高德地图未安装");
        }
    }

    //打开百度地图，并使用ACTION_VIEW方式打开导航
    private void openBaiduMap(double lat, double lon, String name) {
        // Same install check as the other map launchers; here no target package is set on the
        // intent, so the system resolves the URI scheme itself.
        boolean baiduAppExist = checkMapAppsIsExist(getContext(), "com.baidu.BaiduMap");
        if (baiduAppExist) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("baidumap://map/direction?origin=" +
                    "我的位置&destination=name:" + name + "|latlng:" + lat + "," +
                    lon + "&mode=transit&sy=3&index=0&target=1");
            intent.setData(uri);
            startActivity(intent);
        } else {
            ToastUtil.showShort(getContext(), "百度地图未安装");
        }
    }

    //打开腾讯地图，并使用ACTION_VIEW方式打开导航
    private void openTencent(double lat, double lon, String name) {
        boolean tencentAppExist = checkMapAppsIsExist(getContext(), "com.tencent.map");
        if (tencentAppExist) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The start point is named "我的位置" with coordinates 0,0, and the school is the
            // destination.
            Uri uri = Uri.parse("qqmap://map/routeplan?type=bus&from=我的位置&fromcoord=0,0&to=" + name + "&tocoord=" + lat + "," + lon + "&policy=0&referer=myapp");
            intent.setData(uri);
            startActivity(intent);
        } else {
            ToastUtil.showShort(getContext(), "腾讯地图未安装");
        }
    }

    /**
     * 判断地图应用是否存在
     */
    public boolean checkMapAppsIsExist(Context context, String packName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is not installed; the catch leaves
            // packageInfo null, so the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Restores full window opacity when a filter popup closes; the tab toggles extend it to also
     * uncheck the tab that opened the popup.
     */
    public class CustomerDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1f;
            activity.getWindow().setAttributes(lp);
        }
    }

    public void showFilterPopupWindow(View view, List<String> list, AdapterView.OnItemClickListener onItemClickListener, CustomerDismissListener dismissListener) {
        // Passing 0F selects the default dimming of 0.6 in the overload below.
        showFilterPopupWindow(view, list, onItemClickListener, dismissListener, 0F);
    }

    public void showFilterPopupWindow(View v, List<String> filterList, AdapterView.OnItemClickListener onItemClickListener, CustomerDismissListener dismissListener, float alp) {
        // Any open popup is dismissed first, which also runs its dismiss listener and unchecks its
        // tab.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        mPopupWindow = new CommonFilterPop(activity, filterList);
        mPopupWindow.setOnDismissListener(dismissListener);
        mPopupWindow.setOnItemSelectedListener(onItemClickListener);
        // 0F stands for the default: the window alpha becomes 0.6, and any other value is used as
        // given.
        if (0F == alp) {
            alp = 0.6f;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alp;
        activity.getWindow().setAttributes(lp);
        mPopupWindow.showAsDropDown(v);
    }

    /**
     * @param tabs tabs[0] 为当前切换的tab，弹窗关闭时取消选中；其余tab会被取消选中
     */
    public void filterTabToggle(boolean checked, View v, List<String> filterStrList, AdapterView.OnItemClickListener onItemClickListener, final CheckBox... tabs) {
        // Unchecking the other tabs runs their listeners with false, which calls hidePopListView
        // and closes any popup they had open before this one opens. Passing no tabs does nothing.
        if (checked) {
            if (tabs.length <= 0) return;
            for (int i = 1; i < tabs.length; i++) {
                tabs[i].setChecked(false);
            }
            showFilterPopupWindow(v, filterStrList, onItemClickListener, new CustomerDismissListener() {
                @Override
                public void onDismiss() {
                    super.onDismiss();
                    // Keeps the checkbox in step with the popup, so the next tap on the tab opens
                    // it again instead of only unchecking it.
                    tabs[0].setChecked(false);
                }
            });
        } else {
            // The user unchecked the tab, so its open popup is closed.
            hidePopListView();
        }
    }

    /**
     * Works like filterTabToggle, but builds the popup labels from each BaseFilter's getFilterStr
     * in list order, so a row position matches an index in list.
     */
    public void filterTabToggleT(boolean checked, View v, List<? extends BaseFilter> list, AdapterView.OnItemClickListener onItemClickListener, final CheckBox... tabs) {
        if (checked) {
            if (tabs.length <= 0) return;
            for (int i = 1; i < tabs.length; i++) {
                tabs[i].setChecked(false);
            }
            List<String> filterStrList = new ArrayList<>();
            for (BaseFilter filter : list) {
                filterStrList.add(filter.getFilterStr());
            }
            showFilterPopupWindow(v, filterStrList, onItemClickListener, new CustomerDismissListener() {
                @Override
                public void onDismiss() {
                    super.onDismiss();
                    tabs[0].setChecked(false);
                }
            });
        } else {
            hidePopListView();
        }
    }

    /**
     * Dismissing the popup runs its dismiss listener, which restores the window alpha and unchecks
     * the tab; the item handlers call this first so the tab closes before the fetch.
     */
    public void hidePopListView() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
