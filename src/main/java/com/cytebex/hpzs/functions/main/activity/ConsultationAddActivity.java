/*
 * Lets the user write a complaint with a title, content and up to three photos, and submit it.
 * Photos come from the camera or the gallery once the camera and storage permissions are granted.
 * Each photo is compressed and uploaded on its own, and the returned server path is appended to
 * mList, which backs the photo grid. Submitting first checks the two fields, then fetches a hash
 * for the add endpoint, and only on success posts the form with the uploaded paths joined into one
 * attachment string. A successful submit opens the user's complaint list, which the toolbar menu
 * also opens.
 */
package com.cytebex.hpzs.functions.main.activity;

import android.Manifest;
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
import android.widget.Button;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.PicViewerActivity;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.FileUtils;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MD5Utils;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.PermissionHelper;
import com.cytebex.hpzs.base.util.PermissionInterface;
import com.cytebex.hpzs.base.util.PhotoUtil;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.base.util.UriUtil;
import com.cytebex.hpzs.base.widget.NoScrollGridView;
import com.cytebex.hpzs.functions.rxsq.adapter.ImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultationAddActivity extends ToolbarActivity implements OnItemClickListener, PermissionInterface {

    private EditText mEdtTitle;
    private EditText mEdtContent;
    private Button mbtnSubmit;
    private NoScrollGridView mGridView;
    private ImageAdapter mAdapter;
    /**
     * Raw list that backs the grid. Index 0 is the entry added in initView and acts as the add
     * tile; every later entry is a server path String returned by an upload. Code that loops from
     * index 1 relies on this layout.
     */
    private List mList;
    private PermissionHelper mPermissionHelper;
    private int photoType;
    /**
     * Camera output target, set in requestPermissionsSuccess before the camera starts and read
     * back in onActivityResult. onSaveInstanceState saves it so it survives the activity being
     * recreated in between.
     */
    private Uri fileUri;
    private PhotoUtil photoUtil;
    private Gson gson;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
     */
    private static final int PHOTO_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;
    private String fileFath = "";

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_consultation_add, null);
    }

    @Override
    public void initView() {
        mPermissionHelper = new PermissionHelper(this, this);
        photoUtil = new PhotoUtil(this);

        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("我要吐槽");

        mEdtTitle = (EditText) findViewById(R.id.et_title);
        mEdtContent = (EditText) findViewById(R.id.et_content);
        mGridView = (NoScrollGridView) findViewById(R.id.gridview);
        mbtnSubmit = (Button) findViewById(R.id.btn_submit);

        mList = new ArrayList();
        // This first entry is the add tile and is never sent as an attachment, because saveData
        // starts at index 1.
        mList.add(fileUri);
        mAdapter = new ImageAdapter(this, mList);
        mGridView.setAdapter(mAdapter);

        mbtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHash();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // The add tile plus three uploads gives a size of 4, so a fourth photo is
                    // refused here. Below that size, the camera or gallery sheet opens with this
                    // activity as its listener.
                    if (mList.size() < 4) {
                        new AlertView("上传图片", null, "取消", null, new String[]{"相机拍照", "相册中选择"}, ConsultationAddActivity.this,
                                AlertView.Style.ActionSheet, ConsultationAddActivity.this).show();
                    } else {
                        ToastUtil.showShort(ConsultationAddActivity.this, "最多上传三张图片");
                    }
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 1; i < mList.size(); i++) {
                        // Stored paths are relative to the portal host, so the host is prepended
                        // for the viewer. The index is position - 1 because slot 0 is not an
                        // image.
                        list.add("http://portal.example" + mList.get(i));
                    }
                    Intent intent = new Intent(ConsultationAddActivity.this, PicViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", list);
                    bundle.putInt("index", position - 1);
                    bundle.putString("name", "图片查看");
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });

        // Long-pressing any photo other than the add tile asks for confirmation and then removes
        // that photo from the grid. Returning true consumes the long press, so no item click
        // follows it.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
                //弹出删除图片dialog
                if (index != 0) {
                    //获得要删除图片的路径
                    String path = mList.get(index).toString();
                    AlertDialog.Builder build = new AlertDialog.Builder(ConsultationAddActivity.this);
                    build.setTitle("你确定要删除该图片吗？");
                    //设置对话框按钮
                    build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // index is an int, so this removes by position, not by matching an
                            // object.
                            mList.remove(index);
                            //提示图片适配器更新
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    build.create().show();
                }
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
        // The item is added with id Menu.NONE, which is the case onOptionsItemSelected matches.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "我的吐槽").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case Menu.NONE:

                Intent intent = new Intent(ConsultationAddActivity.this, ConsultationListActivity.class);
                startActivity(intent);
                break;
        }

        return true;
    }

    @Override
    public void onItemClick(Object o, int position) {
        //选择相机或者相册
        if (position == 0) {
            // Only records the choice; the camera or gallery starts from requestPermissionsSuccess
            // once the permissions are granted.
            photoType = 0;
            mPermissionHelper.requestPermissions();
        } else if (position == 1) {
            photoType = 1;
            mPermissionHelper.requestPermissions();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot returns here without uploading anything.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PHOTO_WITH_DATA:
                if (data == null) {
                    return;
                }
                // Resolves the picked image's path and a fresh output file path, then compresses
                // the image into that file, with 50 passed to compressImage, before uploading it.
                fileUri = data.getData();
                Uri uri = photoUtil.getOutputMediaFileUri();
                String selectPath = UriUtil.getPath(this, fileUri);
                String scaleImagePath = UriUtil.getPath(this, uri);
                File file = FileUtils.compressImage(selectPath, scaleImagePath, 50);
                uploadCardImage("guestbook", file);
                break;
            case CAMERA_WITH_DATA:

                if (data == null) {
                    data = new Intent();
                }
                Uri cameraUri = photoUtil.getOutputMediaFileUri();
                // The camera wrote to fileUri, which was set before it launched, so that is the
                // source path; a new output URI receives the compressed copy.
                String cameraPath = UriUtil.getPath(this, fileUri);
                String cameraScalePath = UriUtil.getPath(this, cameraUri);
                File cameraFile = FileUtils.compressImage(cameraPath, cameraScalePath, 50);
                uploadCardImage("guestbook", cameraFile);
                break;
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

    /**
     * 获取HASH
     */
    private void getHash() {
        // Both fields must be non-empty before any request is made; an empty one shows a toast and
        // stops here.
        if (TextUtils.isEmpty(mEdtTitle.getText().toString())) {
            ToastUtil.showShort(this, "请输入问题标题");
            return;
        }
        if (TextUtils.isEmpty(mEdtContent.getText().toString())) {
            ToastUtil.showShort(this, "请输入问题内容");
            return;
        }
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", App.getToken());
        mHashMap.put("time", MyTimeUtils.getTimestamp());
        // page_hash is the MD5 of the xadd URL that saveData posts to, and the hash returned here
        // is sent with that post.
        mHashMap.put("page_hash", MD5Utils.encrypt("http://portal.example/api/Guestbook/xadd"));

        HttpBaseUtil.postRequest(this, "http://portal.example/api/Hash/getHash", mHashMap, true, new HttpBaseUtil.NetCallBackListener() {

            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<String> mResponseInfo = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<String>>() {
                }.getType());
                if (mResponseInfo != null && mResponseInfo.getCode() == 1) {
                    // Only code 1 goes on to saveData; a null response shows nothing.
                    String hash = mResponseInfo.getData();
                    //执行保存
                    saveData(hash);
                } else if (mResponseInfo != null) {
                    ToastUtil.showShort(ConsultationAddActivity.this, mResponseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String errMsg) {
                ToastUtil.showShort(ConsultationAddActivity.this, errMsg);

            }
        });
    }


    /**
     * 保存数据
     *
     * @param hash
     */
    private void saveData(String hash) {
        //拼接已上传的图片路径
        String picPath = "";
        StringBuffer picPathSb = new StringBuffer("");
        // Joins every non-empty path after the add tile with commas and drops the trailing comma,
        // e.g. [tile, "/a.jpg", "/b.jpg"] gives "/a.jpg,/b.jpg". With no uploads, the attachment
        // stays an empty string.
        if (mList.size() > 1) {
            for (int i = 1; i < mList.size(); i++) {
                String path = (String) mList.get(i);
                if (!TextUtils.isEmpty(path)) {
                    picPathSb.append(path + ",");
                }
            }
            String picstr = picPathSb.toString();
            picPath = picstr.substring(0, picstr.length() - 1);
        }

        Map<String, String> mMap = new HashMap<>();
        mMap.put("time", MyTimeUtils.getTimestamp());
        mMap.put("token", App.getToken());
        mMap.put("hash", hash);
        mMap.put("title", mEdtTitle.getText().toString());
        mMap.put("content", mEdtContent.getText().toString());
        mMap.put("attachment", picPath);

        HttpBaseUtil.postRequest(this, "http://portal.example/api/Guestbook/xadd", mMap, true, new HttpBaseUtil.NetCallBackListener() {

            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<String> mResponseInfo = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<String>>() {
                }.getType());
                // On success the complaint list opens, and this activity is not finished, so it
                // stays on the back stack.
                if (mResponseInfo != null && mResponseInfo.getCode() == 1) {
                    ToastUtil.showShort(ConsultationAddActivity.this, "提交成功！");
                    Intent intent = new Intent(ConsultationAddActivity.this, ConsultationListActivity.class);
                    startActivity(intent);
                } else if (mResponseInfo != null) {
                    ToastUtil.showShort(ConsultationAddActivity.this, mResponseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String errMsg) {
                ToastUtil.showShort(ConsultationAddActivity.this, errMsg);

            }
        });
    }

    /**
     * 图片上传
     *
     * @param filePath
     */
    private void uploadCardImage(String type, File filePath) {
        Map<String, File> filelist = new HashMap<>();
        filelist.put("file", filePath);// 图片
        Map<String, String> mUploadMap = new HashMap<>();
        mUploadMap.put("token", App.getToken());
        mUploadMap.put("time", MyTimeUtils.getTimestamp());
        mUploadMap.put("field", type);

        HttpBaseUtil.upLoadFile(ConsultationAddActivity.this, "http://portal.example/api/Upload/upload", mUploadMap, filelist, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<String> response = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<String>>() {
                }.getType());
                // A code other than 1 shows the server's msg. On code 1 the returned path is
                // appended to mList, so it becomes the next grid tile and a later attachment.
                if (response.getCode() != 1) {
                    ToastUtil.showShort(ConsultationAddActivity.this, response.getMsg());
                } else {
                    String url = response.getData();
                    mList.add(url);
                    mAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void responseFaild(String errMsg) {
                ToastUtil.showShort(ConsultationAddActivity.this, errMsg);

            }
        });

    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }

    @Override
    public String[] getPermissions() {
        // Both camera and external storage must be granted before either source is used; 10000 is
        // the request code passed along with them.
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }


    @Override
    public void requestPermissionsSuccess() {
        // photoType, set in onItemClick, picks the source: 0 creates the output URI and launches
        // the camera with it, and 1 opens the gallery.
        if (photoType == 0) {
            //调用系统相机
            fileUri = photoUtil.getOutputMediaFileUri();
            photoUtil.useCamera(fileUri, CAMERA_WITH_DATA);

        } else if (photoType == 1) {
            //调用系统相册
            photoUtil.usePhoto(PHOTO_WITH_DATA);
        }
    }

    @Override
    public void requestPermissionsFail() {
        ToastUtil.showShort(this, "请打开该应用的拍照权限！");
    }

}
