package com.belbevo.plicker.utils;

import android.Manifest;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera capture helpers: permission, the output file in the app's pictures dir and its
 * FileProvider URI.
 */
public class CameraUtils {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final String FILE_PROVIDER_AUTHORITY = "com.belbevo.plicker.fileprovider";

    /** Name (without ".jpg") of the file last made by getOutputMediaFile. */
    public static String imageFileName;

    /** The application context, kept by hasCameraPermission for getOutputMediaFile. */
    private static Context appContext;

    public static boolean hasCameraPermission(Context context) {
        appContext = context.getApplicationContext();
        return AppUtil.isGranted(context, Manifest.permission.CAMERA);
    }

    /**
     * A new file IMG_yyyyMMdd_HHmmss.jpg in the app's external pictures dir (files dir when there
     * is no external storage). Null for other types or before hasCameraPermission was called.
     */
    public static File getOutputMediaFile(int type) {
        if (type != MEDIA_TYPE_IMAGE || appContext == null) {
            return null;
        }
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = appContext.getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, imageFileName + ".jpg");
    }

    public static Uri getOutputUri(Context context, File file) {
        return file == null ? null : FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    public static void scanImageFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
