/*
 * Image file helpers. One decodes a file in two passes, first reading only its bounds and then its
 * pixels at a power-of-two sample size. The other writes a Bitmap to disk as a JPEG. Neither keeps
 * state, and failures end as a null bitmap or a debug line through L.
 */
package com.lorbefen.mall.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Decodes the image file scaled down by a power of two so that it is still at least width x
     * height (a width or height of 0 or less means no limit, e.g. a view not laid out yet). Null
     * when the file can't be decoded.
     */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass allocates no pixels and only fills outWidth and
        // outHeight; for a file that can't be decoded they don't reach the requested size, so the
        // loop never doubles and the second decode returns null.
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // The sample size doubles only while the next halving still keeps both sides at or
            // above the request; e.g. a 4000x3000 image for 900x700: 2000x1500 and 1000x750 pass,
            // 500x375 fails, so sampleSize ends at 4.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        // Must be cleared, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100) to dir/fileName, creating the
     * directory if needed; failures are ignored.
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String fileName, int quality) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // The mkdirs result is not checked; if the folder can't be made, the FileOutputStream
            // below throws and the failure is only logged.
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            L.d("saveBitmap failed: " + e.getMessage());
        } finally {
            // Closed in finally so the file handle is released even when compress or flush throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
