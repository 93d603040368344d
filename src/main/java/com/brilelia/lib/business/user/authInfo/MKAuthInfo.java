/*
 * Mutable holder of one verification record. It is filled by parsing for the query reply, or field
 * by field through setters before sending. No field is checked here, so empty or malformed values
 * pass through unchanged. The field names are the JSON keys, so renaming one breaks both reading
 * and sending.
 */
package com.brilelia.lib.business.user.authInfo;

/**
 * The user's real-name verification record: name, ID-card number and the URLs of the front and
 * back photos of the card. Sent as JSON (auth_info) with the same field names.
 */
public class MKAuthInfo {

    private String real_name;
    /**
     * Held as a String, so leading zeros and a trailing X survive.
     */
    private String idcard_no;
    private String idcard_front_img;
    private String idcard_reverse_img;

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getIdcard_no() {
        return idcard_no;
    }

    public void setIdcard_no(String idcard_no) {
        this.idcard_no = idcard_no;
    }

    public String getIdcard_front_img() {
        return idcard_front_img;
    }

    public void setIdcard_front_img(String idcard_front_img) {
        this.idcard_front_img = idcard_front_img;
    }

    public String getIdcard_reverse_img() {
        return idcard_reverse_img;
    }

    public void setIdcard_reverse_img(String idcard_reverse_img) {
        this.idcard_reverse_img = idcard_reverse_img;
    }
}
