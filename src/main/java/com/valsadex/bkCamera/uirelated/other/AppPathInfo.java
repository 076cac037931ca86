/*
 * Resolves the save directory from the context MainActivity stores. Call it only after onCreate
 * has stored that context.
 */
package com.valsadex.bkCamera.uirelated.other;

/**
 * 保存路径
 */
public class AppPathInfo {

    /**
     * 照片和录像的保存目录：应用自己的外部文件目录
     */
    public static String getSaveCameraDataPath2AndroidO() {
        return MainFrameHandleInstance.getInstance().getmCurrentContext().getExternalFilesDir(null).getAbsolutePath();
    }
}
