/*
 * Toasts and small bitmap builders: a strip made by tiling a bitmap, and a round image cut from
 * any bitmap.
 */
package com.lorbefen.mall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.Toast;

public class UIUtil {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A bitmap of the given width and the tile's height, filled by repeating the tile from left
     * to right (the last copy is cut off at the right edge).
     */
    public static Bitmap createRepeater(int width, Bitmap tile) {
        // Ceiling division: width 250 with a 100-pixel tile gives 3 copies, the third drawn at x
        // 200 and clipped at 250.
        int count = (width + tile.getWidth() - 1) / tile.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, tile.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < count; i++) {
            canvas.drawBitmap(tile, i * tile.getWidth(), 0, null);
        }
        return bitmap;
    }

    /**
     * The source scaled to size x size pixels and cut to the inscribed circle.
     */
    public static Bitmap createCircleImage(Bitmap source, int size) {
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The opaque circle drawn first is the mask. SRC_IN then keeps the source only where the
        // mask has alpha, so the xfermode must be set after the circle is drawn.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is stretched to a square, so a 200x100 image is squeezed rather than cropped.
        canvas.drawBitmap(Bitmap.createScaledBitmap(source, size, size, true), 0, 0, paint);
        return target;
    }
}
