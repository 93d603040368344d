/*
 * Holds two feature flags from boolean resources in a static Constant built by init(Context).
 * constant() returns null until init has run, so init must be called before any reader.
 */
package com.lorbefen.mall.application;

import android.content.Context;

import com.lorbefen.mall.R;

/**
 * App switches read once from resources at start.
 */
public class AppContext {

    private static Constant constant;

    public static void init(Context context) {
        // Each call builds a new Constant from the given context's resources and replaces the old
        // one.
        constant = new Constant(context.getResources().getBoolean(R.bool.invitation_code_enable),
                context.getResources().getBoolean(R.bool.verifyPhoto));
    }

    public static Constant constant() {
        return constant;
    }

    public static class Constant {
        private final boolean invitationCodeEnable;
        private final boolean verifyPhoto;

        Constant(boolean invitationCodeEnable, boolean verifyPhoto) {
            this.invitationCodeEnable = invitationCodeEnable;
            this.verifyPhoto = verifyPhoto;
        }

        public boolean isInvitationCodeEnable() {
            return invitationCodeEnable;
        }

        public boolean isVerifyPhoto() {
            return verifyPhoto;
        }
    }
}
