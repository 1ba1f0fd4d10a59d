package cn.norvavio.work.impub.chat.message;

/**
 * Told how a neutral ChatMessage fared: sent, refused by the IM client (ErrorCode), or stopped
 * before it reached a handler (Result).
 */
public interface SendCallback {

    /** Why the IM client did not send the message. */
    enum ErrorCode {
        NOT_IN_GROUP,
        IPC_DISCONNECT,
        SEND_FAILED,
        UNSUPPORTED_TYPE,
        CLIENT_NOT_READY,
        INVALID_CONTENT
    }

    /** Why MessageSender did not hand the message on. */
    enum Result {
        EMPTY_CONTENT,
        INVALID_TARGET,
        NOT_LOGGED_IN,
        NO_HANDLER,
        REQUEST_FAILED
    }

    void onSuccess();

    void onError(ErrorCode errorCode);

    void onResult(Result result);
}
