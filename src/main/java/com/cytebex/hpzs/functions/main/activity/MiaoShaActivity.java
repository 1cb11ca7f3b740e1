/*
 * Runs a timed school-swap round for one application passed in the intent as an ApplyInfo.
 * getMsList sends a signed request, fills the school list, and sets the submit button and
 * countdown from the round's timing. Tapping a row records schoolId; the button then calls
 * saveData, which posts the application id and the chosen school and shows the reply in a dialog.
 * Confirming the dialog clears the list and loads it again. Both requests sign with an openid and
 * a token built from the current user's password, user id and a ten-digit seconds timestamp.
 * schoolId is reset to -1 after every attempt.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.iwgang.countdownview.CountdownView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.EncryptUtil;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.login.bean.UserInfo;
import com.cytebex.hpzs.functions.main.adapter.MiaoShaAdapter;
import com.cytebex.hpzs.functions.main.bean.ApplyInfo;
import com.cytebex.hpzs.functions.main.bean.MiaoShaInfo;
import com.cytebex.hpzs.functions.main.bean.Seckill;
import com.cytebex.hpzs.functions.rxsq.bean.HouseInfo;
import com.cytebex.hpzs.functions.school.bean.SchoolInfo;
import com.mylhyl.circledialog.CircleDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MiaoShaActivity extends ToolbarActivity implements MiaoShaAdapter.DetailViewHolderListener, View.OnClickListener {
    private List mList;
    private MiaoShaAdapter mAdpter;
    private Gson gson;
    private ListView mListView;
    private ImageView mImgNodata;
    private Button mBtnMiaoSha;
    private CountdownView countdownView;

    /**
     * -1 means no school is chosen; saveData refuses any value of 0 or below.
     */
    private int schoolId = -1;

    /**
     * Holds the round's timing from the last list load; it is replaced on each successful load.
     */
    private Seckill seckill;
    /**
     * Read from the intent in initView; both requests use its id as apply_id, so it must be
     * present before either request runs.
     */
    private ApplyInfo applyInfo;

    @Override
    public View setRootView() {
        return LayoutInflater.from(MiaoShaActivity.this).inflate(R.layout.activity_miaosha, null);
    }

    @Override
    public void initView() {
        applyInfo = (ApplyInfo) getIntent().getSerializableExtra("ApplyInfo");

        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);

        mImgNodata = (ImageView) this.findViewById(R.id.img_nodata);
        mListView = (ListView) this.findViewById(R.id.listView);
        mList = new ArrayList();
        mAdpter = new MiaoShaAdapter(MiaoShaActivity.this, mList, this);
        mListView.setAdapter(mAdpter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row only stores the school id; nothing is sent until the button is
                // pressed.
                schoolId = ((SchoolInfo) mList.get(position)).getId();
            }
        });

        mBtnMiaoSha = (Button) this.findViewById(R.id.btn_miaosha);
        mBtnMiaoSha.setOnClickListener(this);
        countdownView = (CountdownView) this.findViewById(R.id.cv_countdownView);
        // When the countdown reaches zero the button is enabled and gets the active background,
        // with no further server check.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                mBtnMiaoSha.setEnabled(true);
                mBtnMiaoSha.setBackgroundResource(R.drawable.bg_button_submit);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_miaosha:
                saveData();
                break;
        }
    }

    @Override
    public void initData() {
        gson = new Gson();
        getMsList();
    }

    private void saveData() {
        // Stops before signing or sending when no row has been tapped since the last attempt.
        if (schoolId <= 0) {
            ToastUtil.showShort(MiaoShaActivity.this, "请优先选择学校！");
            return;
        }
        UserInfo userInfo = App.getUserInfo();
        long timestamp = System.currentTimeMillis() / 1000;
        // %010d pads the seconds to ten digits, so 987654321 becomes "0987654321"; the openid and
        // the token are both built from this one string.
        String time = String.format("%010d", timestamp);
        String openid = EncryptUtil.getOpenid(time, userInfo.getPassWord(), userInfo.getUserid());
        // The token takes the openid as an input, so the openid has to be computed first.
        String token = EncryptUtil.getToken(openid, time, userInfo.getPassWord(), userInfo.getUserid());

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("openid", openid);
        hashMap.put("token", token);
        hashMap.put("apply_id", applyInfo.getId() + "");
        hashMap.put("new_school_id", schoolId + "");
        HttpBaseUtil.postRequest(MiaoShaActivity.this, "https://z.admissions.example/Seckill/scramble", hashMap, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object resultData) {
                Type jsonType = new TypeToken<ResponseInfo<HouseInfo>>() {
                }.getType();
                ResponseInfo<HouseInfo> info = gson.fromJson(resultData.toString(), jsonType);
                // schoolId is cleared on success and on failure alike, so every new attempt needs
                // a fresh selection.
                schoolId = -1;
                // The dialog shows only the response message; the parsed HouseInfo data is not
                // read here.
                showResult(info.getMsg());
            }

            @Override
            public void responseFaild(String resultData) {
                schoolId = -1;
                showResult(resultData);
            }
        });
    }

    private void showResult(String msg) {
        new CircleDialog.Builder(MiaoShaActivity.this)
                .setTitle("提示")
                .setText(msg)
                .setPositive("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 刷新页面
                        mList.clear();
                        mAdpter.notifyDataSetChanged();
                        getMsList();
                    }
                })
                .show();
    }


    /**
     * 获取选学校列表
     */
    private void getMsList() {
        UserInfo userInfo = App.getUserInfo();
        // This timestamp is signed into the request and later compared with the round's end time,
        // so the check below uses the time the request was sent.
        long timestamp = System.currentTimeMillis() / 1000;
        String time = String.format("%010d", timestamp);
        String openid = EncryptUtil.getOpenid(time, userInfo.getPassWord(), userInfo.getUserid());
        String token = EncryptUtil.getToken(openid, time, userInfo.getPassWord(), userInfo.getUserid());

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("openid", openid);
        hashMap.put("token", token);
        hashMap.put("apply_id", applyInfo.getId() + "");
        HttpBaseUtil.postRequest(MiaoShaActivity.this, "https://z.admissions.example/seckill/getList.html", hashMap, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object resultData) {
                Type jsonType = new TypeToken<ResponseInfo<MiaoShaInfo>>() {
                }.getType();
                ResponseInfo<MiaoShaInfo> info = gson.fromJson(resultData.toString(), jsonType);
                if (info.getCode() == 1) {
                    MiaoShaInfo miaoShaInfo = info.getData();
                    // When no round is returned, the list is left as it is and only a short notice
                    // is shown.
                    if (miaoShaInfo.getSeckill() != null) {
                        // 设置按钮状态
                        seckill = miaoShaInfo.getSeckill();
                        // Both values are in seconds: duration is the round's surplus_time and
                        // available is end_time minus the request time.
                        int duration = (int) seckill.getSurplus_time();
                        int available = (int) (seckill.getEnd_time() - timestamp);
                        // The button is active only when the surplus is negative and the end time
                        // has not passed; for example, surplus -5 with 600 seconds left enables
                        // it.
                        if (duration < 0 && available > 0) {
                            mBtnMiaoSha.setEnabled(true);
                            mBtnMiaoSha.setBackgroundResource(R.drawable.bg_button_submit);
                        } else {
                            // Once the end time has passed, the button also reads as ended, on top
                            // of being disabled.
                            if (available < 0) {
                                mBtnMiaoSha.setText("活动已结束");
                            }
                            mBtnMiaoSha.setEnabled(false);
                            mBtnMiaoSha.setBackgroundResource(R.drawable.bg_login_btn_gray);
                        }
                        if (duration > 0) {
                            // The countdown takes milliseconds, so a surplus of 90 seconds starts
                            // it at 90000; its end listener later enables the button.
                            countdownView.start(duration * 1000); // 毫秒
                        }
                        // The schools are loaded only when a round exists, and are appended to the
                        // list that showResult cleared.
                        List<SchoolInfo> list = miaoShaInfo.getSchool();
                        if (list != null && list.size() > 0) {
                            mList.addAll(list);
                            mAdpter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showShort("暂无数据");
                    }
                } else {
                    ToastUtils.showShort(info.getMsg());
                }

            }

            @Override
            public void responseFaild(String resultData) {
                ToastUtil.showShort(MiaoShaActivity.this, resultData);
            }
        });
    }

    @Override
    public void setData(MiaoShaAdapter.ViewHolder holder, int position) {
        // Rows hold SchoolInfo objects, which the row click handler also casts to read the id.
        SchoolInfo schoolInfo = (SchoolInfo) mList.get(position);
        holder.tv_name.setText(schoolInfo.getName());
    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }
}
