/*
 * Base for the house entry screens, adding the save flow on top of the photo flow. initExtras
 * reads the plan, student, parent, type and house type from the launching intent and fills the
 * read-only owner name. initGridView wires each photo grid for viewing and deleting. getHash asks
 * the server for a hash for the save page; saveData then posts the common fields plus whatever the
 * subclass adds in putHouseFields, and on success opens either the school choice or the
 * confirmation screen with all collected records. initExtras has to run before a save, since
 * saveData relies on the type, houseType and person records it sets.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.PicViewerActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MD5Utils;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.StringUtils;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.widget.NoScrollGridView;
import com.cytebex.hpzs.functions.rxsq.adapter.ImageAdapter;
import com.cytebex.hpzs.functions.rxsq.bean.HouseInfo;
import com.cytebex.hpzs.functions.rxsq.bean.PersonInfo;
import com.cytebex.hpzs.functions.rxsq.bean.PlanInfo;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Desc: 置换房、租房、自建房信息录入共用：读取上一步传来的信息，照片列表点击查看、长按删除，
 * 取 hash 后保存到 House/xsave，成功后进入选择学校或确认提交页面
 */
public abstract class HouseSaveActivity extends HousePhotoActivity {

    protected PlanInfo planInfo;
    protected PersonInfo stuInfo;
    protected PersonInfo parentInfo;
    protected PersonInfo grandInfo;
    /**
     * 1 selects the grandparent record for the owner name and family id; any other value,
     * including the default -1 when the extra is missing, uses the parent record.
     */
    protected int type;
    /**
     * Sent as house_type in the save request; subclasses also read it to decide their own fields.
     */
    protected String houseType;

    /**
     * 各页面自己的保存参数（地址之外的照片、证号等）
     */
    protected abstract void putHouseFields(Map<String, String> maps);

    /**
     * 读取上一步传来的信息，户主姓名只读显示（三代同堂为祖辈，否则为家长）
     */
    protected void initExtras(EditText edtName) {
        planInfo = (PlanInfo) getIntent().getSerializableExtra("planInfo");
        stuInfo = (PersonInfo) getIntent().getSerializableExtra("stuInfo");
        parentInfo = (PersonInfo) getIntent().getSerializableExtra("parentInfo");
        type = getIntent().getIntExtra("type", -1);
        houseType = getIntent().getStringExtra("house_type");

        // The grandparent record is read only when type is 1, so grandInfo stays null in every
        // other case.
        if (type == 1) {
            grandInfo = (PersonInfo) getIntent().getSerializableExtra("sdttInfo");
            edtName.setText(grandInfo.getName());
        } else {
            edtName.setText(parentInfo.getName());
        }
        // The owner name comes from the chosen record and is made non-focusable so it cannot be
        // edited.
        edtName.setFocusable(false);
    }

    /**
     * 点击查看大图，长按删除
     */
    protected void initGridView(NoScrollGridView gridView, final ArrayList<String> list, final ImageAdapter adapter) {
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list holds server-relative paths; each is prefixed with the server host to
                // get a viewable address, and the viewer opens at the tapped position.
                ArrayList<String> imgList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    imgList.add("http://server.example" + list.get(i));
                }
                Intent it = new Intent(HouseSaveActivity.this, PicViewerActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("list", imgList);
                data.putInt("index", position);
                data.putString("name", "图片查看");
                it.putExtras(data);
                startActivity(it);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new MaterialDialog.Builder(HouseSaveActivity.this)
                        .content("确定删除？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .positiveColor(getResources().getColor(R.color.Blue))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Removing from the shared list and notifying the adapter is
                                // enough, since the subclass keeps the same list object and reads
                                // it again when saving.
                                list.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
                // Returning true consumes the long press, so the item click handler does not also
                // open the viewer.
                return true;
            }
        });
    }

    /**
     * 先取 hash 再保存；btnNext 在请求结束后重新可点，edtAddr 为房屋地址
     */
    protected void getHash(final Button btnNext, final EditText edtAddr) {
        Map<String, String> maps = new HashMap<>();
        maps.put("token", App.getToken());
        maps.put("time", MyTimeUtils.getTimestamp());
        // The page hash is the MD5 digest of the save endpoint address, identifying the save
        // endpoint the hash is requested for.
        maps.put("page_hash", MD5Utils.encrypt("http://server.example/api/House/xsave"));

        HttpBaseUtil.postRequest(HouseSaveActivity.this, "http://server.example/api/Hash/getHash", maps, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object t) {
                ResponseInfo<String> responseInfo = gson.fromJson(t.toString(), new TypeToken<ResponseInfo<String>>() {
                }.getType());

                // On failure the button is re-enabled here; on success it stays disabled until the
                // save request's own callbacks re-enable it.
                if (responseInfo == null || responseInfo.getCode() != 1) {
                    btnNext.setEnabled(true);
                    if (responseInfo != null) {
                        ToastUtils.showShort(responseInfo.getMsg());
                    }
                    return;
                }
                saveData(responseInfo.getData(), btnNext, edtAddr);
            }

            @Override
            public void responseFaild(String t) {
                btnNext.setEnabled(true);
                ToastUtils.showShort(t);
            }
        });
    }

    private void saveData(String hash, final Button btnNext, EditText edtAddr) {
        Map<String, String> maps = new HashMap<>();
        maps.put("time", MyTimeUtils.getTimestamp());
        maps.put("token", App.getToken());
        maps.put("hash", hash);
        if (type == 1) {
            // family_id follows the same type rule as the owner name, so the id matches the name
            // shown.
            maps.put("family_id", "" + grandInfo.getId());
        } else {
            maps.put("family_id", "" + parentInfo.getId());
        }
        maps.put("house_type", houseType);
        maps.put("address", StringUtils.replaceMsg(edtAddr.getText().toString().trim()));
        // Subclass fields are added after the common keys, so a subclass using the same key would
        // replace the common value.
        putHouseFields(maps);

        HttpBaseUtil.postRequest(HouseSaveActivity.this, "http://server.example/api/House/xsave", maps, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object t) {
                // Re-enabled before parsing, so the user can retry whatever the response holds.
                btnNext.setEnabled(true);

                ResponseInfo<HouseInfo> responseInfo = gson.fromJson(t.toString(), new TypeToken<ResponseInfo<HouseInfo>>() {
                }.getType());

                if (responseInfo != null && responseInfo.getCode() == 1) {
                    HouseInfo houseInfo = responseInfo.getData();
                    if (houseInfo != null) {
                        // school_attr comes from shared preferences. A value of 2 leads to
                        // choosing a school; any other value, including an unset one, goes
                        // straight to confirmation.
                        int school_attr = SPUtils.getInstance().getInt("school_attr");
                        Intent it = new Intent();
                        if (2 == school_attr) {
                            it.setClass(HouseSaveActivity.this, ChooseSchoolActivity.class);
                        } else {
                            it.setClass(HouseSaveActivity.this, ConfirmSubmitActivity.class);
                        }

                        it.putExtra("planInfo", planInfo);
                        it.putExtra("stuInfo", stuInfo);
                        it.putExtra("type", type);
                        it.putExtra("parentInfo", parentInfo);
                        it.putExtra("houseInfo", houseInfo);
                        // The grandparent record and its accompanying extras are passed on only
                        // for type 1, copied unchanged from this screen's own intent.
                        if (type == 1) {
                            it.putExtra("is_single_family", getIntent().getStringExtra("is_single_family"));
                            it.putExtra("other_name", getIntent().getStringExtra("other_name"));
                            it.putExtra("other_membercard", getIntent().getStringExtra("other_membercard"));
                            it.putExtra("sdttInfo", grandInfo);
                        }
                        startActivity(it);
                    } else {
                        // Code 1 with no house record is still treated as a failure, and the user
                        // is asked to press next again.
                        ToastUtil.showShort(HouseSaveActivity.this, "信息保存失败，请重新点击下一步");
                    }
                } else if (responseInfo != null) {
                    ToastUtil.showShort(HouseSaveActivity.this, responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String t) {
                btnNext.setEnabled(true);
                ToastUtil.showShort(HouseSaveActivity.this, t);
            }
        });
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
