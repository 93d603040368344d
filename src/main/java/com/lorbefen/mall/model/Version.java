/*
 * JSONModel subclass with three read-only strings. version stays a name string, so comparing it
 * with the installed version is left to the caller.
 */
package com.lorbefen.mall.model;

import com.brilelia.lib.utils.JSONModel;

/**
 * The Android entry of the update check reply (data.android): the newest version name, its
 * download URL and the notes shown in the update dialog.
 */
public class Version extends JSONModel {
    private String version;
    private String url;
    private String description;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
