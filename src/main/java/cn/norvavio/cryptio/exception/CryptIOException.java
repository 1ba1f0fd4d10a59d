package cn.norvavio.cryptio.exception;

/** 
 * Exceptions of codec io related error.
 */
public abstract class CryptIOException extends Exception {

    /**
     * Abstract, so only subclasses such as UnsupportedException are ever thrown.
     */
    public CryptIOException() {
    }

    public CryptIOException(String message) {
        super(message);
    }

}
