/*
 * Lists schools fetched from the server and lets the user open a school's detail screen or start a
 * route to it in one of three map apps. initView wires the adapter to the shared mList, builds the
 * bottom map-picker dialog and registers a local receiver whose "reloadData" broadcast fetches the
 * list again; initData makes the first fetch. getSchoolList refills mList in its network callback,
 * and the adapter calls back into setData for each row. A row's map button stores its item in
 * schoolInfo before showing the dialog, and the dialog's icons read that item in onClick.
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
import com.cytebex.hpzs.functions.login.bean.UserInfo;
import com.cytebex.hpzs.functions.school.activity.SchoolInfoActivity;
import com.cytebex.hpzs.functions.school.adapter.SchoolAdapter;
import com.cytebex.hpzs.functions.school.bean.SchoolInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the adapter's row-binding callback through setData, and as the click listener for the
 * three map icons in the dialog.
 */
public class PrimarySchoolFragment extends BaseFragment implements SchoolAdapter.DetailViewHolderListener, View.OnClickListener {

	private ListView mListView;
	private SchoolAdapter mAdpter;
	private ImageView mImgNodata;
	private Dialog dialog;
	private View inflate;
	private ImageView mImgBaidu;
	private ImageView mImgQq;
	private ImageView mImgGaode;
	/**
	 * Holds the school whose map button was tapped last; onClick reads it, and it is always
	 * assigned just before the dialog is shown.
	 */
	private SchoolInfo schoolInfo;
	private Gson gson;
	/**
	 * The same list instance is handed to the adapter and later cleared and refilled in place, so
	 * notifyDataSetChanged is enough to show new data without building a new adapter.
	 */
	private List mList;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Refetches the whole list on a local "reloadData" broadcast; the "addr" extra is only logged
	 * and plays no part in the request.
	 */
	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("TAG", "------mReloadReceiver-----addr:" + intent.getStringExtra("addr"));
			getSchoolList();
		}
	};

	@Override
	protected void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.listView);
		mList = new ArrayList<>();
		mAdpter = new SchoolAdapter(getContext(),mList,this);
		mListView.setAdapter(mAdpter);
		mImgNodata = (ImageView) view.findViewById(R.id.img_nodata);
		// The dialog has to exist before any row is bound, because the row map buttons call
		// dialog.show() directly.
		initMydialog();
		registerReceiver();
	}
    /**
     * Builds a sheet anchored to the bottom of the screen and sets its width to the display width;
     * all three icons route their clicks to this fragment's onClick.
     */
    private void initMydialog() {
        dialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_map, null);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = defaultDisplay.getWidth();
        dialog.getWindow().setAttributes(attributes);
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
	public void onClick(View v) {
		// With no point the toast is shown and no map app is tried; for example a point of
		// "120.15,30.28" yields longitude 120.15 and latitude 30.28, which are passed
		// latitude-first to the open methods.
		if (!TextUtils.isEmpty(schoolInfo.getPoint())) {
			// point is stored as "longitude,latitude"
			String[] split = schoolInfo.getPoint().split(",");
			double longitude = Double.parseDouble(split[0]);
			double latitude = Double.parseDouble(split[1]);
			switch (v.getId()) {
				case R.id.image_baidu:
					openBaiduMap(latitude, longitude, schoolInfo.getName());
					break;
				case R.id.image_gaode:
					openGaoDeMap(latitude, longitude, schoolInfo.getName());
					break;
				case R.id.image_qq:
					openTencent(latitude, longitude, schoolInfo.getName());
					break;
				default:
					break;
			}
		} else {
			ToastUtil.showShort(getContext(), "暂无学校位置信息");
		}
	}


	/**
	 * 获取学校列表
	 */
	private void getSchoolList() {
		UserInfo user = App.getUserInfo();
		// Seconds since the epoch, zero-padded to ten digits, so a value of 123456789 becomes
		// "0123456789".
		String timestamp = String.format("%010d", (System.currentTimeMillis() / 1000));
		// openid and token are both derived from this one timestamp and the user's credentials, so
		// they must be computed together for the same request.
		String openid = EncryptUtil.getOpenid(timestamp, user.getPassWord(), user.getUserid());
		String token = EncryptUtil.getToken(openid, timestamp, user.getPassWord(), user.getUserid());
		Map<String, String> params = new HashMap<>();
		params.put("openid", openid);
		params.put("token", token);
		params.put("school_type", "1");
		String url = "https://school.example/api/School/getList";
		HttpBaseUtil.postRequestWithoutDialog(url, params, new HttpBaseUtil.NetCallBackListener() {
			@Override
			public void responseSuccess(Object result) {
				gson = new Gson();
				// The list is emptied before parsing, so a non-success code leaves the screen
				// empty; in that branch only a toast is shown, and the no-data image keeps its
				// previous state.
				mList.clear();
				ResponseInfo<List<SchoolInfo>> responseInfo = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<List<SchoolInfo>>>() {
				}.getType());
				// A code of 1 counts as success; only then is the no-data image toggled, depending
				// on whether any schools came back.
				if (responseInfo != null && responseInfo.getCode() == 1) {
					List<SchoolInfo> data = responseInfo.getData();
					if (data != null && data.size() > 0) {
						mList.addAll(data);
						mImgNodata.setVisibility(View.GONE);
					} else {
						mImgNodata.setVisibility(View.VISIBLE);
					}
				} else if (responseInfo != null) {
					ToastUtil.showShort(getContext(), responseInfo.getMsg());
				}
				// Runs on every success response, including error codes, so the now-empty list is
				// reflected on screen.
				mAdpter.notifyDataSetChanged();
			}

			@Override
			public void responseFaild(String message) {
				// On failure mList is left untouched, so the previously loaded rows stay visible.
				ToastUtil.showShort(getContext(), message);
			}
		});
	}

	@Override
	public void setData(SchoolAdapter.ViewHolder viewHolder, int position) {
		// The position indexes mList directly, the same list the adapter was built on.
		SchoolInfo item = (SchoolInfo) mList.get(position);
		viewHolder.tv_name.setText(item.getName());
		viewHolder.tv_addr.setText(item.getAddress());

		// The image path from the item is appended to the host; thumbnail(0.1f) first shows a copy
		// at one tenth of full size, and the same drawable serves as placeholder and error image.
		Glide.with(getContext())
				.load("http://school.example" + item.getPic())
				.thumbnail(0.1f)
				.placeholder(R.drawable.ic_empty)
				.error(R.drawable.ic_empty)
				.into( viewHolder.imageView);

		viewHolder.btn_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Remembers this row's school so that the map-icon click in onClick routes to it.
				schoolInfo = item;
				dialog.show();
			}
		});

		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),SchoolInfoActivity.class);
				// The full SchoolInfo object is handed to the detail screen under the key
				// "schoolInfo".
				intent.putExtra("schoolInfo",item);
				startActivity(intent);
			}
		});
	}

	/**
	 * 跳转高德app
	 */
	private void openGaoDeMap(double lat, double lon, String name) {
		// The intent is pinned to this package; if the app is missing, a toast is shown and the
		// dialog stays open.
		if (checkMapAppsIsExist(getContext(), "com.autonavi.minimap")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("com.autonavi.minimap");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Uri uri = Uri.parse("androidamap://route?sourceApplication=" + getString(R.string.app_name) +
					"&sname=我的位置&dlat=" + lat + "&dlon=" + lon + "&dname=" + name + "&dev=0&m=0&t=2");
			intent.setData(uri);
			startActivity(intent);
			// The dialog is dismissed only after a map app was launched.
			dialog.dismiss();
		} else {
			ToastUtil.showShort(getContext(), "高德地图未安装");
		}
	}

	/**
	 * 跳转百度app
	 */
	private void openBaiduMap(double lat, double lon, String name) {
		// No package is set here, so the "baidumap" scheme alone selects the app that handles the
		// intent; the installed-check guards against having no handler at all.
		if (checkMapAppsIsExist(getContext(), "com.baidu.BaiduMap")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String query = "origin=我的位置&destination=name:"+name+"|latlng:"+lat+","+lon;
			// The route is requested in transit mode, from the current location to the school's
			// name and coordinates.
			intent.setData(Uri.parse("baidumap://map/direction?" + query + "&mode=transit&sy=3&index=0&target=1"));
			startActivity(intent);
			dialog.dismiss();
		} else {
			ToastUtil.showShort(getContext(), "百度地图未安装");
		}
	}

	/**
	 * 跳转腾讯地图app
	 */
	private void openTencent(double lat, double lon, String name) {
		if (checkMapAppsIsExist(getContext(), "com.tencent.map")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Requests a bus route from the current location to the school's name and coordinates.
			String url = "qqmap://map/routeplan?type=bus&from=我的位置&fromcoord=0,0&to="+name+"&tocoord="+lat+","+lon+"&policy=0&referer=myapp";
			intent.setData(Uri.parse(url));
			startActivity(intent);
			dialog.dismiss();
		}else{
			ToastUtil.showShort(getContext(), "腾讯地图未安装");
		}
	}

	// 判断application是否存在
	public boolean checkMapAppsIsExist(Context context, String packagename) {
		PackageInfo packageInfo;
		try {
			// getPackageInfo throws when the package is not installed; the catch turns that into a
			// null, so the method returns false rather than throwing.
			packageInfo = context.getPackageManager().getPackageInfo(packagename,0);
		} catch (Exception e) {
			e.printStackTrace();
			packageInfo = null;
		}
		return packageInfo != null;
	}

	@Override
	public int setRootViewId() {
		return R.layout.fragment_school;
	}

	private void registerReceiver() {
		// Registered from initView and unregistered in onDetach, which keeps the two calls paired
		// for the fragment's lifetime.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("reloadData");
		broadcastManager.registerReceiver(mReloadReceiver, intentFilter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Without this the manager would keep a reference to the receiver and would call
		// getSchoolList on a detached fragment.
		broadcastManager.unregisterReceiver(mReloadReceiver);
	}
}
