/*
 * Receives the outcome of a sign-in, one call per answered login.
 */
package com.brilelia.lib.share.listener;

public interface OnLoginListener {

    /** The platform's auth code, for the mall server to exchange. */
    void onSuccess(String code);

    void onCancel();

    void onFailed();
}
