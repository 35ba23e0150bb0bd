/*
 * Unchecked exception type, built with or without a detail message.
 */
package transfer.sdk;

public class TransferException extends RuntimeException {
    public TransferException() {

    }

    public TransferException(String s) { super(s); }
}
