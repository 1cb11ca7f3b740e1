/*
 * Lists high schools and lets the user open a school's detail page or get a route to it in an
 * installed map app. getSchoolList posts signed credentials to the list endpoint and refills the
 * shared list that SchoolAdapter renders through setData. Tapping a row's map button records that
 * school in schoolInfo and shows a bottom dialog of map icons. The icon handler reads schoolInfo,
 * so the dialog must only appear after a button has set it. A local broadcast with action
 * reloadData refetches the list, and the receiver is unregistered in onDetach.
 */
package com.cytebex.hpzs.functions.school.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.fragment.BaseFragment;
import com.cytebex.hpzs.base.util.EncryptUtil;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.util.TransBaiduGaodePoint;
import com.cytebex.hpzs.functions.login.bean.UserInfo;
import com.cytebex.hpzs.functions.school.activity.SchoolInfoActivity;
import com.cytebex.hpzs.functions.school.adapter.SchoolAdapter;
import com.cytebex.hpzs.functions.school.bean.SchoolInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighSchoolFragment extends BaseFragment implements SchoolAdapter.DetailViewHolderListener, View.OnClickListener {

    private ListView mListView;
    private SchoolAdapter mAdpter;
    private List mList;
    private Gson gson;
    private ImageView mImgNodata;
    private ImageView mImgBaidu;
    private ImageView mImgGaode;
    private ImageView mImgQq;


    /**
     * Holds the school whose map button was tapped last. It is set just before the dialog is shown
     * and read by onClick.
     */
    private SchoolInfo schoolInfo;
    private Dialog dialog;
    private View inflate;
    private LocalBroadcastManager broadcastManager;

    /**
     * Refetches on any matching broadcast; the addr extra is only logged, not used.
     */
    private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //执行刷新界面操作
            Log.e("TAG", "------mReloadReceiver-----"+"addr:"+intent.getStringExtra("addr"));
            getSchoolList();
        }
    };

    @Override
    protected void initView(View view) {
        mListView = (ListView)view.findViewById(R.id.listView);
        mList = new ArrayList<>();
        mAdpter = new SchoolAdapter(getContext(),mList,this);
        mListView.setAdapter(mAdpter);
        mImgNodata = (ImageView) view.findViewById(R.id.img_nodata);

        // registerReceiver must run before onDetach, which uses the broadcastManager it assigns.
        initMydialog();
        // 注册广播
        registerReceiver();
    }



    private void initMydialog() {
        //底部弹出框
        dialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_map, null);

        //将布局设置给Dialog
        dialog.setContentView(inflate);
        //获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        // The window width is set to the display width so the bottom sheet spans the screen. All
        // three map icons share this fragment as their click listener.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = d.getWidth(); //宽度
        dialog.getWindow().setAttributes(lp);

        mImgBaidu = (ImageView) inflate.findViewById(R.id.image_baidu);
        mImgBaidu.setOnClickListener(this);
        mImgGaode = (ImageView) inflate.findViewById(R.id.image_gaode);
        mImgGaode.setOnClickListener(this);
        mImgQq = (ImageView) inflate.findViewById(R.id.image_qq);
        mImgQq.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getSchoolList();
    }

    @Override
    public int setRootViewId() {
        return R.layout.fragment_school;
    }

    @Override
    public void onClick(View v) {
        // An empty or missing point stops here with a message and leaves the dialog open.
        if (TextUtils.isEmpty(schoolInfo.getPoint())) {
            ToastUtil.showShort(getContext(), "暂无学校位置信息");
            return;
        }
        // point is stored as "longitude,latitude" in Baidu coordinates; Gaode and Tencent take them converted
        String[] point = schoolInfo.getPoint().split(",");
        // For example, a point of 121.5,31.2 gives latitude 31.2 and longitude 121.5. Both parts
        // are parsed before the switch, so a point without a comma throws here for every icon.
        LatLng baidu = new LatLng(Double.parseDouble(point[1]), Double.parseDouble(point[0]));
        LatLng gaode = TransBaiduGaodePoint.baidu_to_gaode(baidu);
        switch (v.getId()){
            case R.id.image_baidu:
                openBaiduMap(baidu.latitude, baidu.longitude,schoolInfo.getAddress());
                break;
            case R.id.image_gaode:
                openGaoDeMap(gaode.latitude, gaode.longitude,schoolInfo.getAddress());
                break;
            case R.id.image_qq:
                openTencent(gaode.latitude, gaode.longitude,schoolInfo.getAddress());
                break;
        }
    }

    /**
     * 获取学校列表
     */
    private void getSchoolList() {
        UserInfo user = App.getUserInfo();

        // %010d pads the seconds value with leading zeros but never shortens it. The same
        // timestamp feeds both the openid and the token.
        String timestamp = String.format("%010d", System.currentTimeMillis() / 1000); // 获取10位时间戳
        String openId = EncryptUtil.getOpenid(timestamp, user.getPassWord(),user.getUserid());
        String token = EncryptUtil.getToken(openId, timestamp, user.getPassWord(),user.getUserid());

        Map<String,String> param = new HashMap<>();
        param.put("openid", openId);
        param.put("token", token);
        param.put("school_type", "2");//2，高中
        HttpBaseUtil.postRequestWithoutDialog("http://z.school-portal.example/api/School/getList", param, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                // The list is cleared before parsing. An error code or a null parse result still
                // empties the rows once notifyDataSetChanged runs, while a network failure keeps
                // the old rows.
                gson = new Gson();
                mList.clear();

                ResponseInfo<List<SchoolInfo>> responseInfo = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<List<SchoolInfo>>>(){}.getType());
                // The no-data image is switched only on success; an error code leaves its
                // visibility unchanged.
                if(responseInfo!=null&&responseInfo.getCode()==1){
                    List<SchoolInfo> data = responseInfo.getData();
                    if(data !=null&&data.size()>0){
                        mList.addAll(data);

                        mImgNodata.setVisibility(View.GONE);
                    }else{
                        mImgNodata.setVisibility(View.VISIBLE);
                    }
                }else if(responseInfo!=null){
                    ToastUtil.showShort(getContext(),responseInfo.getMsg());
                }
                mAdpter.notifyDataSetChanged();
            }

            @Override
            public void responseFaild(String msg) {
                ToastUtil.showShort(getContext(), msg);
            }
        });
    }

    @Override
    public void setData(SchoolAdapter.ViewHolder holder, int position) {

        final SchoolInfo info = (SchoolInfo) mList.get(position);
        holder.tv_name.setText(info.getName());
        holder.tv_addr.setText(info.getAddress());
        // pic is a path appended to the site host. thumbnail(0.1f) first shows a copy at a tenth
        // of the size, and ic_empty covers both loading and failure.
        Glide.with(getContext())
                .load("http://z.school-portal.example" + info.getPic())
                .thumbnail(0.1f)
                .placeholder(R.drawable.ic_empty)
                .error(R.drawable.ic_empty)
                .into(holder.imageView);

        // Listeners are reset on every bind because holders are recycled. Each one captures this
        // row's info, so a reused row never acts on a previous school.
        holder.btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schoolInfo = info;
                dialog.show();
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),SchoolInfoActivity.class);
                // SchoolInfo is passed as an extra that SchoolInfoActivity reads back with
                // getSerializableExtra under the same key.
                intent.putExtra("schoolInfo",info);
                startActivity(intent);
            }
        });
    }

    private void openGaoDeMap(double lat,double lon,String name) {
        //判断是否安装了高德地图
        if (checkMapAppsIsExist(getContext(), "com.autonavi.minimap")) {

            // setPackage limits the intent to that one app. The dialog is dismissed only after a
            // launch, so when the app is missing the toast appears over the still-open dialog.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("androidamap://route?sourceApplication="+ getString(R.string.app_name) + "&sname=我的位置" +
                    "&dlat="+lat+"&dlon="+lon+"&dname="+name+"&dev=0"+
                    "&m=0&t=1"));
            startActivity(intent);
            dialog.dismiss();
        } else {

            ToastUtil.showShort(getContext(),"高德地图未安装");
        }
    }

    private void openBaiduMap(double lat,double lon,String name) {
        if (checkMapAppsIsExist(getContext(), "com.baidu.BaiduMap")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // No package is set here, so any app that handles this URI scheme may take it. The
            // installed check is what gates the launch.
            intent.setData(Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:"+name+"|latlng:"+lat+","+lon+"&mode=transit&sy=3&index=0&target=1"));
            startActivity(intent);
            dialog.dismiss();
        } else {

            ToastUtil.showShort(getContext(),"百度地图未安装");
        }
    }

    private void openTencent(double lat,double lon,String name) {
        if (checkMapAppsIsExist(getContext(), "com.tencent.map")) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("qqmap://map/routeplan?type=bus&from=我的位置&fromcoord=0,0&to="+name+"&tocoord="+lat+","+lon+"&policy=1&referer=myapp"));
            startActivity(intent);
            dialog.dismiss();
        } else {
            ToastUtil.showShort(getContext(),"腾讯地图未安装");
        }
    }

    //校验是否安装了地图应用
    public boolean checkMapAppsIsExist(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is not installed. The exception is caught,
            // packageInfo stays null, and the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    //  注册广播
    private void registerReceiver(){
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reloadData");
        broadcastManager.registerReceiver(mReloadReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with registerReceiver in initView so a detached fragment no longer refetches on
        // reloadData.
        broadcastManager.unregisterReceiver(mReloadReceiver);
    }

}
