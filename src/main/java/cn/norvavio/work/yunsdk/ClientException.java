/*
 * A checked exception whose message puts the cause's message before its own prefixed text, with a
 * flag that marks cancellation.
 */
package cn.norvavio.work.yunsdk;

/**
 * client exception.
 */

public class ClientException extends Exception {
    /**
     * Stays false unless the three-argument constructor sets it.
     */
    private Boolean canceled = false;

    public ClientException() {
        super();
    }

    public ClientException(String detailMessage) {
        super("[ErrorMessage]: " + detailMessage);
    }

    public ClientException(String detailMessage, Throwable throwable) {
        this(detailMessage, throwable, false);
    }

    public ClientException(String detailMessage, Throwable throwable, Boolean canceled) {
        super("[ErrorMessage]: " + detailMessage, throwable);
        this.canceled = canceled;
    }

    public ClientException(Throwable throwable) {
        super(throwable);
    }

    public Boolean isCanceled() {
        return canceled;
    }

    @Override
    public String getMessage() {
        // Example: new ClientException("timeout", new IOException("reset")) gives "reset", a
        // newline, then "[ErrorMessage]: timeout"; with only a cause, the cause's message is
        // followed by the cause's toString().
        String errorMsg = super.getMessage();
        if (getCause() != null) {
            errorMsg = getCause().getMessage() + "\n" + errorMsg;
        }

        return errorMsg;
    }
}
