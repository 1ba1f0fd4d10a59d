/*
 * Base log sink whose levels rise in severity; QingLog forwards only levels at or above the
 * configured threshold.
 */
package cn.norvavio.qing.sdk.log;

public abstract class Logger {
    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int ERROR = 2;
    public static final int WTF = 3;

    public static final int MAX_LEVEL = 0xFF;

    public abstract void write(int level, String tag, String msg);
}
