/*
 * Read-only holder of a divider line's style, filled by field name from JSON. The type is kept as
 * a plain string and is not checked against solid or dashed here. Each padding reads 0 when it is
 * not filled.
 */
package com.lorbefen.mall.fragment.home.model;

/**
 * Value of a "dividerLine" component: type "solid" or "dashed", paddings and a background
 * colour.
 */
public class DividerLineValue {
    private String type;
    private int topPadding;
    private int bottomPadding;
    private int leftPadding;
    private int rightPadding;
    private String bgColor;

    public String getType() {
        return type;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public String getBgColor() {
        return bgColor;
    }
}
