package io.rong.imlib.common;

/** Stand-in for the RongCloud IM SDK's Objects helper. */
public final class Objects {
    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }
}
