/*
 * Parsed reply of the distributor detail; getData narrows the base data to Data, whose flag stays
 * false when the reply omits it.
 */
package com.brilelia.lib.business.user.distributor;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the distributor detail: data.is_distributor tells whether the user is a distributor.
 */
public class MKDistributorResponse extends MKBaseResponse {

    private Data data;

    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean is_distributor;

        public boolean is_distributor() {
            return is_distributor;
        }
    }
}
