/*
 * Shows the photo-source sheet and routes each choice to a listener set by the caller. A source
 * row dismisses the sheet and then reports which row was tapped. Every kind of cancel ends in
 * onCancel, which reports it once.
 */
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
 * cancels it. SelectPhotoProxyDialog is the same sheet.
 */
public class SelectPhotoDialog extends PopupDialog {

    /**
     * Set by the caller after construction and not saved, so it is null in a recreated sheet;
     * every use checks for null.
     */
    private Listener mListener;

    public SelectPhotoDialog() {
        super(R.style.DialogStyleBottom);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_select_photo, container, false);
        view.findViewById(R.id.go_to_picasso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not go through onCancel, so choosing a source never also reports
                // a cancel.
                dismiss();
                if (mListener != null) {
                    mListener.onGoToPicassoClicked(v);
                }
            }
        });
        view.findViewById(R.id.go_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onGoToPhotoClicked(v);
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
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

    /**
     * Each choice passes the tapped view, and onCancel covers any cancel.
     */
    public interface Listener {
        void onGoToPicassoClicked(View v);

        void onGoToPhotoClicked(View v);

        void onCancel();
    }
}
