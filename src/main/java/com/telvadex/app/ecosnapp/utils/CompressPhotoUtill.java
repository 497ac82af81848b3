/*
 * Scales a photo so its longer side is at most 1280 px, then saves it as 80-quality JPEG in a temp
 * folder under the same file name. It first reads only the image bounds, picks a power-of-two
 * subsample that keeps the longer side at or above 1280, decodes at that size, and then scales
 * down the rest of the way. The temp folder is on external storage when it is available, and in
 * the app's cache otherwise.
 */
package com.telvadex.app.ecosnapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.telvadex.app.ecosnapp.ReporterApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos before upload into the temp folder, under the same file name.
 */
public class CompressPhotoUtill {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public static String getTempFolderPath() {
        File dir;
        if (CommonUtils.isAvailableExternalMemory()) {
            dir = new File(Environment.getExternalStorageDirectory(), "ecosnapp/temp");
        } else {
            dir = new File(ReporterApplication.getInstance().getCacheDir(), "temp");
        }
        // Makes sure the folder exists; when it already exists, mkdirs simply returns false.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void compressPicture(String path) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // decode at a power-of-two size not below MAX_SIDE, then scale to fit exactly
        int sample = 1;
        // For example, a 4000×3000 photo gives 4000/2 = 2000 ≥ 1280, so sample is 2; 4000/4 = 1000
        // is below 1280, so the loop stops and the decode is 2000×1500.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Continuing the example, scale is 1280/2000 = 0.64, which gives 1280×960; images already
        // within 1280 keep their size.
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        // The substring keeps the leading slash, so the folder path plus the name forms a valid
        // path. The output is always JPEG, whatever the source's extension.
        FileOutputStream out = new FileOutputStream(getTempFolderPath() + path.substring(path.lastIndexOf("/")));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
