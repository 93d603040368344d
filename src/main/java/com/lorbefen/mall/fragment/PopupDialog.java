/*
 * Gives its dialogs no title and the chosen style. Once shown, it pins the window to the bottom at
 * full width, wraps the height and adds the AnimBottom window animation.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorbefen.mall.R;

/**
 * Base of the popups that rise from the bottom of the screen, full width, in style PopupDialog
 * unless a subclass names another.
 */
public class PopupDialog extends DialogFragment {

    private final int style;

    public PopupDialog() {
        this(R.style.PopupDialog);
    }

    protected PopupDialog(int style) {
        this.style = style;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, style);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only after the dialog is created, and layout set in onStart applies to
        // the window being shown.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
    }

    /** A tap on the view (the popup's cancel) closes the popup. */
    protected void dismissOnClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
