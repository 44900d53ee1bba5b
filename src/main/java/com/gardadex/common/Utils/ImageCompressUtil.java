/*
 * Shrinks an image file into a JPEG at another path. getSmallBitmap first reads only the image
 * bounds, lets calculateInSampleSize pick a downsampling factor toward 1280 by 960, then decodes.
 * compressImage encodes at quality 100 and lowers quality by 10 while the result is over 400 KB,
 * then writes it out.
 */
package com.gardadex.common.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressUtil {

    /**
     *  计算压缩比例值
     * @param options 解析图片的的配置信息
     * @param reqWidth 所需图片的宽
     * @param reqHeight 所需图片的高
     * @return 返回一个压缩比例值
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The factor is the smaller of the rounded height and width ratios; e.g. 4000 by 3000
        // against 1280 by 960 gives 3.125 and 3.125, both rounding to 3.
        if(height > reqHeight || width > reqWidth){
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
    public static void compressImage(String in_path, String out_path) {
        Bitmap bm = getSmallBitmap(in_path);
        // A file that does not decode gives no bitmap, and no output is written.
        if (bm == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division means the loop stops once the size drops below 401 KB, so up to 410623
        // bytes pass.
        while (baos.toByteArray().length / 1024 > 400) {	//循环判断如果压缩后图片是否大于400kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中

        }
        File file = new File(out_path);
        // Missing parent folders are created before writing; write failures are only printed, and
        // the method returns normally.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *  压缩图片
     * @param path 需要压缩图片的路径
     * @return 返回压缩后得图片对象
     */
    private static Bitmap getSmallBitmap(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so the factor is chosen before any
        // pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // calculateInSampleSize takes 1280 as the width target and 960 as the height target.
        options.inSampleSize = calculateInSampleSize(options, 1280, 960);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

}
