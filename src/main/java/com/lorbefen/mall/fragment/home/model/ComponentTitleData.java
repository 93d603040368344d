/*
 * Read-only holder of a title's text, link and colour strings, filled by field name from JSON. The
 * class does no parsing or checking of the colours.
 */
package com.lorbefen.mall.fragment.home.model;

/**
 * Value of a "componentTitle" component. Colours are strings such as "#e4393c".
 */
public class ComponentTitleData {
    private String title;
    private String description;
    private String targetUrl;
    private String bgColor;
    private String borderColor;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBorderColor() {
        return borderColor;
    }
}
