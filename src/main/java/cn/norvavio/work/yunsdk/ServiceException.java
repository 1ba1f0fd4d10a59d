package cn.norvavio.work.yunsdk;

/**
 * service exception: the server answered with an error status. The message is the raw response
 * body, which callers read as JSON ({"result":..,"msg":..}).
 */
public class ServiceException extends Exception {
    private int statusCode;
    private String requestId;
    private String errorCode;
    private String url;

    public ServiceException(int statusCode, String message, String requestId, String errorCode, String url) {
        super(message);
        this.statusCode = statusCode;
        this.requestId = requestId;
        this.errorCode = errorCode;
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "ServiceException{statusCode=" + statusCode + ", requestId=" + requestId
                + ", errorCode=" + errorCode + ", url=" + url + ", body=" + getMessage() + '}';
    }
}
