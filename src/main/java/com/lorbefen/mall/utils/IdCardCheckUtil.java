/*
 * IDCardValidate normalises the input, widens a 15-digit number to the 18-digit layout, and then
 * runs the checks in a fixed order. It returns the message of the first check that fails, or ""
 * when all pass. The static tables hold the checksum weights, the check characters and the
 * accepted province prefixes.
 */
package com.lorbefen.mall.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks a mainland China resident ID number (GB 11643-1999): 18 characters (17 digits and a
 * check character 0-9 or X) or the old 15-digit form, a known province code, a real birth date
 * not in the future and at most 150 years back, and for 18 characters the ISO 7064 MOD 11-2
 * check character.
 */
public class IdCardCheckUtil {

    /**
     * One weight per body digit, positions 0 to 16, so it must stay 17 long to match the checksum
     * loop.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by sum % 11, so it needs exactly 11 entries.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final Set<String> PROVINCE_CODES = new HashSet<String>();

    static {
        String[] codes = {"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
                "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
                "71", "81", "82", "91"};
        for (String code : codes) {
            PROVINCE_CODES.add(code);
        }
    }

    /**
     * Returns "" when the number is valid, otherwise the reason shown to the user.
     */
    public static String IDCardValidate(String idCard) {
        if (idCard == null || idCard.length() == 0) {
            return "身份证号码不能为空";
        }
        // Trimmed so surrounding spaces don't fail the length check, and upper-cased so a
        // lower-case x check character matches 'X'.
        String id = idCard.trim().toUpperCase(Locale.US);
        String body;
        if (id.length() == 18) {
            // Only the first 17 characters are checked for digits, so the 18th may be X.
            body = id.substring(0, 17);
        } else if (id.length() == 15) {
            // the old form has a two-digit year (19xx) and no check character
            body = id.substring(0, 6) + "19" + id.substring(6);
        } else {
            return "身份证号码长度应该为15位或18位";
        }
        // After the widening every body is 17 characters, so the birth date always sits at indices
        // 6 to 13 in both forms.
        for (int i = 0; i < body.length(); i++) {
            if (body.charAt(i) < '0' || body.charAt(i) > '9') {
                return "身份证号码15位号码都应为数字；18位号码除最后一位外，都应为数字";
            }
        }

        String birthday = body.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects impossible dates such as month 13 or February 30 instead of
        // rolling them into the next month.
        format.setLenient(false);
        Date birthDate;
        try {
            birthDate = format.parse(birthday);
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.YEAR, -150);
        // Both bounds come from the device clock at the time of the call, so the same number can
        // leave the range as years pass.
        if (birthDate.after(new Date()) || birthDate.before(earliest.getTime())) {
            return "身份证生日不在有效范围";
        }

        // The province prefix is the first two body digits, which the 15-digit widening leaves in
        // place.
        if (!PROVINCE_CODES.contains(body.substring(0, 2))) {
            return "身份证地区编码错误";
        }

        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (body.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted digit sum modulo 11 picks the expected check character; e.g. a sum of
            // 123 gives 123 % 11 = 2, which must match 'X'.
            if (id.charAt(17) != CHECK_CODES[sum % 11]) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }
}
