/*
 * Abstract serializable base of every event posted on the bus, with a type test over its class
 * hierarchy.
 */
package cn.norvavio.qing.sdk.event;

import java.io.Serializable;

/**
 * 事件虚基类，不可以直接实例化。
 * 事件类需要继承该类，并实现响应的构造函数。
 * 
 *
 */
public abstract class Event implements Serializable {
	private static final long serialVersionUID = -1312932692237838628L;

	/**
	 *  判断实例是否继承或者实现了某个类
	 * @param classType 要判断的类型
	 * @return 如果相同类型或者被声明为该类型的子类型，实例化或实现了某类、接口，则返回true
	 */
	public final boolean isTypeOf(Class<?> classType) {
		if (getClass() == classType) {
			return true;
		}
		// Throws NullPointerException when classType is null.
		return classType.isInstance(this);
	}
}
