/*
 * Shows a grid of areas for browsing admission policies. initData asks the server for the area
 * list. The response callback rebuilds mList with a fixed 民办 entry first, then the server's areas,
 * and refreshes the AreaAdapter, which calls back into setData to colour and label each cell. A
 * tap opens AreaPolicyListActivity with the chosen AreaEducationInfo, and fromType tells the 民办
 * cell at position 0 apart from the area cells. Colours, labels and fromType all depend on the
 * order of mList.
 */
package com.cytebex.hpzs.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.functions.main.adapter.AreaAdapter;
import com.cytebex.hpzs.functions.main.bean.AreaEducationInfo;
import com.cytebex.hpzs.functions.policy.activity.AreaPolicyListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyFragment extends BaseFragment implements AreaAdapter.DetailViewHolderListener, AdapterView.OnItemClickListener {
    private GridView mGridView;
    /**
     * Raw list shared with AreaAdapter, holding AreaEducationInfo items; after any successful
     * response its position 0 is the locally built 民办 entry.
     */
    private List mList;
    private AreaAdapter mAdapter;
    private ImageView mImgNodata;
    private TextView mTxtTtitle;
    private Gson gson;
    private Activity activity;
    private Context context;
    private int width;//屏幕宽度

    @Override
    protected void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.gridview);
        mList = new ArrayList<AreaEducationInfo>();
        mAdapter = new AreaAdapter(getActivity(), mList, this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mImgNodata = (ImageView) view.findViewById(R.id.img_nodata);
        mTxtTtitle = (TextView) view.findViewById(R.id.tool_title);

        //获取状态栏高度
        int resourceId = mTxtTtitle.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Fallback used when the platform has no status_bar_height dimen (resourceId 0), so the
        // title still gets some top offset.
        int statusBarHeight = 20;
        if (resourceId > 0) {
            statusBarHeight = mTxtTtitle.getResources().getDimensionPixelSize(resourceId);
        }
        //适配沉浸式状态栏
        LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) mTxtTtitle.getLayoutParams();
        // Adds the status bar height to the title's current top, so a 63 px bar with a top of 0
        // gives a 63 px margin and keeps the title below the bar.
        layoutparams.topMargin = statusBarHeight + mTxtTtitle.getTop();
        mTxtTtitle.setLayoutParams(layoutparams);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity= activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected void initData() {
        WindowManager wm = getActivity().getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        gson = new Gson();
        getAreaList();
    }

    private void getAreaList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", App.getToken());
        params.put("time", MyTimeUtils.getTimestamp());
        // Sends the session token and current timestamp; the result comes back in the listener
        // below, which is the only place mList is filled.
        HttpBaseUtil.postRequest(getContext(), "https://z.admission.example/api/education.Policy/getEducationList", params, true, new HttpBaseUtil.NetCallBackListener() {

            @Override
            public void responseSuccess(Object responseInfo) {
                // Clearing first means a repeated call rebuilds the list instead of stacking a
                // second 民办 entry and duplicate areas.
                mList.clear();
                AreaEducationInfo bean = new AreaEducationInfo();
                bean.setAdcode_name("民办");
                //1.首先添加第一项民办
                mList.add(bean);
                //2.添加数据
                ResponseInfo<List<AreaEducationInfo>> info = gson.fromJson(responseInfo.toString(), new TypeToken<ResponseInfo<List<AreaEducationInfo>>>() {
                }.getType());
                // Code 1 is treated as success; any other code only shows the server message, so
                // the grid is left with just the 民办 entry.
                if (info.getCode() == 1) {
                    List<AreaEducationInfo> dataList = info.getData();
                    mList.addAll(dataList);
                } else {
                    ToastUtils.showShort(info.getMsg());
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void responseFaild(String errorMsg) {
                // On a failed request mList and the grid keep whatever they showed before.
                ToastUtils.showShort(errorMsg);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes mList directly, because the adapter was built on this same
        // list.
        AreaEducationInfo bean = (AreaEducationInfo) mList.get(position);
        Intent intent = new Intent();
        intent.setClass(getContext(), AreaPolicyListActivity.class);
        intent.putExtra("AreaEducationInfo", bean);
        // Position 0 is always the synthetic 民办 entry added before the server data, so only it
        // gets fromType 0.
        if (position == 0) {//民办
            intent.putExtra("fromType", 0);
        } else {//区域政策列表
            intent.putExtra("fromType", 1);
        }
        startActivity(intent);
    }

    @Override
    public void setData(AreaAdapter.ViewHolder holder, int position) {
        AreaEducationInfo bean = (AreaEducationInfo) mList.get(position);
        String color = "#4393bc";
        // Positions 0 to 12 each get their own colour; any later position keeps the initial value,
        // so position 15 is drawn in #4393bc like position 0.
        switch (position){
            case  0:
                color = "#4393bc";
                break;
            case  1:
                color = "#f0a259";
                break;
            case  2:
                color = "#87e947";
                break;
            case  3:
                color = "#f36ddb";
                break;
            case  4:
                color = "#46c49d";
                break;
            case  5:
                color = "#7ecdfc";
                break;
            case  6:
                color = "#5ba5ec";
                break;
            case  7:
                color = "#904dfc";
                break;
            case  8:
                color = "#f38a91";
                break;
            case  9:
                color = "#f1ba7a";
                break;
            case  10:
                color = "#aebdff";
                break;
            case  11:
                color = "#ed9040";
                break;
            case  12:
                color = "#4393bd";
                break;
        }
        holder.img_area.setColor(color);
        // Only this area name gets a shorter circle label, 河口; tv_name below still shows the full
        // name.
        if ("老河口市".equals(bean.getAdcode_name())){
            holder.img_area.setText4CircleImage("河口");
        }else {
            holder.img_area.setText4CircleImage(bean.getAdcode_name());
        }
        holder.tv_name.setText(bean.getAdcode_name());
        // The red marker is hidden for every cell.
        holder.img_red.setVisibility(View.GONE);
    }

    @Override
    public int setRootViewId() {
        return R.layout.fragment_zszc;
    }
}
