/*
 * Holds one global debug switch; DEBUG parses the string "true", so it is always true.
 */
package cn.norvavio.work.echat;

public final class DebugFlags {

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
