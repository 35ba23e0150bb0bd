/*
 * Treats null, empty and whitespace-only strings (as trim defines whitespace) as blank.
 */
package dz.transfer.util;

public class StringUtil {
    public static boolean isBlank(String str) {
        return (str == null) ? true : str.trim().equals("");
    }
}
