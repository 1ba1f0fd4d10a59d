/*
 * Declares the connection states a VoipNotifyMessage carries in connectType, numbered 1 to 4;
 * CONNECTION_DONE is that message's default.
 */
package cn.norvavio.work.echat.message;

public interface VoipState {
    /**
     * 连接完成
     */
    public static final int CONNECTION_DONE = 1;
    /**
     * 主动取消
     */
    public static final int SENDER_CANCEL = 2;
    /**
     * 拒绝
     */
    public static final int TARGET_REFUSE = 3;

    /**
     * 连接成功
     */
    public static final int CONNECTION_SUCCEEDED = 4;
}
