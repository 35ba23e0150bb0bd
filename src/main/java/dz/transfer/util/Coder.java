package dz.transfer.util;

/**
 * Common superclass of encoders and decoders.
 * <p/>
 * <p>Public API consists of {@link #output} and {@link #length} fields.</p>
 */
abstract class Coder {

    /**
     * This buffer will contain the output of the encoder or decoder
     * operation. It will likely not be completely filled. The
     * {@link #length} member will contain the actual length of the
     * output.
     */
    public byte[] output;

    /**
     * The number of bytes of output produced by the encoder or decoder
     * operation. The {@link #output} buffer will contain this much
     * data.
     */
    public int length;
}
