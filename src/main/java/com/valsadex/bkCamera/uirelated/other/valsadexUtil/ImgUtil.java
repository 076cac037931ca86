/*
 * Pixel conversions for preview frames. One turns NV21 bytes into an ARGB bitmap at the current
 * preview size. The other mirrors a bitmap horizontally, vertically or both, into a new bitmap.
 */
package com.valsadex.bkCamera.uirelated.other.valsadexUtil;

import android.graphics.Bitmap;

import com.jiangdg.usbcamera.UVCCameraHelper;

/**
 * 图片处理
 */
public class ImgUtil {

    /**
     * 当前预览尺寸的NV21画面转ARGB图片
     */
    public static Bitmap byteToBitmap(byte[] nv21) {
        // The size comes from the helper, not from the array, so nv21 must hold width*height*3/2
        // bytes at the current preview size.
        int width = UVCCameraHelper.getInstance().getPreviewWidth();
        int height = UVCCameraHelper.getInstance().getPreviewHeight();
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two image rows: rows 0 and 1 read the row starting at
            // width*height, and rows 2 and 3 read the next one.
            int uvIndex = width * height + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                // Fixed-point BT.601 with coefficients scaled by 1024 (1.164*1024 ≈ 1192). Luma
                // below 16 is clamped to 0.
                int y = 1192 * Math.max((nv21[j * width + i] & 0xff) - 16, 0);
                // NV21 stores V before U. i & ~1 picks the even column of each pair, so columns 4
                // and 5 share chroma bytes 4 and 5.
                int v = (nv21[uvIndex + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uvIndex + (i & ~1) + 1] & 0xff) - 128;
                // Values are clamped to 18 bits (262143 = 2^18 - 1) before being shifted back to 8
                // bits.
                int r = Math.min(Math.max(y + 1634 * v, 0), 262143);
                int g = Math.min(Math.max(y - 833 * v - 400 * u, 0), 262143);
                int b = Math.min(Math.max(y + 2066 * u, 0), 262143);
                // r << 6 moves bits 10–17 to 16–23, g >> 2 moves them to 8–15, and b >> 10 moves
                // them to 0–7. Alpha is fully opaque.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 按标记水平、垂直翻转，返回新图片
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] flipped = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // With horizontal set, output column i reads column width-1-i. In a 640-wide
                // frame, column 0 takes what was at column 639.
                flipped[j * width + i] = pixels[(vertical ? height - 1 - j : j) * width + (horizontal ? width - 1 - i : i)];
            }
        }
        return Bitmap.createBitmap(flipped, width, height, Bitmap.Config.ARGB_8888);
    }
}
