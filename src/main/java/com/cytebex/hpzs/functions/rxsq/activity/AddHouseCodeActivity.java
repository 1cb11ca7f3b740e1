/*
 * Screen for entering a property certificate: the user photographs one or two pages and types the
 * certificate number and house address, and the result goes back to the caller through setResult.
 * initData reads houseType from the Intent to choose the two-photo layout ("1") or the one-photo
 * layout (any other value) and prefills number, address and any earlier photo paths. Photos are
 * requested through the inherited requestPhoto; onPhotoUploaded passes each finished path to
 * showImage, which stores it in imageCodePath or imageAddrPath. submit returns a result only once
 * every required path and both text fields are non-empty.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.StringUtils;
import com.cytebex.hpzs.base.util.ToastUtil;

/**
 * Desc: 房产证/不动产证拍照上传，填写证号与房产地址，结果返回AddHouseActivity
 * houseType为证件类型："1" 房产证（证号页、地址页两张照片），"2" 不动产证（一张照片）
 */
public class AddHouseCodeActivity extends HousePhotoActivity implements View.OnClickListener {

    /**
     * 证号页（不动产证为整页）
     */
    private static final int PAGE_CODE = 0;
    /**
     * 地址页，仅房产证
     */
    private static final int PAGE_ADDR = 1;

    private TextView mTxtCode;
    private EditText mEdtCode;
    private EditText mEdtAddr;
    private TextView mTxtCodeTitle;
    private ImageView mImgCode;
    private TextView mTxtCodeState;
    private TextView mBtnCodePhoto;
    private LinearLayout mLayoutAddrPhoto;
    private ImageView mImgAddr;
    private TextView mTxtAddrState;
    private TextView mBtnAddrPhoto;
    private Button mBtnSubmit;

    /**
     * Null when the Intent has no houseType; every check uses "1".equals, so null falls into the
     * single-photo branch.
     */
    private String codeType;
    /**
     * Empty until a photo path is known; submit treats an empty path as a missing photo.
     */
    private String imageCodePath = "";
    private String imageAddrPath = "";

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_add_house_code, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);

        mTxtCode = (TextView) findViewById(R.id.tv_code);
        mEdtCode = (EditText) findViewById(R.id.edt_houseid);
        mEdtAddr = (EditText) findViewById(R.id.edt_addr);

        mTxtCodeTitle = (TextView) findViewById(R.id.tv_code_title);
        mImgCode = (ImageView) findViewById(R.id.img_code);
        mTxtCodeState = (TextView) findViewById(R.id.tv_code_state);
        mBtnCodePhoto = (TextView) findViewById(R.id.tv_code_photo);
        mBtnCodePhoto.setOnClickListener(this);

        mLayoutAddrPhoto = (LinearLayout) findViewById(R.id.layout_addr_photo);
        mImgAddr = (ImageView) findViewById(R.id.img_addr);
        mTxtAddrState = (TextView) findViewById(R.id.tv_addr_state);
        mBtnAddrPhoto = (TextView) findViewById(R.id.tv_addr_photo);
        mBtnAddrPhoto.setOnClickListener(this);

        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        codeType = getIntent().getStringExtra("houseType");
        // A missing extra gives null, and setText(null) just leaves the field empty.
        mEdtCode.setText(getIntent().getStringExtra("code"));
        mEdtAddr.setText(getIntent().getStringExtra("addr"));

        if ("1".equals(codeType)) {
            tool_title.setText("房产证信息");
            mTxtCode.setText("房产证号");
            mEdtCode.setHint("请输入房产证号");
            mTxtCodeTitle.setText("房产证证号页");
            mImgCode.setImageResource(R.mipmap.fcz1);
            // Only type "1" shows the address-page block; otherwise it is hidden and that photo is
            // never required.
            mLayoutAddrPhoto.setVisibility(View.VISIBLE);
            mImgAddr.setImageResource(R.mipmap.fcz2);
        } else {
            tool_title.setText("不动产证信息");
            mTxtCode.setText("不动产证号");
            mEdtCode.setHint("请输入不动产证号");
            mTxtCodeTitle.setText("不动产证");
            mImgCode.setImageResource(R.mipmap.bdcz);
            mLayoutAddrPhoto.setVisibility(View.GONE);
        }

        // Prefilling goes through showImage, which also sets the stored path, so a form reopened
        // with paths passes submit without new photos.
        String codePath = getIntent().getStringExtra("imageCodePath");
        if (!TextUtils.isEmpty(codePath)) {
            showImage(PAGE_CODE, codePath);
        }
        String addrPath = getIntent().getStringExtra("imageAddrPath");
        // An address-page path is ignored unless the type is "1", matching the hidden block.
        if ("1".equals(codeType) && !TextUtils.isEmpty(addrPath)) {
            showImage(PAGE_ADDR, addrPath);
        }
    }

    /**
     * 记录已上传的照片路径，并替换示例图
     */
    private void showImage(int page, String path) {
        // Any page value other than PAGE_CODE is treated as the address page.
        if (page == PAGE_CODE) {
            imageCodePath = path;
            mTxtCodeState.setText("已上传");
            // The path is appended to a fixed server base before HttpBaseUtil.resolveUrl; only the
            // bare path is kept and later returned. ic_empty shows while loading and if loading
            // fails.
            Glide.with(this).load(HttpBaseUtil.resolveUrl("http://server.example" + path)).placeholder(R.drawable.ic_empty).error(R.drawable.ic_empty).into(mImgCode);
        } else {
            imageAddrPath = path;
            mTxtAddrState.setText("已上传");
            Glide.with(this).load(HttpBaseUtil.resolveUrl("http://server.example" + path)).placeholder(R.drawable.ic_empty).error(R.drawable.ic_empty).into(mImgAddr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code_photo:
                requestPhoto(PAGE_CODE);
                break;
            case R.id.tv_addr_photo:
                requestPhoto(PAGE_ADDR);
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // The order of checks decides which message shows: photos first, then number, then
        // address. Example: type "2" with a photo but an empty number skips the address-page check
        // because isFcz is false, and shows the number prompt.
        boolean isFcz = "1".equals(codeType);
        String code = StringUtils.replaceMsg(mEdtCode.getText().toString().trim());
        String address = StringUtils.replaceMsg(mEdtAddr.getText().toString().trim());
        if (TextUtils.isEmpty(imageCodePath)) {
            ToastUtil.showShort(AddHouseCodeActivity.this, isFcz ? "请拍照上传房产证证号页" : "请拍照上传不动产证");
            return;
        } else if (isFcz && TextUtils.isEmpty(imageAddrPath)) {
            ToastUtil.showShort(AddHouseCodeActivity.this, "请拍照上传房产证地址页");
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(AddHouseCodeActivity.this, isFcz ? "请输入房产证号" : "请输入不动产证号");
            return;
        } else if (TextUtils.isEmpty(address)) {
            ToastUtil.showShort(AddHouseCodeActivity.this, "请输入房产地址");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("address", address);
        intent.putExtra("imageCodePath", imageCodePath);
        // For any type other than "1" the address-page path is sent back empty.
        intent.putExtra("imageAddrPath", isFcz ? imageAddrPath : "");
        // The caller reads the extras code, address, imageCodePath and imageAddrPath; the address
        // goes out under "address" although it came in as "addr".
        setResult(RESULT_OK, intent);
        finishCurrentActivity();
    }

    @Override
    protected void onPhotoUploaded(int group, String path) {
        showImage(group, path);
    }

    @Override
    public void onNavigationIconClicked(View view) {
        // Leaves without calling setResult, so no OK result or data goes back.
        finishCurrentActivity();
    }
}
