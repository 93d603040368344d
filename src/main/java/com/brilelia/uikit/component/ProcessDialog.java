/*
 * Shows a spinner as a dialog fragment. onCreateDialog builds a title-less Dialog whose only
 * content is a ProgressBar on a transparent window. The outside-touch setting is stored in a
 * field, so it applies both to a dialog that is already built and to one built later.
 */
package com.brilelia.uikit.component;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A busy spinner shown as a dialog fragment while work is in progress. Back cancels it (see
 * {@link #onCancel}); a touch outside does too unless turned off.
 */
public class ProcessDialog extends DialogFragment {

    /**
     * Read in onCreateDialog, so a value set before the dialog exists still takes effect.
     */
    private boolean mCanceledOnTouchOutside = true;

    public ProcessDialog() {
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        return dialog;
    }

    /**
     * Closes the dialog if it is showing. Safe to call when it was never shown or is already
     * closed.
     */
    @Override
    public void dismiss() {
        // The fragment manager is null while the fragment isn't added. dismissAllowingStateLoss
        // also lets the dismiss go through after the host has saved its state.
        if (getFragmentManager() == null) {
            return;
        }
        dismissAllowingStateLoss();
    }
}
