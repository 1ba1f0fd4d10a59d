/*
 * Single check that reports whether its implementer's state is valid.
 */
package cn.norvavio.work.base.callback;

public interface Validator {

	boolean isValid();
}
