/*
 * Helpers for the head-picture flow. hasSdcard checks external storage. Both crop methods build
 * the same system crop Intent, one for a gallery Uri and one for a camera file. saveBitmapToFile
 * writes the bitmap the crop returns as a JPEG on external storage.
 */
package com.gardadex.common.Utils.asynctask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像用的文件工具：SD 卡检查、系统裁剪请求、保存位图
 */
public class FileTools {

    /**
     * 裁剪输出的边长（像素）
     */
    private static final int CROP_SIZE = 300;

    /**
     * True only for MEDIA_MOUNTED, so a read-only mount or a removed card gives false.
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 裁剪相册选中的图片
     */
    public static Intent cropSquareByPhoto(Uri uri) {
        return cropSquare(uri);
    }

    /**
     * 裁剪相机拍下、存在 file 里的照片
     */
    public static Intent cropSquareByCamera(Context context, File file) {
        return cropSquare(Uri.fromFile(file));
    }

    /**
     * 系统裁剪：1:1 正方形，结果位图放在返回 Intent 的 "data" 里
     */
    private static Intent cropSquare(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop activity read a content Uri that belongs to another app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        // Asks for the result as a bitmap in the "data" extra instead of a file, at CROP_SIZE by
        // CROP_SIZE pixels.
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * 把位图存成 SD 卡上的 jpg，每次一个新文件名（同名路径会被图片缓存当成旧图）；失败返回 null
     */
    public static File saveBitmapToFile(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "head_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality, and try-with-resources closes the stream
            // after the flush.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
