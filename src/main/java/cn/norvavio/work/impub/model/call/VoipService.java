package cn.norvavio.work.impub.model.call;

/**
 * The IM module's side of a call (set on IMManager by the chat module).
 */
public interface VoipService {
    void acceptCall(CallInfo callInfo);

    void rejectCall(CallInfo callInfo);
}
