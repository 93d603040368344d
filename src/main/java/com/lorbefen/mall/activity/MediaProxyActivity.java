/*
 * Lets the user pick a photo from the gallery or take one with the camera, optionally crops it,
 * and broadcasts the resulting file path. Cropping is on whenever takePhoto receives a non-zero
 * ratio. photoFile holds the working file between steps and is saved in the instance state, so the
 * camera and crop results can still find it after the activity is recreated.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorbefen.mall.fragment.SelectPhotoProxyDialog;
import com.lorbefen.mall.utils.MediaUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 通过广播的方式传递拍照图片结果。
 * 回调内容包含图片文件所在位置
 * 供拍照逻辑简单的业务使用
 */
public class MediaProxyActivity extends BaseFragmentActivity {

    private static final String KEY_NEED_CROP = "NEED_CROP";
    private static final String KEY_RATIO = "RATIO";
    private static final String KEY_PHOTO_FILE = "PHOTO_FILE";

    /**
     * A ratio of 0 turns cropping off; any other value becomes the crop ratio.
     */
    public static void takePhoto(Context context, float ratio) {
        Intent intent = new Intent(context, MediaProxyActivity.class);
        intent.putExtra(KEY_RATIO, ratio);
        context.startActivity(intent);
    }

    /**
     * Tells apart the gallery, camera and crop results in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 0x03BA;
    private static final int REQUEST_CODE_GALLERY = 0x0104;
    private static final int REQUEST_CODE_CROP = 0x03d3;

    private OnGetMediaListener listener;
    private File photoFile;
    private float ratio;
    private boolean needCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, ratio is 0f, so needCrop is false.
        ratio = getIntent().getFloatExtra(KEY_RATIO, 0f);
        needCrop = ratio != 0f;
        // Restores the working file, because the activity may be recreated while the camera or
        // crop screen is in front.
        if (savedInstanceState != null) {
            String savedPath = savedInstanceState.getString(KEY_PHOTO_FILE);
            if (savedPath != null) {
                photoFile = new File(savedPath);
            }
        }
        // Success and failure broadcast the same action; receivers tell them apart by whether
        // filePath is present.
        listener = new OnGetMediaListener() {

            @Override
            public void onSuccess(String filePath) {
                Intent i = new Intent("GET_MEDIA_IN_MEDIA_PROXY_ACTIVITY");
                i.putExtra("filePath", filePath);
                sendBroadcast(i);

            }

            @Override
            public void onError() {
                Intent i = new Intent("GET_MEDIA_IN_MEDIA_PROXY_ACTIVITY");
                sendBroadcast(i);
            }
        };

        // The chooser dialog is shown on every onCreate, including after recreation.
        final SelectPhotoProxyDialog dialog = new SelectPhotoProxyDialog();
        dialog.setListener(new SelectPhotoProxyDialog.Listener() {
            @Override
            public void onGoToPicassoClicked(View view) {
                MediaUtils.takePhotoByGallery(MediaProxyActivity.this, REQUEST_CODE_GALLERY);
            }

            @Override
            public void onGoToPhotoClicked(View view) {
                // The camera writes straight into getPhotoFile(), which creates that file on first
                // use.
                MediaUtils.takePhotoByCamera(MediaProxyActivity.this, Uri.fromFile(getPhotoFile()), REQUEST_CODE_CAMERA);
            }

            @Override
            public void onCancel() {
                // Cancelling the dialog finishes the activity and broadcasts the failure.
                finish();
                listener.onError();
            }
        });
        dialog.show(getSupportFragmentManager(), "proxyChoosePhoto");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or gallery step reports failure. Any other request code, such as the
        // crop, reports success with the uncropped photoFile path; cancelling a crop after a
        // capture broadcasts the capture's path.
        if (resultCode != Activity.RESULT_OK) {

            if (listener != null) {
                switch (requestCode) {
                    case REQUEST_CODE_CAMERA:
                    case REQUEST_CODE_GALLERY:
                        listener.onError();
                        break;
                    default:
                        listener.onSuccess(photoFile.getPath());
                }
            }

            finish();
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                // photoFile now points to the picked image, so the crop step and its result use
                // that path.
                photoFile = new File(MediaUtils.queryPathByUri(this, data.getData()));
                if (needCrop) {
                    MediaUtils.cropPhoto(this, Uri.fromFile(getPhotoFile()), ratio, REQUEST_CODE_CROP);
                } else {
                    if (listener != null) {
                        listener.onSuccess(MediaUtils.queryPathByUri(this, data.getData()));
                        finish();
                    }
                }
                break;
            case REQUEST_CODE_CAMERA:
                if (needCrop) {
                    // The camera has already written into photoFile, so it is cropped in place.
                    MediaUtils.cropPhoto(this, Uri.fromFile(photoFile), ratio, REQUEST_CODE_CROP);
                } else {
                    if (listener != null) {
                        listener.onSuccess(photoFile.getPath());
                        finish();
                    }
                }
                break;
            case REQUEST_CODE_CROP:
                if (listener != null) {
                    // The crop result intent is not read; the path reported is always photoFile.
                    listener.onSuccess(photoFile.getPath());
                    finish();
                }
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(KEY_PHOTO_FILE, photoFile.getPath());
        }
    }

    /**
     * Creates the output file through MediaUtils on first use and returns the same file until a
     * gallery pick replaces it.
     */
    public File getPhotoFile() {
        if (photoFile == null) {
            photoFile = MediaUtils.getExtraOutputPhotoFile(null);
        }
        return photoFile;
    }

    /**
     * Extends Serializable, so an implementation can be stored in an intent extra or a bundle.
     */
    public interface OnGetMediaListener extends Serializable {
        void onSuccess(String filePath);

        void onError();
    }

}
