package cn.norvavio.work.impub.model.call;

/**
 * The call that an answer or a refusal is about.
 */
public class CallInfo {
    public String requestId;
    public int bizType;
    public int msgType;
    public String callerId;
}
