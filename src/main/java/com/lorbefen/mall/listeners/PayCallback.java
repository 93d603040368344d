/*
 * A single callback that receives the context to act from and the PayInfo of the finished payment.
 */
package com.lorbefen.mall.listeners;

import android.content.Context;

import java.io.Serializable;

/**
 * What the pay center does with a payment's result. It travels as an intent extra, so
 * implementations must be serializable.
 */
public interface PayCallback extends Serializable {

    void callBack(Context context, PayInfo payInfo);
}
