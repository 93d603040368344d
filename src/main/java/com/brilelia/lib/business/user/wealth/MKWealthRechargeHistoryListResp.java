/*
 * Parsed reply of the top-up history; getData narrows the base data to Data, which holds a page of
 * MKRechargeHistory and total_count, so 10 shown of 23 leaves 13 to fetch.
 */
package com.brilelia.lib.business.user.wealth;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.util.List;

/**
 * Reply of the top-up history: one page of records and the total number of records.
 */
public class MKWealthRechargeHistoryListResp extends MKBaseResponse {

    private Data data;

    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private List<MKRechargeHistory> record_list;
        private long total_count;

        public List<MKRechargeHistory> getRecord_list() {
            return record_list;
        }

        public long getTotal_count() {
            return total_count;
        }
    }
}
