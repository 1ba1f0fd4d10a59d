/*
 * Checked exception with an optional message and no cause constructor.
 */
package cn.norvavio.work.dfssdk.common;

/**
 * 自定义异常类
 */
public class MyException extends Exception {

	public MyException() {

	}

	public MyException(String message) {
		super(message);

	}

}
