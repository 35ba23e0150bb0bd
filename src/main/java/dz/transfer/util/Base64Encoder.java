package dz.transfer.util;

/**
 * Base64 encoder for {@link Base64}: flags 1 drop the padding, 2 the line breaks (one after each
 * 76 characters and at the end), 4 break lines with CRLF, 8 use the URL-safe alphabet.
 */
class Base64Encoder extends Coder {
    final boolean padding;
    final boolean newline;
    final boolean crlf;
    private final boolean urlSafe;

    Base64Encoder(int flags, byte[] output) {
        this.output = output;
        // Flags 1 and 2 switch their feature off; flags 4 and 8 switch theirs on.
        padding = (flags & 1) == 0;
        newline = (flags & 2) == 0;
        crlf = (flags & 4) != 0;
        urlSafe = (flags & 8) != 0;
    }

    boolean process(byte[] input, int offset, int len, boolean finish) {
        java.util.Base64.Encoder encoder = urlSafe ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
        if (!padding) {
            encoder = encoder.withoutPadding();
        }
        byte[] text = encoder.encode(java.util.Arrays.copyOfRange(input, offset, offset + len));
        length = 0;
        // Each 76-character line gets a break, the last one too. 100 input bytes give 136
        // characters, or 138 bytes with LF and 140 with CRLF. Empty input writes nothing, not even
        // a break.
        for (int i = 0; i < text.length; i += 76) {
            int n = Math.min(76, text.length - i);
            System.arraycopy(text, i, output, length, n);
            length += n;
            if (newline) {
                if (crlf) {
                    output[length++] = '\r';
                }
                output[length++] = '\n';
            }
        }
        return true;
    }
}
