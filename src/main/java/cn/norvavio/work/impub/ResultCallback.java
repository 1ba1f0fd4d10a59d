/*
 * Reports an operation's outcome as a success flag plus an error message string.
 */
package cn.norvavio.work.impub;

public interface ResultCallback {
    void onResult(boolean success, String errorMsg);
}
