/*
 * Lists the user's non-void applications and opens the QR code screen for a tapped one. initView
 * binds a StuInfoAdapter that calls setData for each row, and initData sends a single POST
 * carrying a timestamp and the app token. The success callback keeps only records with is_void
 * equal to 0, refreshes the adapter and shows the no-data image when nothing remains. A tap passes
 * the ApplyInfo to QrCodeActivity as the ApplyInfo extra.
 */
package com.cytebex.hpzs.functions.my.activity;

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
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.main.bean.ApplyInfo;
import com.cytebex.hpzs.functions.my.adapter.StuInfoAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QrCodeListActivity extends ToolbarActivity implements StuInfoAdapter.DetailViewHolderListener,AdapterView.OnItemClickListener {

    /**
     * ApplyInfo rows backing the adapter; filled once from initData and never cleared.
     */
    private List mList;
    private StuInfoAdapter mAdpter;
    private ListView mListView;
    private Gson gson;
    private ImageView mImgNodata;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_stu_list, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("我的二维码");
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mList = new ArrayList();
        mAdpter = new StuInfoAdapter(this, mList,this);
        mListView.setAdapter(mAdpter);
        mImgNodata=(ImageView)findViewById(R.id.img_nodata);
    }

    @Override
    public void initData() {
        gson = new Gson();
        getApplyList();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApplyInfo applyInfo = (ApplyInfo) mList.get(position);

        Intent intent = new Intent(this, QrCodeActivity.class);
        // The extra key must match the one QrCodeActivity reads, which reads it without a null
        // check.
        intent.putExtra("ApplyInfo", applyInfo);
        startActivity(intent);
    }

    /**
     * 获取报名列表
     */
    private void getApplyList() {

        //创建要提交的参数
        Map<String, String> jsonparent = new HashMap<String, String>();
        // Unlike the house screens, this request uses the stored app token with a timestamp rather
        // than deriving openid and token from the password.
        jsonparent.put("time", MyTimeUtils.getTimestamp());
        jsonparent.put("token", App.getToken());

        HttpBaseUtil.postRequest(this, "https://api.enrollment.example/api/Apply/getList", jsonparent, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                Type type = new TypeToken<ResponseInfo<List<ApplyInfo>>>() {
                }.getType();
                ResponseInfo<List<ApplyInfo>> responseInfo = gson.fromJson(result.toString(), type);
                if (responseInfo != null && responseInfo.getCode() == 1) {
                    List<ApplyInfo> datas = responseInfo.getData();
                    if (datas != null && datas.size()>0) {
                        for (int i = 0; i < datas.size(); i++) {
                            ApplyInfo applyInfo = datas.get(i);
                            // Records with any nonzero is_void are skipped, so a response made
                            // only of void records still ends with the no-data image shown.
                            if (applyInfo.getIs_void() == 0) {
                                mList.add(applyInfo);
                            }
                        }
                        // Both the adapter refresh and the no-data decision follow the filtering,
                        // so they reflect what is actually listed.
                        mAdpter.notifyDataSetChanged();
                        mImgNodata.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                    }else {
                        mImgNodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A nonzero code or an unparsable body shows the no-data image; the server
                    // message is shown only when a response object was parsed.
                    mImgNodata.setVisibility(View.VISIBLE);
                    if (responseInfo != null) {
                        ToastUtil.showShort(QrCodeListActivity.this, responseInfo.getMsg());
                    }
                }
            }

            @Override
            public void responseFaild(String error) {
                // A transport failure only shows the error and leaves the no-data image unchanged.
                ToastUtil.showShort(QrCodeListActivity.this, error);
            }
        });
    }


    @Override
    public void setData(StuInfoAdapter.ViewHolder holder, int position) {
        ApplyInfo applyInfo = (ApplyInfo) mList.get(position);
        holder.tv_cardId.setText(applyInfo.getIdcard());
        holder.tv_name.setText(applyInfo.getName());
        // The round avatar is drawn from the applicant's name text.
        holder.imageView.setText4CircleImage(applyInfo.getName());
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
