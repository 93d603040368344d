/*
 * Carries a call's integer command and the names of its success and failure callbacks as a
 * JSONModel subclass; JSShareParam extends it with a share payload.
 */
package com.lorbefen.mall.listeners.js.pojo;

import com.brilelia.lib.utils.JSONModel;

public class JSCallParam extends JSONModel {
    private String success_callback;
    private String failure_callback;
    /**
     * Stays 0 until setCmd is called.
     */
    private int cmd;

    public String getSuccess_callback() {
        return success_callback;
    }

    public void setSuccess_callback(String success_callback) {
        this.success_callback = success_callback;
    }

    public String getFailure_callback() {
        return failure_callback;
    }

    public void setFailure_callback(String failure_callback) {
        this.failure_callback = failure_callback;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }
}
