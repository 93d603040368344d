/*
 * Conversions between strings, numbers and the display text of prices, rates and discounts, plus
 * the min and max of lists. Parsing never throws and falls back to 0, and the formatters go
 * through BigDecimal so that no binary fraction digits leak into the text.
 */
package com.lorbefen.mall.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class NumberUtil {

    /**
     * A price in fen (1/100 yuan) as yuan with two decimals, e.g. 1250 gives "12.50". No currency
     * sign is added; callers add "￥" or "元" themselves.
     */
    public static String getFormatPrice(long fen) {
        // valueOf(fen, 2) shifts the decimal point without rounding, so 5 gives "0.05" and -1250
        // gives "-12.50".
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /**
     * The same for a price in fen held as a string; an unparsable string counts as 0.
     */
    public static String getFormatPrice(String fen) {
        return getFormatPrice(strToLong(fen));
    }

    /**
     * The int value of the string, or 0 when it is null or not an integer.
     */
    public static int strToInt(String s) {
        try {
            // Catching Exception covers the NullPointerException of null.trim() and the
            // NumberFormatException of text or an out-of-range value, so "3000000000" gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The long value of the string, or 0 when it is null or not an integer.
     */
    public static long strToLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * The smallest value of the list; 0 for an empty list.
     */
    public static Long getLongMin(List<Long> list) {
        // Seeding from the first element keeps an all-negative list right; a null element throws
        // when it is unboxed.
        long min = list.isEmpty() ? 0L : list.get(0);
        for (Long value : list) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    /**
     * The largest value of the list; 0 for an empty list.
     */
    public static Long getLongMax(List<Long> list) {
        long max = list.isEmpty() ? 0L : list.get(0);
        for (Long value : list) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * The smallest value of the list; 0 for an empty list.
     */
    public static double getDoubleMin(List<Double> list) {
        double min = list.isEmpty() ? 0 : list.get(0);
        for (Double value : list) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    /**
     * A rate as a percentage with at most two decimals, e.g. 0.119 gives "11.9%" and 0.1 gives
     * "10%".
     */
    public static String toPercentage(double rate) {
        // stripTrailingZeros turns 10.00 into 1E+1, so toPlainString is needed to print "10".
        return new BigDecimal(rate * 100).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "%";
    }

    /**
     * A discount already scaled to tenths, rounded to one decimal, e.g. 8.5 gives "8.5", 5.96
     * gives "6" and 7.0 gives "7". Callers add "折".
     */
    public static String getFormatDiscount(double discount) {
        // new BigDecimal(double) takes the exact binary value, so a value stored just below a
        // half-tenth boundary rounds down, not up.
        return new BigDecimal(discount).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
