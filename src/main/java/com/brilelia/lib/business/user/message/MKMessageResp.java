/*
 * Parsed reply of the message list; getData narrows the base data to Data, which declares only
 * total_count, so any other keys in the reply have no field to land in.
 */
package com.brilelia.lib.business.user.message;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the message list; only total_count (messages matching the asked status) is read.
 */
public class MKMessageResp extends MKBaseResponse {

    private Data data;

    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private long total_count;

        public long getTotal_count() {
            return total_count;
        }
    }
}
