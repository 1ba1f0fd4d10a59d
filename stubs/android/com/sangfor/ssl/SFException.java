package com.sangfor.ssl;

/**
 * Stand-in for the Sangfor SSL VPN SDK's error type.
 */
public class SFException extends Exception {

    public SFException(String message) {
        super(message);
    }
}
