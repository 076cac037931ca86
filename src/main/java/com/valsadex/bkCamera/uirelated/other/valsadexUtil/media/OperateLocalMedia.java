/*
 * A lazily created singleton that asks the media scanner to index one path. It passes no MIME type
 * and no callback, so it returns without waiting for the scan.
 */
package com.valsadex.bkCamera.uirelated.other.valsadexUtil.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 本地媒体库
 */
public class OperateLocalMedia {
    private static OperateLocalMedia mInstance;

    public static synchronized OperateLocalMedia getInstance() {
        if (mInstance == null) {
            mInstance = new OperateLocalMedia();
        }
        return mInstance;
    }

    /**
     * 让媒体扫描器收录文件
     */
    public void updateMediaSqlite(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
