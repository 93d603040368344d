/*
 * HomeItemDTO subclass for a blank spacer row. Its nested Value holds the colour string and the
 * height as an int, with no unit fixed here.
 */
package com.lorbefen.mall.fragment.home.model;

/**
 * A "dividerBlank" component: {"bgColor":"#f0f0f0","height":20}.
 */
public class DividerBlankDTO extends HomeItemDTO {
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {
        private String bgColor;
        private int height;

        public String getBgColor() {
            return bgColor;
        }

        public int getHeight() {
            return height;
        }
    }
}
