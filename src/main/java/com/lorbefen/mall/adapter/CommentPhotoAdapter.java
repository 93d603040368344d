/*
 * Keeps the comment's list of photo paths and renders each one into an ImageView, reusing
 * convertView. Decoding is lazy and happens in getView: on a cache miss the file is decoded at a
 * quarter of the usable screen width. The result is stored under its path in the activity's cache,
 * so any other view that reads that cache gets the same bitmap.
 */
package com.lorbefen.mall.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilelia.lib.business.order.comment.MKOrderComment;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.OrderCommentActivity;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.CommentPhotoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos taken for one order comment, as thumbnails four to a row. Thumbnails come from the
 * activity's bitmap cache, decoded from the photo file the first time.
 */
public class CommentPhotoAdapter extends BaseAdapter {

    private final OrderCommentActivity activity;
    /**
     * Starts empty, so getCount is 0 before setComment runs; setComment then swaps in the list the
     * comment returns.
     */
    private List<String> paths = new ArrayList<>();

    public CommentPhotoAdapter(OrderCommentActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows this comment's photos.
     */
    public void setComment(MKOrderComment comment) {
        this.paths = comment.getPhotoPath();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_order_comment_photo, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.photo_image);
        String path = getItem(position);
        Bitmap bitmap = activity.getCache().get(path);
        if (bitmap == null) {
            // Same thumbnail width as the activity's: the screen width less 39dp, in four columns.
            int width = (AndroidUtil.getScreenWidth(activity) - AndroidUtil.dpToPx(39, activity)) / 4;
            bitmap = CommentPhotoHelper.compressPhoto(path, width);
            // A failed decode (null) is not cached, so the next getView tries the file again, and
            // the row shows no image meanwhile. Example: a 1080px screen at 3x density gives (1080
            // - 117) / 4 = 240px after integer division.
            if (bitmap != null) {
                activity.getCache().put(path, bitmap);
            }
        }
        image.setImageBitmap(bitmap);
        return convertView;
    }
}
