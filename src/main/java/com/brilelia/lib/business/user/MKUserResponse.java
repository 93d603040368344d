/*
 * Parsed reply shared by the login and account calls; getData narrows the base data to Data, which
 * holds the two tokens and the bind flag as read-only values.
 */
package com.brilelia.lib.business.user;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of login, WeChat login, register, bind and forget-password: data carries the session
 * tokens and, for the WeChat login, whether the account already has a bound phone (bind_mark 1).
 */
public class MKUserResponse extends MKBaseResponse {

    private Data data;

    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private String access_token;
        private String refresh_token;
        /**
         * An int flag where 1 means a bound phone; the default 0 stays when a reply has no
         * bind_mark.
         */
        private int bind_mark;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public int getBind_mark() {
            return bind_mark;
        }
    }
}
