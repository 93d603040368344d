/*
 * Parsed reply of the auth info query; getData narrows the base data to AuthInfoClass, a one-field
 * wrapper, so callers must null-check auth_info before reading it.
 */
package com.brilelia.lib.business.user.authInfo;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the auth info query; data.auth_info is null when the user has no verification record.
 */
public class MKAuthInfoResponse extends MKBaseResponse {

    private AuthInfoClass data;

    @Override
    public AuthInfoClass getData() {
        return data;
    }

    public static class AuthInfoClass {
        private MKAuthInfo auth_info;

        public MKAuthInfo getAuth_info() {
            return auth_info;
        }
    }
}
