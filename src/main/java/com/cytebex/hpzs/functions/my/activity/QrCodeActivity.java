/*
 * Shows one application's number as both a QR code and a barcode. initView reads the ApplyInfo
 * extra, builds the number from the signed-in user id plus the application id, renders both images
 * sized to the screen width, and then recolours the toolbar and status bar and pushes the toolbar
 * below the status bar. It relies on the caller passing ApplyInfo, as the list screen does.
 */
package com.cytebex.hpzs.functions.my.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.util.ZXingUtils;
import com.cytebex.hpzs.functions.main.bean.ApplyInfo;

public class QrCodeActivity extends ToolbarActivity {

    private ImageView mImageView;
    private ImageView mImageViewTxm;
    private TextView mTxtCode;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_qrcode, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initView() {
        ApplyInfo applyInfo = (ApplyInfo) getIntent().getSerializableExtra("ApplyInfo");

        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText(applyInfo.getName());

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Screen width in pixels sets both images: the QR code is width/2 square and the barcode
        // spans the full width at 300 px high.
        int width = outMetrics.widthPixels;


        mImageView = (ImageView) findViewById(R.id.image_qr);
        mImageViewTxm = (ImageView) findViewById(R.id.image_txm);
        mTxtCode = (TextView) findViewById(R.id.tv_code);

        //生成二维码内容
        String login_userId = App.getUserInfo().getUserid();
        String apply_uId = "" + applyInfo.getId();
        String uId = login_userId + "" + apply_uId;
        // Drops the first four characters of the joined ids, e.g. user id 1234567 and apply id 89
        // give 123456789 and the shown number 56789; a joined string shorter than four characters
        // throws.
        String unionId = uId.substring(4, uId.length());

        //设置二维码编号
        mTxtCode.setText(unionId);
        //1、生成二维码
        Bitmap bitmap = ZXingUtils.createQRImage(unionId, width / 2, width / 2);

        //2、生成条形码
        Bitmap bitmapTxm = ZXingUtils.creatBarcode(this, unionId, width, 300, false);


        mImageView.setImageBitmap(bitmap);
        mImageViewTxm.setImageBitmap(bitmapTxm);

        toolbar.setBackgroundColor(getResources().getColor(R.color.qr_bg));
        getWindow().setStatusBarColor(getResources().getColor(R.color.qr_bg));
        ImmersionBar.with(this).statusBarDarkFont(false).init();


        // Falls back to 20 px when the platform dimension cannot be found.
        int statusHeight = 20;
        int resourceId = toolbar.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = toolbar.getResources().getDimensionPixelSize(resourceId);
        }

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        // Adds the status bar height to the toolbar's top margin so the recoloured toolbar sits
        // below the status bar drawn by the immersive setup.
        linearParams.topMargin = toolbar.getTop() + statusHeight;
        toolbar.setLayoutParams(linearParams);

    }

    @Override
    public void initData() {

    }


    /**
     * 与 key 逐字节异或
     */
    private String coding(String change, String key) {
        // XORs each byte of change with the key byte at index i % key length, e.g. a 3-byte key
        // applies bytes 0,1,2,0,1,… across the input; an empty key throws ArithmeticException from
        // the modulo. Bytes use the platform default charset both ways.
        byte[] bt_key = key.getBytes();//得到 key  字节
        int ch_no = 0;
        int ch_keyno = bt_key.length;
        byte[] bt_old = change.getBytes();
        int ch_oldno = 0;
        byte[] bt_new = new byte[bt_old.length];
        int ch_newno = bt_new.length;
        for (ch_oldno = 0; ch_oldno < ch_newno; ch_oldno++) {
            ch_no = ch_oldno % ch_keyno;
            bt_new[ch_oldno] = (byte) (bt_old[ch_oldno] ^ bt_key[ch_no]);
        }
        return new String(bt_new);
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
