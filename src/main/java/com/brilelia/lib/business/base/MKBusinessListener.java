/*
 * Callback passed with each request that MKConsigneeCenter and MKDeliveryCenter send through
 * MKNetworkWrap.
 */
package com.brilelia.lib.business.base;

/**
 * Result of a business call: onSuccess when the reply code is SUCCESS, onFail with the parsed
 * reply otherwise, onError when no reply could be read.
 */
public interface MKBusinessListener {

    void onSuccess(MKBaseObject mkBaseObject);

    void onFail(MKBaseObject mkBaseObject);

    void onError();
}
