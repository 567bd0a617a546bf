/*
 * Static normalizer that checks a number in two steps, the "+886" prefix first and then the
 * ten-digit local form.
 */
package com.syvatix.sdk.utils;

/**
 * Brings Taiwanese mobile numbers into the 886 form: "0912345678" and "+886912345678" become
 * "886912345678". Other values, and null, stay as they are.
 */
public class PhoneNumberUtils {

    public static String turn886FormatNumber(String number) {
        if (number == null) {
            return null;
        }
        if (number.startsWith("+886")) {
            // Whatever follows "+886" is kept without checking, so "+886" alone gives "886".
            return number.substring(1);
        }
        // Only exactly ten digits match, so "0912-345-678" and "091234567" stay as given.
        if (number.matches("09\\d{8}")) {
            return "886" + number.substring(1);
        }
        return number;
    }
}
