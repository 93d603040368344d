/*
 * Builds the intents for picking, shooting and cropping a photo and starts them for a result, so
 * the caller's onActivityResult gets each answer under its own request code. The pieces fit
 * together: getExtraOutputPhotoFile names a file that a camera Uri can point at, queryPathByUri
 * turns a picked content Uri into a path, and cropPhoto writes its result back to the Uri it
 * reads. All methods are static and keep no state.
 */
package com.lorbefen.mall.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the system gallery, camera and crop screens for a photo and resolves the file behind a
 * picked image.
 */
public class MediaUtils {

    /**
     * Lets the user pick an image from the gallery; the result's data is the content Uri of the
     * image (see queryPathByUri).
     */
    public static void takePhotoByGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Intent.setType clears the data Uri set by the constructor, so the pick is matched on the
        // image MIME type alone.
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes a photo with the camera app, which writes it to the output Uri.
     */
    public static void takePhotoByCamera(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the photo is read from output afterwards, not from the result
        // intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path of an image Uri: the path itself for a file Uri, else the DATA column of the
     * media store (null if the Uri can't be resolved).
     */
    public static String queryPathByUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null cursor or one with no row leaves path null; a provider without the DATA column
        // throws from getColumnIndexOrThrow.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Crops the image at the Uri with the given width/height ratio; the cropped image replaces the
     * image at the same Uri.
     */
    public static void cropPhoto(Activity activity, Uri uri, float ratio, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The ratio becomes integer aspect extras: 1.5 gives 150:100 and 0.75 gives 75:100.
        intent.putExtra("aspectX", Math.round(ratio * 100));
        intent.putExtra("aspectY", 100);
        intent.putExtra("scale", true);
        // With return-data off, the crop is read back from the Uri, not from the result's extras.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A file in the public pictures directory (created if missing) for a camera photo; a null
     * name gives a name from the current time.
     */
    public static File getExtraOutputPhotoFile(String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (fileName == null) {
            fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        }
        // Only the path is built; the file itself is left for the camera to create.
        return new File(dir, fileName);
    }
}
