/*
 * Shared photo flow for the house entry screens. A subclass calls requestPhoto with a group index,
 * the permission helper asks for camera and storage access, and on success the camera is started
 * writing to a fresh file. When the camera returns, the picture is compressed into a second file
 * and uploaded. A successful upload hands the server path back to the subclass through
 * onPhotoUploaded together with the group. The photo file and the pending group are kept in the
 * saved instance state, so the flow survives the activity being recreated while the camera is
 * open.
 */
package com.cytebex.hpzs.functions.rxsq.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.FileUtils;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.PermissionHelper;
import com.cytebex.hpzs.base.util.PermissionInterface;
import com.cytebex.hpzs.base.util.PhotoUtil;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.util.UriUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Desc: 房产信息录入页面共用的拍照上传：申请拍照权限、拍照、压缩后上传到 Upload/upload，
 * 上传成功的路径交给子类按照片分组显示
 */
public abstract class HousePhotoActivity extends ToolbarActivity implements PermissionInterface {

    /**
     * Request code used both when starting the camera and when matching its result in
     * onActivityResult.
     */
    private static final int CAMERA_WITH_DATA = 3023;

    protected Gson gson;
    private PhotoUtil photoUtil;
    private PermissionHelper mPermissionHelper;
    private Uri fileUri;
    /**
     * 当前拍照对应的照片分组，由子类定义
     */
    private int mPhotoGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are created before super.onCreate, so they already exist for anything the base
        // creation step runs.
        gson = new Gson();
        photoUtil = new PhotoUtil(this);
        mPermissionHelper = new PermissionHelper(this, this);
        super.onCreate(savedInstanceState);
    }

    /**
     * 为照片分组 group 拍照（先申请权限）
     */
    protected void requestPhoto(int group) {
        // The group is stored first because the permission result and the camera result arrive
        // later through callbacks that carry no group.
        mPhotoGroup = group;
        mPermissionHelper.requestPermissions();
    }

    /**
     * 照片上传成功，path 为服务器返回的图片路径
     */
    protected abstract void onPhotoUploaded(int group, String path);

    private void uploadImage(File uploadFile) {
        // The group is copied now so that a new requestPhoto for another group while this upload
        // is in flight does not change where the result goes.
        final int group = mPhotoGroup;

        Map<String, File> fileMap = new HashMap<>();
        fileMap.put("file", uploadFile);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("field", "house");
        paramMap.put("time", MyTimeUtils.getTimestamp());
        paramMap.put("token", App.getToken());
        HttpBaseUtil.upLoadFile(HousePhotoActivity.this, "http://server.example/api/Upload/upload", paramMap, fileMap, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object t) {
                ResponseInfo<String> responseInfo = gson.fromJson(t.toString(), new TypeToken<ResponseInfo<String>>() {
                }.getType());
                // Only code 1 counts as success; other codes show the server message, and a null
                // parse result is dropped without any message.
                if (responseInfo != null && responseInfo.getCode() == 1) {
                    onPhotoUploaded(group, responseInfo.getData());
                } else if (responseInfo != null) {
                    ToastUtil.showShort(HousePhotoActivity.this, responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String t) {
                ToastUtil.showShort(HousePhotoActivity.this, t);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                // With no photo file recorded there is nothing to compress or upload.
                if (fileUri == null) {
                    return;
                }
                Uri smallImageUri = photoUtil.getOutputMediaFileUri();
                String picPath = UriUtil.getPath(HousePhotoActivity.this, fileUri);
                String pushPath = UriUtil.getPath(HousePhotoActivity.this, smallImageUri);
                // The picture at picPath is compressed into the file at pushPath, and only that
                // compressed file is uploaded.
                File pushFile = FileUtils.compressImage(picPath, pushPath, 20);
                uploadImage(pushFile);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // fileUri and the group live only in fields; without saving them here, a recreated
        // activity would get the camera result with no file or group to use.
        outState.putParcelable("fileUri", fileUri);
        outState.putInt("photoGroup", mPhotoGroup);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("fileUri");
        mPhotoGroup = savedInstanceState.getInt("photoGroup");
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public void requestPermissionsSuccess() {
        // Each shot gets a new output file, and its Uri is kept in fileUri for onActivityResult to
        // find.
        fileUri = Uri.fromFile(photoUtil.getOutputMediaFile());
        photoUtil.useCamera(fileUri, CAMERA_WITH_DATA);
    }

    @Override
    public void requestPermissionsFail() {
        ToastUtil.showShort(HousePhotoActivity.this, "请打开该应用的拍照权限！");
    }
}
