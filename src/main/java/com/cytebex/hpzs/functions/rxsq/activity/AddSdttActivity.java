/*
 * Three-generation household step of the enrollment flow: it loads the user's family members,
 * keeps those whose relation is neither "1" nor "2", and lets the user tap one as the grandparent
 * who owns the house. The user must also say whether the family is single-parent; choosing "no"
 * reveals fields for the other parent's name and ID card, which then become required. nextClick
 * checks these choices in order and starts ChooseHouseTypeActivity, forwarding planInfo, stuInfo
 * and parentInfo from its own Intent together with type 1, the chosen member, the single-family
 * answer and the other parent's details. StuInfoAdapter shows the list, with this activity binding
 * each row.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ListInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.StringUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.widget.FlowView;
import com.cytebex.hpzs.functions.my.adapter.StuInfoAdapter;
import com.cytebex.hpzs.functions.rxsq.bean.PersonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 三代同堂，选择祖辈（房产所有人）并填写家庭情况
 */
public class AddSdttActivity extends ToolbarActivity implements StuInfoAdapter.DetailViewHolderListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private FlowView mFlowView;
    private ListView mListView;
    private TextView mTxtNodata;
    private TextView mTxtSdttName;
    private RadioGroup mRgSingle;
    private LinearLayout mLayoutOther;
    private EditText mEdtOtherName;
    private EditText mEdtOtherCard;
    private Button mBtnPrev;
    private Button mBtnNext;

    /**
     * Raw list shared with mAdpter; it holds only PersonInfo entries, which setData and
     * onItemClick cast back.
     */
    private List mList;
    private StuInfoAdapter mAdpter;
    private List<String> mLabels = new ArrayList<>();
    /**
     * Created in initData, and the request callback parses with it, so getFamilyList must run
     * after it is set, as it does there.
     */
    private Gson gson;

    /**
     * Null until a row is tapped; nextClick refuses to continue while it is null.
     */
    private PersonInfo sdttInfo;
    /**
     * "1" 单亲家庭，"0" 非单亲家庭，未选择时为空
     */
    private String isSingleFamily = "";

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_add_sdtt, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("三代同堂");

        mFlowView = (FlowView) findViewById(R.id.flowView);

        mListView = (ListView) findViewById(R.id.listView);
        mList = new ArrayList();
        mAdpter = new StuInfoAdapter(this, mList, this);
        mListView.setAdapter(mAdpter);
        mListView.setOnItemClickListener(this);

        mTxtNodata = (TextView) findViewById(R.id.tv_nodata);
        mTxtSdttName = (TextView) findViewById(R.id.tv_sdtt_name);

        mLayoutOther = (LinearLayout) findViewById(R.id.layout_other);
        mEdtOtherName = (EditText) findViewById(R.id.edt_other_name);
        mEdtOtherCard = (EditText) findViewById(R.id.edt_other_card);

        mRgSingle = (RadioGroup) findViewById(R.id.rg_single);
        // Switching to yes hides the other-parent fields without clearing them; nextClick then
        // ignores their text and sends empty strings.
        mRgSingle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_single_yes) {
                    isSingleFamily = "1";
                    mLayoutOther.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_single_no) {
                    isSingleFamily = "0";
                    mLayoutOther.setVisibility(View.VISIBLE);
                }
            }
        });

        mBtnPrev = (Button) findViewById(R.id.btn_prev);
        mBtnPrev.setOnClickListener(this);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
    }

    @Override
    public void initData() {
        gson = new Gson();

        mLabels.add("学生信息");
        mLabels.add("家长信息");
        mLabels.add("房产信息");
        mFlowView.setLabels(mLabels);

        getFamilyList();
    }

    /**
     * 获取家庭成员列表，只保留祖辈（关系不是父母的成员）
     */
    private void getFamilyList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", App.getToken());
        params.put("time", MyTimeUtils.getTimestamp());
        // Asks for up to 1000 members in one page, so no paging is done here.
        params.put("pagesize", "1000");
        HttpBaseUtil.postRequest(this,
                "http://enroll-portal.example/api/" + "Family" + "/getList",
                params, true, new HttpBaseUtil.NetCallBackListener() {
                    @Override
                    public void responseSuccess(Object result) {
                        // A TypeToken keeps the nested generic types that erasure would drop; a
                        // null result is handled below.
                        ResponseInfo<ListInfo<PersonInfo>> responseInfo =
                                gson.fromJson(result.toString(),
                                        new TypeToken<ResponseInfo<ListInfo<PersonInfo>>>() {
                                        }.getType());

                        // Cleared before the code is checked, so an error response also drops any
                        // earlier rows.
                        mList.clear();
                        if (responseInfo != null && responseInfo.getCode() == 1) {
                            // When code is 1 the outer data object must be present; only the inner
                            // list is null-checked.
                            List<PersonInfo> list = responseInfo.getData().getData();
                            if (list != null) {
                                for (PersonInfo info : list) {
                                    // Relations "1" and "2" are excluded; any other value,
                                    // including a null relation, is kept as a possible
                                    // grandparent.
                                    if (!"1".equals(info.getRelation()) && !"2".equals(info.getRelation())) {
                                        mList.add(info);
                                    }
                                }
                            }
                        } else if (responseInfo != null) {
                            ToastUtil.showShort(AddSdttActivity.this, responseInfo.getMsg());
                        }
                        // The empty text shows whenever no member passes the filter, even after a
                        // successful request.
                        mTxtNodata.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
                        mAdpter.notifyDataSetChanged();
                    }

                    @Override
                    public void responseFaild(String result) {
                        // On failure mList is left as it was, so earlier rows stay in the adapter
                        // while the empty text is also shown.
                        mTxtNodata.setVisibility(View.VISIBLE);
                        ToastUtil.showShort(AddSdttActivity.this, result);
                    }
                });
    }

    @Override
    public void setData(StuInfoAdapter.ViewHolder holder, int position) {
        // The position indexes mList directly, which matches the adapter because both share the
        // same list.
        PersonInfo info = (PersonInfo) mList.get(position);
        holder.rightImage.setVisibility(View.GONE);
        holder.tv_cardId.setText(info.getIdcard());
        holder.tv_name.setText(info.getName());
        holder.imageView.setText4CircleImage(info.getName());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping another row replaces the choice; rows show no selected state, only mTxtSdttName
        // changes.
        sdttInfo = (PersonInfo) mList.get(position);
        mTxtSdttName.setText(sdttInfo.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev:
                finishCurrentActivity();
                break;
            case R.id.btn_next:
                nextClick();
                break;
            default:
                break;
        }
    }

    private void nextClick() {
        // These stay empty for a single-parent family and are forwarded as empty strings.
        String otherName = "";
        String otherCard = "";
        // The checks run in order, so the first missing item picks the toast: grandparent,
        // single-family answer, then the other parent's name and card when the answer is "0".
        if (sdttInfo == null) {
            ToastUtil.showShort(AddSdttActivity.this, "请选择祖辈信息");
            return;
        } else if (TextUtils.isEmpty(isSingleFamily)) {
            ToastUtil.showShort(AddSdttActivity.this, "请选择是否为单亲家庭");
            return;
        } else if ("0".equals(isSingleFamily)) {
            otherName = StringUtils.replaceMsg(mEdtOtherName.getText().toString().trim());
            otherCard = StringUtils.replaceMsg(mEdtOtherCard.getText().toString().trim());
            if (TextUtils.isEmpty(otherName)) {
                ToastUtil.showShort(AddSdttActivity.this, "请输入另一位家长的姓名");
                return;
            } else if (TextUtils.isEmpty(otherCard)) {
                ToastUtil.showShort(AddSdttActivity.this, "请输入另一位家长的身份证号");
                return;
            }
        }

        Intent it = new Intent(AddSdttActivity.this, ChooseHouseTypeActivity.class);
        // These three extras from the previous step are passed on unchanged; a missing one is
        // forwarded as null.
        it.putExtra("planInfo", getIntent().getSerializableExtra("planInfo"));
        it.putExtra("stuInfo", getIntent().getSerializableExtra("stuInfo"));
        it.putExtra("parentInfo", getIntent().getSerializableExtra("parentInfo"));
        it.putExtra("type", 1);
        it.putExtra("sdttInfo", sdttInfo);
        it.putExtra("is_single_family", isSingleFamily);
        it.putExtra("other_name", otherName);
        it.putExtra("other_membercard", otherCard);
        // This screen is not finished, so it stays on the back stack with its choices intact.
        startActivity(it);
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
