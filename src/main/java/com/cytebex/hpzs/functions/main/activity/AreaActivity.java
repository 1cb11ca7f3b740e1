/*
 * Shows a grid of regions that is refetched on every onResume; the result of a tap depends on the
 * fromType extra. With fromType 1, the region must have an education_id, and tapping it opens that
 * region's article list. Otherwise the tap checks that users flagged for replenishment pick only
 * their assigned region. It then stores the region code and name in SPUtils and opens
 * AddStuActivity, passing the planInfo extra through. setData colours each cell by its position
 * and shows the unread red dot only in mode 1.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.functions.main.adapter.AreaAdapter;
import com.cytebex.hpzs.functions.main.bean.AreaEducationInfo;
import com.cytebex.hpzs.functions.rxsq.activity.AddStuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaActivity extends ToolbarActivity implements AreaAdapter.DetailViewHolderListener {

    /**
     * Holds the AreaEducationInfo entries from the latest fetch, read by position in both the
     * click listener and setData.
     */
    private List mList;
    private GridView mGridView;
    private AreaAdapter mAdpter;
    private Gson gson;
    private ImageView mImgNodata;
    /**
     * 0为入学申请，不显示红点；1为区县文章列表，有未读数时显示红点
     */
    private int fromType;

    @Override
    public View setRootView() {

        return LayoutInflater.from(AreaActivity.this).inflate(R.layout.activity_home_area, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("选择区县");
        // Defaults to 0 when the extra is missing, which selects the application path.
        fromType = getIntent().getIntExtra("fromType", 0);
        mImgNodata = (ImageView) findViewById(R.id.img_nodata);
        mGridView = (GridView) findViewById(R.id.gridview);
        mList = new ArrayList();
        mAdpter = new AreaAdapter(this, mList, AreaActivity.this);
        mGridView.setAdapter(mAdpter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaEducationInfo info = (AreaEducationInfo) mList.get(position);
                Intent intent = new Intent();
                if (fromType == 1) {
                    // An empty or null education_id blocks navigation and asks for the region's
                    // education bureau to be added.
                    if (!TextUtils.isEmpty(info.getEducation_id())) {
                        intent.setClass(AreaActivity.this, AreaArticleListActivity.class);
                        intent.putExtra("AreaEducationInfo", info);
                        startActivity(intent);
                    } else {
                        ToastUtils.showShort("请添加" + info.getAdcode_name() + "对应的教育局");
                    }
                } else {
                    // A non-zero is_replenish restricts the choice to replenish_adcode; a zero
                    // value allows any region.
                    if (App.getUserInfo().getIs_replenish() != 0) {
                        String replenishAdcode = App.getUserInfo().getReplenish_adcode();
                        // The comparison calls equals on the tapped region's code, so a null
                        // replenish_adcode fails the check for every region and blocks the tap.
                        if (!info.getAdcode().equals(replenishAdcode)) {
                            ToastUtils.showShort("请选择指定区县");
                            return;
                        }

                    }
                    intent.setClass(AreaActivity.this, AddStuActivity.class);
                    // planInfo is forwarded as received, with no check that it is present.
                    intent.putExtra("planInfo", getIntent().getSerializableExtra("planInfo"));
                    // The chosen code and name are saved to SPUtils' default instance before the
                    // next screen starts, so the values are already stored when it opens.
                    SPUtils.getInstance().put("adcode", info.getAdcode());
                    SPUtils.getInstance().put("adcode_name", info.getAdcode_name());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {
        gson = new Gson();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume refreshes the grid, including unread counts, whenever the user
        // returns from a child screen.
        getAreaList();
    }

    private void getAreaList() {
        Map map = new HashMap();
        map.put("token", App.getToken());
        map.put("time", MyTimeUtils.getTimestamp());
        HttpBaseUtil.postRequestWithoutDialog("http://z.admission.example/api/education.Article/getEducationList", map,
                new HttpBaseUtil.NetCallBackListener() {
                    @Override
                    public void responseSuccess(Object response) {
                        // Clearing first makes each refetch replace the grid instead of
                        // duplicating it; a non-1 code therefore leaves the grid empty.
                        mList.clear();
                        ResponseInfo<List<AreaEducationInfo>> responseInfo = gson.fromJson(response.toString(), new TypeToken<ResponseInfo<List<AreaEducationInfo>>>() {
                        }.getType());
                        if (responseInfo.getCode() == 1) {
                            List<AreaEducationInfo> array_result = responseInfo.getData();
                            mList.addAll(array_result);
                        } else {
                            ToastUtils.showShort(responseInfo.getMsg());
                        }
                        mAdpter.notifyDataSetChanged();
                    }


                    @Override
                    public void responseFaild(String errorMsg) {
                        ToastUtils.showShort(errorMsg);
                    }
                });
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }

    @Override
    public void setData(AreaAdapter.ViewHolder viewHolder, int position) {
        AreaEducationInfo info = (AreaEducationInfo) mList.get(position);
        // Positions 0 through 12 each get their own colour; any later position keeps this default,
        // so position 13 matches position 0.
        String roundColor = "#4393bc";
        switch (position) {
            case 0:
                roundColor = "#4393bc";
                break;
            case 1:
                roundColor = "#f0a259";
                break;
            case 2:
                roundColor = "#87e947";
                break;
            case 3:
                roundColor = "#f36ddb";
                break;
            case 4:
                roundColor = "#46c49d";
                break;
            case 5:
                roundColor = "#7ecdfc";
                break;
            case 6:
                roundColor = "#5ba5ec";
                break;
            case 7:
                roundColor = "#904dfc";
                break;
            case 8:
                roundColor = "#f38a91";
                break;
            case 9:
                roundColor = "#f1ba7a";
                break;
            case 10:
                roundColor = "#aebdff";
                break;
            case 11:
                roundColor = "#ed9040";
                break;
            case 12:
                roundColor = "#4393bd";
                break;
            default:
                break;
        }

        viewHolder.img_area.setColor(roundColor);
        // One region name is replaced by a shorter two-character label for the circle image; the
        // full name still appears in tv_name.
        if ("老河口市".equals(info.getAdcode_name())) {
            viewHolder.img_area.setText4CircleImage("河口");
        } else {
            viewHolder.img_area.setText4CircleImage(info.getAdcode_name());
        }

        viewHolder.tv_name.setText(info.getAdcode_name());
        // The red dot needs fromType 1 and a positive unread total. Every other case sets GONE
        // explicitly so that recycled cells do not keep a stale dot.
        if (1 == fromType) {
            if (info.getNot_read_total() > 0) {
                viewHolder.img_red.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_red.setVisibility(View.GONE);
            }
        } else {
            viewHolder.img_red.setVisibility(View.GONE);
        }
    }
}
