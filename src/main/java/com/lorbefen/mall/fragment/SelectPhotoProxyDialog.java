package com.lorbefen.mall.fragment;

import com.lorbefen.mall.R;

/**
 * Photo source sheet of MediaProxyActivity: SelectPhotoDialog on layout pop_photo, the gallery
 * (from_image) or the camera (take_photo); a cancel (cancle, back, a touch outside) makes the proxy
 * finish.
 */
public class SelectPhotoProxyDialog extends SelectPhotoDialog {

    public SelectPhotoProxyDialog() {
        super(R.layout.pop_photo, R.id.from_image, R.id.take_photo, R.id.cancle);
    }
}
