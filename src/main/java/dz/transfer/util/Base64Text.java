/*
 * Wraps Base64 encode and decode with String conversion in the platform default charset.
 */
package dz.transfer.util;

public class Base64Text {

    public static String encodeToString(byte[] data) {
        return new String(Base64.encode(data));
    }

    public static byte[] decodeFromString(String str) {
        return Base64.decode(str.getBytes());
    }
}
