/*
 * Writes images and videos: a JPEG to a path, a check that a video file is not empty, and inserts
 * under Pictures through MediaStore, either a JPEG or a copy of a private file. Each writer
 * returns false instead of throwing. openInPictures does the insert and opens the stream that both
 * MediaStore writers use.
 */
package com.valsadex.bkCamera.uirelated.other.valsadexUtil;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 文件读写
 */
public class FileUtil {

    /**
     * 图片以JPEG写到path
     */
    public static boolean bytesToImageBitmap(Bitmap bitmap, String path) {
        // Quality 100. Try-with-resources closes the stream even when compress fails.
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 录像文件存在且不为空
     */
    public static boolean checkVideoFile(String path) {
        File file = new File(path);
        // A zero-length file, such as a recording stopped before any frame, counts as no video.
        return file.exists() && file.length() > 0;
    }

    /**
     * Android Q起：图片以JPEG写进媒体库的Pictures
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
        // Any exception from the insert, from opening the stream or from compress becomes false.
        try (OutputStream out = openInPictures(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name + Constant.SAVE_PHOTO_SUFFIX)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Android Q起：把私有目录的文件以name拷贝进媒体库的Pictures
     */
    public static boolean copyPrivateToPictures(Context context, String path, String name) {
        // Uses the Files collection, so the copied file need not be an image; name keeps its own
        // extension, for example ".mp4".
        try (OutputStream out = openInPictures(context, MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), name)) {
            Files.copy(new File(path).toPath(), out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static OutputStream openInPictures(Context context, Uri collection, String displayName) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        // RELATIVE_PATH exists only from Android Q (API 29).
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = context.getContentResolver().insert(collection, values);
        return context.getContentResolver().openOutputStream(uri);
    }
}
