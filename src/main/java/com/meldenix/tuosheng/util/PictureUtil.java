package com.meldenix.tuosheng.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldenix.tuosheng.AppGlobal;

import java.io.File;
import java.io.FileOutputStream;

public class PictureUtil {

    /**
     * Decodes the image scaled down by a power of two to about width x height and writes it to a
     * temporary file, as PNG for a .png path and as JPEG at quality otherwise. Returns null when
     * the image can't be read or written.
     */
    public static File compressImage(String path, int width, int height, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        boolean png = path.toLowerCase().endsWith(".png");
        try {
            File file = File.createTempFile("pic", png ? ".png" : ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return file;
        } catch (Exception e) {
            AppGlobal.LogException(e);
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
