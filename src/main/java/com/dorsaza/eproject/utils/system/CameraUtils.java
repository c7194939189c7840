/*
 * Helpers for the photo flows. They check and request the camera or storage-read permission, then
 * launch either a capture into a new MediaStore entry or the gallery picker. uriToFile finally
 * copies the chosen image Uri into a private cache file that can be uploaded. updateSystem asks
 * the media scanner to index a saved image.
 */
package com.dorsaza.eproject.utils.system;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.dorsaza.eproject.utils.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * Camera and album. Permission requests: 2000 camera, 2001 album; results: 3000 camera, 3001 album.
 */
public class CameraUtils {

    public static boolean checkTakePhotoPermission(Activity activity) {
        return activity.checkSelfPermission(CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestTakePhotoPermissions(Activity activity) {
        activity.requestPermissions(new String[]{CAMERA}, 2000);
    }

    public static boolean checkSelectPhotoPermission(Activity activity) {
        return activity.checkSelfPermission(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestSelectPhotoPermissions(Activity activity) {
        activity.requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, 2001);
    }

    public static Uri openCamera(Activity activity, String name, String dir) {
        ContentValues values = new ContentValues();
        values.put(Media.DISPLAY_NAME, name);
        values.put(Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH needs API 29 or later, and it places the photo under Pictures/<dir>.
        values.put(Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + dir);
        // The entry is created first so the camera app can write the full photo into it through
        // EXTRA_OUTPUT. The caller keeps the returned Uri to find that photo once result 3000
        // arrives.
        Uri uri = activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), 3000);
        return uri;
    }

    public static void openAlbum(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI), 3001);
    }

    public static void updateSystem(Context context, Uri uri) {
        // The scan broadcast asks the media scanner to index this image so galleries list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public static File uriToFile(Context context, Uri uri) {
        // A millisecond timestamp keeps copies apart in the cache dir, as upload_<millis>.jpg.
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
        } catch (IOException e) {
            MLog.d("图片读取失败：" + e.getMessage());
        }
        return file;
    }
}
