package com.bravolin.base.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravolin.base.common.constant.ImageNameConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps pictures as PNG files under a key (the file name). Where each was saved is remembered in
 * the DEVICE_IMAGE_SP_DIR preferences, so a reader needs only the key.
 */
public class BitmapUtil {

    /**
     * Writes the bitmap to dir/key and remembers the path under the key. Failures are printed.
     */
    public static void saveBitmapByKey(Context context, String key, String dir, Bitmap bitmap) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        File file = new File(folder, key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            getPreferences(context).edit().putString(key, file.getAbsolutePath()).apply();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The picture saved under the key, or null when none was saved or its file is gone.
     */
    public static Bitmap getBitmapByKey(Context context, String key) {
        String path = getPreferences(context).getString(key, null);
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(ImageNameConfig.DEVICE_IMAGE_SP_DIR, Context.MODE_PRIVATE);
    }
}
