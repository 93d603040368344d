package com.lorbefen.mall.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbefen.mall.R;

/**
 * Bottom sheet asking where a photo comes from: the gallery (go_to_picasso) or the camera
 * (go_photo). Picking one dismisses the sheet; the cancel button, back or a touch outside
 * cancels it. SelectPhotoProxyDialog is the same sheet on its own layout.
 */
public class SelectPhotoDialog extends PopupDialog {

    private final int layout;
    private final int galleryId;
    private final int cameraId;
    private final int cancelId;
    private Listener mListener;

    public SelectPhotoDialog() {
        this(R.layout.popup_select_photo, R.id.go_to_picasso, R.id.go_photo, R.id.cancel);
    }

    SelectPhotoDialog(int layout, int galleryId, int cameraId, int cancelId) {
        super(R.style.DialogStyleBottom);
        this.layout = layout;
        this.galleryId = galleryId;
        this.cameraId = cameraId;
        this.cancelId = cancelId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        view.findViewById(galleryId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onGoToPicassoClicked(v);
                }
            }
        });
        view.findViewById(cameraId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onGoToPhotoClicked(v);
                }
            }
        });
        view.findViewById(cancelId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() goes through onCancel, which tells the listener.
                getDialog().cancel();
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onGoToPicassoClicked(View v);

        void onGoToPhotoClicked(View v);

        void onCancel();
    }
}
