/*
 * Mutable holder for a listener whose equality and hash follow the held object. It lets the bus
 * cancel a subscription by setting the held object to null.
 */
package cn.norvavio.qing.sdk.event;

/**
 *<p>
 *用以包装需要监听事件的对象。
 *</p>
 * 
 */
public class ObjectWrapper<T> {
	/**
	 * Volatile, so a clear made under the bus lock is seen by the unlocked read on the delivering
	 * thread.
	 */
	private volatile T obj;

	public ObjectWrapper(T o) {
		this.obj = o;
	}

	public T get() {
		return obj;
	}

	public void set(T obj) {
		this.obj = obj;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = (obj == null ? 0 : obj.hashCode());
		result += prime;
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (other == null) {
			return false;
		} else if (this.getClass() != other.getClass()) {
			return false;
		} else {
			ObjectWrapper<?> o = (ObjectWrapper<?>) other;
			if (this.obj == null) {
				if (o.obj != null) {
					return false;
				}
			} else if (!this.obj.equals(o.obj)) {
				return false;
			}
		}
		return true;
	}
}
