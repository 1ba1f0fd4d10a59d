package cn.norvavio.cryptio.exception;

/**
 * The exception that is thrown when a stream is not supported by this codec.
 */
public class UnsupportedException extends CryptIOException {

    /**
     * Checked exception; callers must catch or declare it when a codec rejects a stream.
     */
    public UnsupportedException() {
    }

    public UnsupportedException(String message) {
        super(message);
    }
}
