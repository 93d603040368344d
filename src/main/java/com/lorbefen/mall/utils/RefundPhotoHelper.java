/*
 * Three independent steps that a caller chains: read the EXIF degree of the file, decode a scaled
 * bitmap, then rotate that bitmap by the degree so it stands upright.
 */
package com.lorbefen.mall.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Preparing a camera or gallery photo for upload: its EXIF rotation, a copy scaled down to a
 * width, and turning a bitmap upright.
 */
public class RefundPhotoHelper {

    /**
     * The clockwise rotation (0, 90, 180 or 270) the photo's EXIF orientation asks for; 0 when
     * it has none or cannot be read.
     */
    public static int readBitmapDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flipped and transposed orientations fall to default and count as 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The photo decoded at the given width (height in proportion); a narrower photo keeps its
     * size. Null when the file is not an image.
     */
    public static Bitmap compressPhoto(String path, int width) {
        // Delegates to CommentPhotoHelper, so both helpers decode photos the same way.
        return CommentPhotoHelper.compressPhoto(path, width);
    }

    /**
     * The bitmap turned clockwise by the degree; the same bitmap for 0 or a null bitmap.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Turning by 90 or 270 swaps the sides, so 400x300 becomes 300x400; filtering smooths the
        // result.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, which must not be recycled. Otherwise the
        // source is freed here, so the caller may use only the returned bitmap.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
