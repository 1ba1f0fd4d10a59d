/*
 * Callback contract: check() returns a yes/no answer to its caller.
 */
package cn.norvavio.moffice.other.callback;

public interface Checker {

    public boolean check();
}
