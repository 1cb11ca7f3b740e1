/*
 * Feedback form: the user types text, attaches up to three images, and submits both to the server.
 * Each image is compressed and uploaded as soon as it is taken or picked, and only its returned
 * server path is kept. mList is the grid's model: slot 0 is a placeholder acting as the "add"
 * cell, and slots 1 onward hold uploaded paths. Adding runs through action sheet, onItemClick,
 * permission request, requestPermissionsSuccess, camera or gallery, onActivityResult, compression,
 * uploadCardImage, append. The submit menu item calls saveData, which joins the paths with "|".
 */
package com.cytebex.hpzs.functions.my.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.PicViewerActivity;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ImageInfo;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.EncryptUtil;
import com.cytebex.hpzs.base.util.FileUtils;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.PermissionHelper;
import com.cytebex.hpzs.base.util.PermissionInterface;
import com.cytebex.hpzs.base.util.PhotoUtil;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.util.UriUtil;
import com.cytebex.hpzs.base.widget.NoScrollGridView;
import com.cytebex.hpzs.functions.login.bean.UserInfo;
import com.cytebex.hpzs.functions.rxsq.adapter.ImageAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestActivity extends ToolbarActivity implements OnItemClickListener, PermissionInterface {
    private EditText mEdtContent;
    private NoScrollGridView mGridView;
    /**
     * Index 0 is the null placeholder added in initView; later entries are String paths from
     * uploads, which saveData casts back to String.
     */
    private List mList;
    private ImageAdapter mAdapter;
    private PermissionHelper mPermissionHelper;
    /**
     * 0 means camera, 1 means gallery; it is set before the permission request so
     * requestPermissionsSuccess knows which source to open.
     */
    private int photoType;
    /**
     * Camera output target, kept across activity recreation via the saved instance state because
     * the camera app runs while this screen may be destroyed.
     */
    private Uri fileUri;
    private PhotoUtil photoUtil;

    private final static int PHOTO_WITH_DATA = 3021;
    private final static int CAMERA_WITH_DATA = 3023;

    private String fileFath = "";
    private Gson gson;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_suggest, null);
    }

    @Override
    public void initView() {
        mPermissionHelper = new PermissionHelper(this, this);
        photoUtil = new PhotoUtil(this);
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("意见反馈");
        mEdtContent = (EditText) findViewById(R.id.et_content);
        mGridView = (NoScrollGridView) findViewById(R.id.gridview);
        mList = new ArrayList();
        // fileUri is still null here, so this adds the placeholder that occupies grid position 0.
        mList.add(fileUri);
        mAdapter = new ImageAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // The placeholder counts toward size, so size 4 means three images already:
                    // 1+3 = 4 triggers the limit toast.
                    if (mList.size() < 4) {
                        new AlertView("上传图片", null, "取消", null, new String[]{"相机拍照", "相册中选择"}, SuggestActivity.this, AlertView.Style.ActionSheet, SuggestActivity.this).show();
                    } else {
                        ToastUtil.showShort(SuggestActivity.this, "最多上传三张图片");
                    }
                } else {
                    List<String> list = new ArrayList<>();
                    // Starts at 1 to skip the placeholder and joins each stored path onto the
                    // server address to make viewable URLs.
                    for (int i = 1; i < mList.size(); i++) {
                        list.add("http://school.example" + mList.get(i));
                    }
                    Intent intent = new Intent(SuggestActivity.this, PicViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", (Serializable) list);
                    // Position 1 in the grid is index 0 in the viewer list, since the placeholder
                    // was left out.
                    bundle.putInt("index", position - 1);
                    bundle.putString("name", "图片查看");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
                // Long-pressing the add cell does nothing, but the event is still consumed below.
                if (index == 0) {
                    //这里什么都不做
                } else {
                    final String url = mList.get(index).toString();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SuggestActivity.this);
                    builder.setTitle("你确定要删除该图片吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // index was captured when the long press happened and is removed only
                            // after the user confirms.
                            mList.remove(index);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    builder.create().show();

                }

                // Returning true consumes the long press so the ordinary item click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void initData() {
        gson = new Gson();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value onOptionsItemSelected checks to trigger saveData.
        menu.add(0, 0, 0, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == 0) {
            saveData();
        }
        return true;
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Positions 0 and 1 match the order of the two action sheet entries, camera then gallery;
        // any other position does nothing.
        if (position == 0) {
            photoType = 0;
            mPermissionHelper.requestPermissions();
        } else if (position == 1) {
            photoType = 1;
            mPermissionHelper.requestPermissions();
        }
    }

    @Override
    public String[] getPermissions() {
        // Both permissions are requested for either source, so a gallery pick also needs camera
        // permission to be granted.
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public void requestPermissionsSuccess() {
        if (photoType == 0) {
            // A new output URI is made right before launch and stored in fileUri so
            // onActivityResult can find the captured photo.
            fileUri = photoUtil.getOutputMediaFileUri();
            photoUtil.useCamera(fileUri, CAMERA_WITH_DATA);
        } else if (photoType == 1) {
            photoUtil.usePhoto(PHOTO_WITH_DATA);
        }
    }

    @Override
    public void requestPermissionsFail() {
        ToastUtil.showShort(this, "请打开该应用的拍照权限！");
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //选择相册返回
                case PHOTO_WITH_DATA:
                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    // For a gallery pick, fileUri is overwritten with the chosen image, which
                    // becomes the compression source; sendUri is a fresh file that receives the
                    // compressed copy, with 20 passed to compressImage.
                    fileUri = uri;
                    Uri sendUri = photoUtil.getOutputMediaFileUri();
                    File file = FileUtils.compressImage(UriUtil.getPath(this, fileUri), UriUtil.getPath(this, sendUri), 20);
                    uploadCardImage("guestbook", file);
                    break;
                //拍照返回
                case CAMERA_WITH_DATA:
                    if (data == null) {
                        Intent intent = new Intent();
                    }
                    // For the camera, the source is the fileUri set before launch (restored if the
                    // activity was recreated), and the destination is another new output URI.
                    Uri cameraUri = photoUtil.getOutputMediaFileUri();
                    File cameraFile = FileUtils.compressImage(UriUtil.getPath(this, fileUri), UriUtil.getPath(this, cameraUri), 20);
                    uploadCardImage("guestbook", cameraFile);
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("fileUri");
    }

    private void saveData() {
        // Text is required; images are optional.
        if (TextUtils.isEmpty(mEdtContent.getText().toString())) {
            ToastUtil.showShort(this, "请输入意见建议");
            return;
        }

        String url = "";
        StringBuffer sb = new StringBuffer("");
        // Each non-empty path is followed by "|" and the last character is cut off, e.g. paths "a"
        // and "b" give "a|b|" then "a|b"; with no images pic_urls is sent as "".
        if (mList.size() > 1) {
            for (int i = 1; i < mList.size(); i++) {
                String picUrl = (String) mList.get(i);
                if (!TextUtils.isEmpty(picUrl)) {
                    sb.append(picUrl + "|");
                }
            }
            url = sb.toString();
            url = url.substring(0, url.length() - 1);
        }

        UserInfo info = App.getUserInfo();
        // Whole seconds zero-padded to ten digits, e.g. 987654321 becomes "0987654321"; openid and
        // token are both derived from this fresh value on each request.
        String new_time = String.format("%010d", System.currentTimeMillis() / 1000);
        String openid = EncryptUtil.getOpenid(new_time, info.getPassWord(), info.getUserid());
        // The token is built from the openid just computed plus the same time, password and user
        // id, so the two must be computed in this order.
        String token = EncryptUtil.getToken(openid, new_time, info.getPassWord(), info.getUserid());

        Map<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("token", token);
        map.put("content", mEdtContent.getText().toString());
        map.put("pic_urls", url);
        HttpBaseUtil.postRequest(this, "http://school.example/api/Guestbook/xadd", map, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<String> responseInfo = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<String>>() {
                }.getType());
                // Success toasts and closes the form; another code shows the server's message and
                // keeps the form open for another try.
                if (responseInfo != null && responseInfo.getCode() == 1) {
                    ToastUtil.showShort(SuggestActivity.this, "提交成功！");
                    finishCurrentActivity();
                } else if (responseInfo != null) {
                    ToastUtil.showShort(SuggestActivity.this, responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String result) {
                ToastUtil.showShort(SuggestActivity.this, result);
            }
        });


    }

    /**
     * Uploads one file under the field name uploadType, signed with openid and token derived just
     * as in saveData. On code 1 the returned URL is appended after the existing entries, so the
     * new image appears in the grid and in the next submission.
     */
    private void uploadCardImage(String uploadType, File file) {
        UserInfo info = App.getUserInfo();
        String new_time = String.format("%010d", System.currentTimeMillis() / 1000);
        String openid = EncryptUtil.getOpenid(new_time, info.getPassWord(), info.getUserid());
        String token = EncryptUtil.getToken(openid, new_time, info.getPassWord(), info.getUserid());
        Map<String, File> filesMap = new HashMap<String, File>();
        filesMap.put(uploadType, file);
        Map<String, String> coustomMap = new HashMap<String, String>();
        coustomMap.put("upload_type", uploadType);
        coustomMap.put("openid", openid);
        coustomMap.put("token", token);
        HttpBaseUtil.upLoadFile(this, "http://school.example/Uploader/upload?field=guestbook", coustomMap, filesMap, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<ImageInfo> responseInfo = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<ImageInfo>>() {
                }.getType());
                if (responseInfo.getCode() == 1) {
                    ImageInfo info = responseInfo.getData();
                    mList.add(info.getUrl());
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShort(SuggestActivity.this, responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String result) {
                ToastUtil.showShort(SuggestActivity.this, result);
            }
        });
    }

    @Override
    public int getPermissionsRequestCode() {
        // Code for the permission flow, distinct from 3021 and 3023, which identify gallery and
        // camera results.
        return 10000;
    }
}
