/*
 * Parsed reply of the user info call. getData narrows the base data to Data, which wraps one User.
 * User is a separate public static class with getters only, so other code can refer to
 * MKUserInfoResponse.User and read its fields but never change them.
 */
package com.brilelia.lib.business.user.userInfo;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the user info call: data.user holds the signed-in user's id, name, own invitation code
 * and member level name.
 */
public class MKUserInfoResponse extends MKBaseResponse {

    private Data data;

    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {
        /**
         * A long id that stays 0 when the reply lacks it.
         */
        private long id;
        private String user_name;
        private String invitation_code;
        private String level_name;

        public long getId() {
            return id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getInvitation_code() {
            return invitation_code;
        }

        public String getLevel_name() {
            return level_name;
        }
    }
}
