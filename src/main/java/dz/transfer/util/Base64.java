package dz.transfer.util;

public class Base64 {
    private Base64() {
    }

    /**
     * Base64-decode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input the data to decode
     * @return the decoded data
     * @throws IllegalArgumentException if the input contains
     *                                  bad Base64 input
     */
    public static byte[] decode(byte[] input) {
        return decodeFlags(input, 0);
    }

    /**
     * Base64-decode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input the data to decode
     * @param flags controls certain features of the decoded output.
     * @return the decoded data
     * @throws IllegalArgumentException if the input contains
     *                                  bad Base64 input
     */
    public static byte[] decodeFlags(byte[] input, int flags) {
        return decodeRange(input, 0, input.length, flags);
    }

    /**
     * Base64-decode len bytes of the given data starting at offset and
     * return a newly allocated byte[] with the result.
     *
     * @param input  the data to decode
     * @param offset start decoding at this offset
     * @param len    process this many bytes
     * @param flags  controls certain features of the decoded output.
     * @return the decoded data
     * @throws IllegalArgumentException if the input contains
     *                                  bad Base64 input
     */
    public static byte[] decodeRange(byte[] input, int offset, int len, int flags) {
        // Allocate space to hold the maximum possible output.
        Base64Decoder decoder = new Base64Decoder(flags, new byte[len * 3 / 4]);
        if (!decoder.process(input, offset, len, true)) {
            throw new IllegalArgumentException("bad base-64");
        }

        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.length == decoder.output.length) {
            return decoder.output;
        }

        // Need to shorten the array, so allocate a new one of the
        // right size and copy.
        byte[] temp = new byte[decoder.length];
        System.arraycopy(decoder.output, 0, temp, 0, decoder.length);
        return temp;
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input the data to encode
     * @return the encoded data
     */
    public static byte[] encode(byte[] input) {
        return encodeFlags(input, 0);
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input the data to encode
     * @param flags controls certain features of the encoded output.
     * @return the encoded data
     */
    public static byte[] encodeFlags(byte[] input, int flags) {
        return encodeRange(input, 0, input.length, flags);
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input  the data to encode
     * @param offset start encoding at this offset
     * @param len    process this many bytes
     * @param flags  controls certain features of the encoded output.
     * @return the encoded data
     */
    public static byte[] encodeRange(byte[] input, int offset, int len, int flags) {
        // The encoder starts with no buffer; the exact size is computed first so nothing needs
        // trimming.
        Base64Encoder encoder = new Base64Encoder(flags, null);

        // Compute the exact length of the array we will produce.
        int output_len = len / 3 * 4;

        // Account for the tail of the data and the padding bytes, if any.
        if (encoder.padding) {
            // With padding any partial group takes 4 chars, so 10 bytes give 16.
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            // Without padding 1 leftover byte gives 2 chars and 2 give 3.
            switch (len % 3) {
                case 0:
                    break;
                case 1:
                    output_len += 2;
                    break;
                case 2:
                    output_len += 3;
                    break;
            }
        }

        // Account for the newlines, if any.
        if (encoder.newline && len > 0) {
            // One line break per 57 input bytes or part of them: 58 bytes give 2 breaks, 4 bytes
            // with CRLF.
            output_len += (((len - 1) / 57) + 1) *
                    (encoder.crlf ? 2 : 1);
        }

        encoder.output = new byte[output_len];
        encoder.process(input, offset, len, true);

        // The assert checks the precomputed size against what the encoder produced, only when
        // assertions are on.
        assert (encoder.length == output_len);

        return encoder.output;
    }
}
