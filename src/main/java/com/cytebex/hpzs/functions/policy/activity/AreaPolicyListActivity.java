/*
 * Lists policy article titles for one area and opens the detail screen when a row is tapped.
 * initView reads the intent extras and binds a PolicyAdapter to mList, and initData then posts a
 * single request whose success callback appends results to mList and refreshes the adapter. The
 * activity is also the adapter's row callback and sets each row's title from mList. The request
 * needs initView to have run first, because it reads areaEducationInfo and toggles mImgNodata.
 */
package com.cytebex.hpzs.functions.policy.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ArticleInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.main.bean.AreaEducationInfo;
import com.cytebex.hpzs.functions.policy.adapter.PolicyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*政策列表 通用*/
public class AreaPolicyListActivity extends ToolbarActivity implements PolicyAdapter.DetailViewHolderListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private PolicyAdapter mAdapter;
    private Gson gson;
    private List mList;
    private AreaEducationInfo areaEducationInfo;
    /**
     * Any value other than 0, including the -1 default when the extra is missing, takes the
     * education branch in getArticleList.
     */
    private int fromType = -1;// 0 学前 1区域
    private ImageView mImgNodata;//空数据

    @Override
    public View setRootView(){
        return LayoutInflater.from(this).inflate(R.layout.activity_areapolicy_list, null);
    }

    @Override
    public void initView() {
        // This is dereferenced for the title a few lines down, so the starting intent must carry
        // this extra or initView throws a NullPointerException.
        areaEducationInfo= (AreaEducationInfo) getIntent().getSerializableExtra("AreaEducationInfo");
        fromType = getIntent().getIntExtra("fromType",-1);

        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText(areaEducationInfo.getAdcode_name());

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        // The adapter keeps this same list object, so rows change only by mutating mList and then
        // calling notifyDataSetChanged.
        mList = new ArrayList();
        mAdapter = new PolicyAdapter(this,mList,this);
        mListView.setAdapter(mAdapter);
        mImgNodata = (ImageView)findViewById(R.id.img_nodata);

    }

    @Override
    public void initData() {
        gson = new Gson();
        getArticleList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleInfo articleInfo = (ArticleInfo) mList.get(position);
        Intent intent = new Intent(this, PolicyDetailActivity.class);
        intent.putExtra("ArticleInfo", articleInfo);
        // The type is passed on so the detail screen calls the getDetail endpoint that matches
        // this list.
        intent.putExtra("fromType",fromType);//哪个类型
        startActivity(intent);
    }

    //列表
    private void getArticleList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", App.getToken());
        params.put("time", MyTimeUtils.getTimestamp());
        // Example: fromType 0 posts only token and time to the manage URL, while fromType 1 or -1
        // posts to the education URL and adds education_id.
        String url = "";
        if (fromType ==0){//学前
            url = "https://z.policy-portal.example/api/manage.Policy/getList";
        }else {
            url = "https://z.policy-portal.example/api/education.Policy/getList";
            params.put("education_id", areaEducationInfo.getEducation_id());
        }
        HttpBaseUtil.postRequest(this, url, params, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<List<ArticleInfo>> info = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<List<ArticleInfo>>>() {
                }.getType());
                // A code of 1 means success. Results are appended rather than replacing mList, so
                // a second call would add the same articles again.
                if (info.getCode() == 1) {
                    List<ArticleInfo> list = info.getData();
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                        mImgNodata.setVisibility(View.GONE);
                    }else {
                        mImgNodata.setVisibility(View.VISIBLE);
                        ToastUtils.showShort("暂无数据");
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Any other code empties the list, shows the empty-data image and shows the
                    // server's message.
                    mList.clear();
                    mImgNodata.setVisibility(View.VISIBLE);
                    ToastUtils.showShort(info.getMsg());
                }
            }

            @Override
            public void responseFaild(String message) {
                // A network failure only shows the message and leaves the list and the empty image
                // as they were.
                ToastUtil.showShort(AreaPolicyListActivity.this, message);
            }
        });
    }

    @Override
    public void setData(PolicyAdapter.ViewHolder holder, int position) {
        // The adapter calls this for each visible row, and position indexes mList directly.
        ArticleInfo info = (ArticleInfo) mList.get(position);
        holder.tv_name.setText(info.getTitle());
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }

}
