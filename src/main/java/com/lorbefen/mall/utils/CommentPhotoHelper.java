/*
 * The camera writes a full-size photo to the slot's file. compressPhoto reads it back narrowed to
 * the upload width and passed through RefundPhotoHelper's rotation. saveBitmap then writes the
 * result over that same file on a new thread and records the path in the comment on the handler's
 * thread. The path depends only on the comment's uids and the index, so a helper rebuilt from
 * saved state finds the same file. compressPhoto(String, int) and write are static and also work
 * on their own.
 */
package com.lorbefen.mall.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.brilelia.lib.business.order.comment.MKOrderComment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * One photo slot (0 to 4) of an order comment: the file the camera writes the photo to, its
 * compressed copy for upload (written over the same file) and the thumbnails shown. The file name
 * is made of the comment's order, item and sku and the slot, so a slot always maps to the same
 * file. Serializable, as the activity keeps it in its saved state while the camera is open.
 */
public class CommentPhotoHelper implements Serializable {

    /** Width photos are compressed to for upload. */
    private static final int UPLOAD_WIDTH = 640;
    /**
     * The quality passed to Bitmap.compress for the upload copy, on the 0-100 scale.
     */
    private static final int JPEG_QUALITY = 80;
    /**
     * Resolved under the external storage root.
     */
    private static final String DIR = "lorbefen/comment";

    private final MKOrderComment comment;
    private final int index;

    public CommentPhotoHelper(MKOrderComment comment, int index) {
        this.comment = comment;
        this.index = index;
    }

    public static String getCommentPhotoPath(MKOrderComment comment, int index) {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR);
        // E.g. order 7, item 8, sku 9 and slot 2 give 7_8_9_2.jpg, so a new photo for that slot
        // overwrites the old one.
        String name = comment.getOrder_uid() + "_" + comment.getItem_uid() + "_" + comment.getSku_uid() + "_" + index + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }

    public String getCommentPhotoPath() {
        return getCommentPhotoPath(comment, index);
    }

    /**
     * The slot's file, its folder created if needed.
     */
    public File getCommentPhotoFile() {
        File file = new File(getCommentPhotoPath());
        File dir = file.getParentFile();
        // Creating the folder here means a caller that opens the returned file does not fail
        // because the directory is missing.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return file;
    }

    /**
     * The slot's photo scaled down to the upload width and turned upright.
     */
    public Bitmap compressPhoto() {
        String path = getCommentPhotoPath();
        // If the two-argument compressPhoto returns null for a missing or unreadable file, that
        // null is handed to rotateBitmap as it is.
        return RefundPhotoHelper.rotateBitmap(RefundPhotoHelper.readBitmapDegree(path), compressPhoto(path, UPLOAD_WIDTH));
    }

    /**
     * The image at the path decoded at the given width, height in proportion; a narrower image
     * keeps its size. Null when the file is missing or not an image.
     */
    public static Bitmap compressPhoto(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file leaves the bounds non-positive, so null is returned before
        // any pixels are decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Only the width limits the sample size; it stops at the last power of two that keeps the
        // width at or above the target, e.g. 3000 wide for 640: 1500 and 750 pass, 375 fails, so
        // sampleSize is 4 and the decode is about 750 wide.
        while (options.outWidth / (sampleSize * 2) >= width) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A failed decode, or one already no wider than the target, is returned unscaled.
        if (bitmap == null || bitmap.getWidth() <= width) {
            return bitmap;
        }
        // Computed in long so height times width cannot overflow int; e.g. 750x1000 narrowed to
        // 640 gives 1000 * 640 / 750 = 853.
        int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
        // At least 1, because a very wide, short image could round the height to 0, which
        // createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
        // createScaledBitmap may return the same object when no scaling is needed; recycling it
        // then would destroy the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Writes the bitmap as JPEG over the slot's file on a background thread. Then, on the
     * handler's thread, the path is added to the comment's photo paths (once) and the handler
     * gets an empty message. A bitmap that could not be written adds nothing and sends nothing.
     */
    public void saveBitmap(final Bitmap bitmap, final Handler handler) {
        // Taken on the caller's thread and captured, so the posted runnable records exactly the
        // file that was written.
        final String path = getCommentPhotoPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, so making the folder and encoding the JPEG don't block
                // the caller.
                if (bitmap == null || !write(bitmap, getCommentPhotoFile())) {
                    return;
                }
                // The list is changed only on the handler's thread, not on this worker; the
                // contains check keeps repeated saves of the same slot from adding the path twice.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!comment.getPhotoPath().contains(path)) {
                            comment.getPhotoPath().add(path);
                        }
                    }
                });
                // Queued on the same handler after the runnable, so by the time the message is
                // handled the path is already in the list.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /** Writes the bitmap to the file as a JPEG; false when it could not be written. */
    public static boolean write(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when the bitmap could not be encoded, and that becomes the
            // result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do with the file
                }
            }
        }
    }
}
