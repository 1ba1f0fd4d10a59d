package io.rong.imlib;

/** Stand-in for the RongCloud IM SDK's shared constants. */
public class RongCommonDefine {
    public enum GetMessageDirection {
        FRONT, BEHIND
    }
}
