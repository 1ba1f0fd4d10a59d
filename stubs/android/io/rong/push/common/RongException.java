package io.rong.push.common;

/** Stand-in for the RongCloud push SDK's exception. */
public class RongException extends Exception {
    public RongException(String message) {
        super(message);
    }
}
