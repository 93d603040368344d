/*
 * Parsed reply of the wealth query; getData narrows the base data to Data, an array of MKWealth
 * that, for type 0, can hold both the balance and the points account.
 */
package com.brilelia.lib.business.user.wealth;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the wealth account query: the user's accounts of the asked type (0 = all).
 */
public class MKWealthResponse extends MKBaseResponse {

    private Data data;

    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private MKWealth[] wealth_account_list;

        public MKWealth[] getWealth_account_list() {
            return wealth_account_list;
        }
    }
}
