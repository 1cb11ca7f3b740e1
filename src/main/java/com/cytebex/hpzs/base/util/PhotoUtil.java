/*
 * Helps an activity take or pick a photo. getOutputMediaFile chooses a fresh JPEG path, and
 * getOutputMediaFileUri wraps it as a file Uri for useCamera to hand to the camera app. usePhoto
 * opens the image picker instead. Both start an activity for result, so the caller gets the
 * outcome in its own onActivityResult under the request code it passed.
 */
package com.cytebex.hpzs.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照和从相册选图
 */
public class PhotoUtil {

    /**
     * Process-wide counter appended to file names. It is guarded by the class lock and is never
     * reset.
     */
    private static int sCount;

    private final Activity mActivity;

    public PhotoUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * 新的图片文件（每次调用都不同），位于应用的外部文件目录，没有时位于缓存目录
     */
    public File getOutputMediaFile() {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        // The result of mkdirs is ignored; it returns false when the directory already exists.
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File file;
        // The counter bump and the existence check run under the class lock. This gives concurrent
        // callers in the same second distinct names, e.g. IMG_<time>_1.jpg and then
        // IMG_<time>_2.jpg.
        synchronized (PhotoUtil.class) {
            do {
                sCount++;
                file = new File(dir, "IMG_" + time + "_" + sCount + ".jpg");
            } while (file.exists());
        }
        return file;
    }

    public Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    /**
     * 拍照，照片保存到 output
     */
    public void useCamera(Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从相册选图，结果在 data.getData()
     */
    public void usePhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, requestCode);
    }
}
