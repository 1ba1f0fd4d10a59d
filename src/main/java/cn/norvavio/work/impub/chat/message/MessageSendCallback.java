package cn.norvavio.work.impub.chat.message;

/**
 * A SendCallback for callers that only tell success from failure. A failure passes on the
 * ordinal of its reason: a SendCallback.ErrorCode from the IM client, or a SendCallback.Result
 * when the message did not reach it.
 */
public abstract class MessageSendCallback implements SendCallback {

    public abstract void onFailure(int code);

    @Override
    public void onError(ErrorCode errorCode) {
        onFailure(errorCode.ordinal());
    }

    @Override
    public void onResult(Result result) {
        onFailure(result.ordinal());
    }
}
