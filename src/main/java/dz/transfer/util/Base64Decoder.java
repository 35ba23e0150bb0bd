package dz.transfer.util;

/**
 * Base64 decoder for {@link Base64}: skips line breaks and other characters outside the alphabet,
 * takes the padding as optional, and reads the URL-safe alphabet when flags has 8.
 */
class Base64Decoder extends Coder {
    private final boolean urlSafe;

    Base64Decoder(int flags, byte[] output) {
        this.output = output;
        // Flag 8 is the same bit that Base64Encoder reads for the URL-safe alphabet.
        urlSafe = (flags & 8) != 0;
    }

    boolean process(byte[] input, int offset, int len, boolean finish) {
        byte[] text = new byte[len];
        int n = 0;
        for (int i = offset; i < offset + len; i++) {
            byte c = input[i];
            if (urlSafe) {
                // '-' and '_' are mapped to '+' and '/', so one standard decoder reads both
                // alphabets.
                c = c == '-' ? (byte) '+' : c == '_' ? (byte) '/' : c;
            }
            // Any other character, such as a line break or a space, is dropped.
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/') {
                text[n++] = c;
            } else if (c == '=') {
                // The first '=' ends the input and anything after it is ignored. The decoder
                // accepts text without padding, so padding is optional.
                break;
            }
        }
        try {
            // output must hold 3/4 of n bytes, rounded down: 8 characters give 6 bytes, 6 give 4.
            byte[] data = java.util.Base64.getDecoder().decode(java.util.Arrays.copyOf(text, n));
            System.arraycopy(data, 0, output, 0, data.length);
            length = data.length;
            return true;
        } catch (IllegalArgumentException e) {
            // For bad input, such as one leftover character (n % 4 == 1), it returns false and
            // length keeps its old value.
            return false;
        }
    }
}
