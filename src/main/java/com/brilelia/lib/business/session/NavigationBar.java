/*
 * Serializable data holder for a navigation bar: a color string, an int valid flag and a list of
 * MKTab entries. Each has a plain getter and setter with no checks, so fields that were never set
 * stay null or 0.
 */
package com.brilelia.lib.business.session;

import com.brilelia.lib.business.home.MKTab;

import java.io.Serializable;
import java.util.List;

public class NavigationBar implements Serializable {

    private String color;
    private int valid;
    private List<MKTab> tab_list;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public List<MKTab> getTab_list() {
        return tab_list;
    }

    public void setTab_list(List<MKTab> tab_list) {
        this.tab_list = tab_list;
    }
}
