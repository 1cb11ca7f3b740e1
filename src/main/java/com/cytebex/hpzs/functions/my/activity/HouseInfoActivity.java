/*
 * Shows one house record passed in the launching intent under the houseInfo extra. initData uses
 * house_type to pick which pipe-separated attachment fields feed the image grid. It then fills the
 * address and code fields and hides the rows that type does not use. The grid holds relative paths
 * in mList; a tap prefixes each path with the portal host and opens PicViewerActivity at the
 * tapped index. The edit texts are only filled here and never read back.
 */
package com.cytebex.hpzs.functions.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.PicViewerActivity;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.widget.NoScrollGridView;
import com.cytebex.hpzs.functions.rxsq.adapter.ImageAdapter;
import com.cytebex.hpzs.functions.rxsq.bean.HouseInfo;

import java.util.ArrayList;

/**
 * Desc: 房产详情
 */
public class HouseInfoActivity extends ToolbarActivity {

    private TextView mTxtJzzh;

    private EditText mEdtName, mEdtAddr, mEdtJzzh, mEdtYyzz;

    private LinearLayout mLayoutYyzz;
    private LinearLayout mLayoutJzzh;

    private NoScrollGridView mGridView;

    /**
     * Relative image paths in display order; the adapter reads this list directly, so it must be
     * filled before notifyDataSetChanged.
     */
    private ArrayList<String> mList;

    private ImageAdapter mAdapter;

    private HouseInfo houseInfo;

    private String housePath;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_houseinfo, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("房产详情");

        mTxtJzzh = (TextView) findViewById(R.id.tv_jjzh);

        mEdtName = (EditText) findViewById(R.id.edt_name);
        mEdtJzzh = (EditText) findViewById(R.id.edt_jzzh);
        mEdtAddr = (EditText) findViewById(R.id.edt_addr);
        mEdtYyzz = (EditText) findViewById(R.id.edt_yyzz);

        mLayoutJzzh = (LinearLayout) findViewById(R.id.layout_jzzh);
        mLayoutYyzz = (LinearLayout) findViewById(R.id.layout_yyzz);

        mGridView = (NoScrollGridView) findViewById(R.id.gridview);
        mList = new ArrayList<>();
        //这里的mlist是存放的图片url地址
        mAdapter = new ImageAdapter(this, mList);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh absolute list is built on every tap, leaving mList relative; the tapped
                // position works as the viewer's start index because both lists share order and
                // length.
                ArrayList<String> imgList = new ArrayList<String>();
                for (int i = 0; i < mList.size(); i++) {
                    imgList.add("http://enroll-portal.example" + mList.get(i));
                }
                // The list travels as a Serializable under list, together with the start index and
                // a title under name.
                Intent picIntent = new Intent(HouseInfoActivity.this, PicViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", imgList);
                bundle.putInt("index", position);
                bundle.putString("name", "图片查看");
                picIntent.putExtras(bundle);
                startActivity(picIntent);
            }
        });
    }

    /**
     * Expects the houseInfo extra to be present, and relies on initView having already created
     * mList, mAdapter and the views it writes to.
     */
    @Override
    public void initData() {
        //获取数据
        houseInfo = (HouseInfo) getIntent().getSerializableExtra("houseInfo");
        //图片附件
        if ("1".equals(houseInfo.getHouse_type()) ||
                "5".equals(houseInfo.getHouse_type())) {
            // Types 1 and 5 use only the attachment field, and type 4 uses the replacement field
            // and then the demolition field. Every other type, including a null type, collects
            // five fields in the order listed below.
            String attachment = houseInfo.getAttachment();
            if (!TextUtils.isEmpty(attachment)) {
                // Splitting on a literal pipe drops trailing empty pieces, and the check below
                // skips inner ones: a|b||c| yields a, b and c.
                String[] images = attachment.split("\\|");
                for (int i = 0; i < images.length; i++) {
                    if (!TextUtils.isEmpty(images[i])) {
                        mList.add(images[i]);
                    }
                }
            }
        } else if ("4".equals(houseInfo.getHouse_type())) {
            //拆迁安置
            String attachmentReplacement = houseInfo.getAttachment_replacement();
            if (!TextUtils.isEmpty(attachmentReplacement)) {
                String[] images = attachmentReplacement.split("\\|");
                for (int i = 0; i < images.length; i++) {
                    if (!TextUtils.isEmpty(images[i])) {
                        mList.add(images[i]);
                    }
                }
            }
            // Demolition images are added after the replacement ones, so they appear after them in
            // the grid and in the viewer.
            String attachmentDemolition = houseInfo.getAttachment_demolition();
            if (!TextUtils.isEmpty(attachmentDemolition)) {
                String[] images = attachmentDemolition.split("\\|");
                for (int i = 0; i < images.length; i++) {
                    if (!TextUtils.isEmpty(images[i])) {
                        mList.add(images[i]);
                    }
                }
            }
        } else {
            //attachment | residence_pic_url | company_pic_url | insurance_pic_url | other_pic_url
            if (!TextUtils.isEmpty(houseInfo.getAttachment())) {
                // Each field is checked for emptiness before it is split, so a null or empty field
                // adds nothing.
                String[] images = houseInfo.getAttachment().split("\\|");
                for (int i = 0; i < images.length; i++) {
                    if (!TextUtils.isEmpty(images[i])) {
                        mList.add(images[i]);
                    }
                }
            }
            //合同或居住证
            if (!TextUtils.isEmpty(houseInfo.getResidence_pic_url())) {
                String[] images = houseInfo.getResidence_pic_url().split("\\|");
                for (int i = 0; i < images.length; i++) {
                    if (!TextUtils.isEmpty(images[i])) {
                        mList.add(images[i]);
                    }
                }
            }
            //营业执照
            if (!TextUtils.isEmpty(houseInfo.getCompany_pic_url())) {
                String[] images = houseInfo.getCompany_pic_url().split("\\|");
                for (int i = 0; i < images.length; i++) {
                    if (!TextUtils.isEmpty(images[i])) {
                        mList.add(images[i]);
                    }
                }
            }
            //保险合同
            if (!TextUtils.isEmpty(houseInfo.getInsurance_pic_url())) {
                String[] images = houseInfo.getInsurance_pic_url().split("\\|");
                for (int i = 0; i < images.length; i++) {
                    if (!TextUtils.isEmpty(images[i])) {
                        mList.add(images[i]);
                    }
                }
            }
            //其他
            if (!TextUtils.isEmpty(houseInfo.getOther_pic_url())) {
                String[] images = houseInfo.getOther_pic_url().split("\\|");
                for (int i = 0; i < images.length; i++) {
                    if (!TextUtils.isEmpty(images[i])) {
                        mList.add(images[i]);
                    }
                }
            }
        }
        // One refresh after all fields are collected; the grid stays empty if no field held a
        // path.
        mAdapter.notifyDataSetChanged();
        mEdtAddr.setText(houseInfo.getAddress());
        // The same type codes now choose labels and visibility. Type 1 labels the code row by
        // code_type: 1 or 2 gives 房产证号 and anything else gives 合  同  号. Types 3 and 4 hide both
        // rows, type 5 uses 合  同  号, and any other type shows both the residence code and the
        // company code.
        if ("1".equals(houseInfo.getHouse_type())) {
            mLayoutYyzz.setVisibility(View.GONE);
            if ("1".equals(houseInfo.getCode_type()) ||
                    "2".equals(houseInfo.getCode_type())) {
                mTxtJzzh.setText("房产证号");
            } else {
                mTxtJzzh.setText("合  同  号");
            }
            mEdtJzzh.setText(houseInfo.getCode());
        } else if ("3".equals(houseInfo.getHouse_type()) ||
                "4".equals(houseInfo.getHouse_type())) {
            mLayoutYyzz.setVisibility(View.GONE);
            mLayoutJzzh.setVisibility(View.GONE);
        } else if ("5".equals(houseInfo.getHouse_type())) {
            mLayoutYyzz.setVisibility(View.GONE);
            mTxtJzzh.setText("合  同  号");
            mEdtJzzh.setText(houseInfo.getCode());
        } else {
            //居住证号与营业执照号
            mLayoutYyzz.setVisibility(View.VISIBLE);
            // Here mTxtJzzh keeps its label from the layout, since only types 1 and 5 set it.
            mEdtJzzh.setText(houseInfo.getResidence_code());
            mEdtYyzz.setText(houseInfo.getCompany_code());
        }
    }


    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }

}
