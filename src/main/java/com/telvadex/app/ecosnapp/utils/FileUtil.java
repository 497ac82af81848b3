/*
 * Chooses where a downloaded upgrade package goes and keeps the folder and file in static fields
 * for other code to read.
 */
package com.telvadex.app.ecosnapp.utils;

import android.os.Environment;

import com.telvadex.app.ecosnapp.ReporterApplication;

import java.io.File;

public class FileUtil {
    /**
     * Both fields stay null until createFile runs.
     */
    public static File updateDir;
    public static File updateFile;

    /**
     * 创建升级包目录和文件路径：SD卡上的/appName/，没有SD卡时用应用的files目录
     */
    public static void createFile(String appName) {
        if (CommonUtils.isAvailableExternalMemory()) {
            updateDir = new File(Environment.getExternalStorageDirectory(), appName);
        } else {
            updateDir = ReporterApplication.getInstance().getFilesDir();
        }
        updateDir.mkdirs();
        // The package file is named after appName with an .apk extension.
        updateFile = new File(updateDir, appName + ".apk");
    }
}
