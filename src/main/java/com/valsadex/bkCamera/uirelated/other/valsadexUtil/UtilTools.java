/*
 * Small helpers for capture: the shutter sound, a millisecond timestamp for names, and creating
 * folders and files.
 */
package com.valsadex.bkCamera.uirelated.other.valsadexUtil;

import android.content.Context;
import android.media.MediaActionSound;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工具方法
 */
public class UtilTools {

    /**
     * 播放拍照声音
     */
    public static void playTakePhotoAudio(Context context) {
        new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * 带毫秒的时间，含':'
     */
    public static String getMsecTimeFromLong(long time) {
        // Uses the default time zone; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd_HH:mm:ss:SSS", Locale.US).format(new Date(time));
    }

    public static void createFolderInSdcard(String path) {
        // Creates every missing parent. An existing folder is left as it is.
        new File(path).mkdirs();
    }

    /**
     * 创建文件（及其目录），返回文件是否存在
     */
    public static boolean createFileInfSdcard(String path) {
        File file = new File(path);
        // Parents are made first. createNewFile leaves an existing file alone, so the result is
        // true for both an existing and a newly made file.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.exists();
    }
}
