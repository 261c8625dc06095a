/*
 * Builds File paths for a new photo or video named after the current time to the second. The media
 * folder on external storage is used when it is mounted, otherwise the app's cache directory. Only
 * File objects are created here; no file or directory is made on disk, so the caller must create
 * the folder before writing.
 */
package com.prinenor.trafficlaw.imageselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.prinenor.trafficlaw.global.GlobalConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    @SuppressLint("NewApi")
    public static File createTmpFile(Context context) {

        // 判断是否存在sd卡
        boolean sdExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        // External storage counts as present only when its state is exactly MEDIA_MOUNTED; any
        // other state falls back to the cache directory.
        if (sdExist) {
            // 获取媒体目录
            File sdDir = new File(GlobalConstants.BASE_MEDIA_CATCH);
            // The pattern yields names like image_select_yyyyMMdd_HHmmss, so two calls in the same
            // second return the same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.CHINA).format(new Date());
            String imageFileName = "image_select_" + timeStamp;
            // Gives BASE_MEDIA_CATCH + "image_select_<timestamp>.jpg"; the media directory itself
            // may not exist yet.
            return new File(sdDir, imageFileName + ".jpg");
        } else {
            File cacheDir = context.getCacheDir();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.CHINA).format(new Date());
            String imageFileName = "image_select_" + timeStamp;
            return new File(cacheDir, imageFileName + ".jpg");
        }
    }
    
    
    
    /**
     * Same path rules as createTmpFile, but for video, and the extension depends on the branch
     * taken.
     */
    public static File createVTmpFile(Context context) {
        // 判断是否存在sd卡
        boolean sdExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdExist) {
            // 获取媒体目录
            File sdDir = new File(GlobalConstants.BASE_MEDIA_CATCH);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.CHINA).format(new Date());
            String imageFileName = "image_select_" + timeStamp;
            return new File(sdDir, imageFileName + ".mp4");
        } else {
            File cacheDir = context.getCacheDir();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.CHINA).format(new Date());
            String imageFileName = "image_select_" + timeStamp;
            // The cache-directory branch uses .3gp, while the external-storage branch uses .mp4.
            return new File(cacheDir, imageFileName + ".3gp");
        }
    }
   
}
