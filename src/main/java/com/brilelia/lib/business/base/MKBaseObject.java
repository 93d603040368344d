/*
 * Base model, read from JSON through JSONModel, that holds the reply message; getData is the hook
 * each typed reply overrides to return its own payload object.
 */
package com.brilelia.lib.business.base;

import com.brilelia.lib.utils.JSONModel;

/**
 * Base of every value handed to an MKBusinessListener. The JSON key "msg" maps onto the field
 * msg, so subclasses must not declare a field of the same name.
 */
public class MKBaseObject extends JSONModel {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The payload; null here. Responses that carry one declare their own field named data and
     * override this with its type.
     */
    public Object getData() {
        return null;
    }
}
