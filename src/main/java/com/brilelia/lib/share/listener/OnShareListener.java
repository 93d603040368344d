/*
 * Receives a share's outcome, one call per answered share.
 */
package com.brilelia.lib.share.listener;

public interface OnShareListener {

    void onSuccess();

    void onCancel();

    void onFailed();
}
