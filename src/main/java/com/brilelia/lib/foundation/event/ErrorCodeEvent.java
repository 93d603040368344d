/*
 * An event object that carries the MKBaseResponse whose code signalled the token error, so
 * subscribers can read that reply.
 */
package com.brilelia.lib.foundation.event;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Posted by MKNetworkWrap when a reply carries an access-token error code.
 */
public class ErrorCodeEvent {

    private final MKBaseResponse response;

    public ErrorCodeEvent(MKBaseResponse response) {
        this.response = response;
    }

    public MKBaseResponse getResponse() {
        return response;
    }
}
