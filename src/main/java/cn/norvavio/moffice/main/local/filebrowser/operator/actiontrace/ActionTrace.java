/*
 * Keeps a last-in, first-out history of entries of type T along with an integer tag, and wraps a
 * Stack so that reading from an empty history gives null instead of throwing.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.actiontrace;

import cn.norvavio.work.base.datastorage.DataModel;

import java.util.Stack;

/**
 * Trace the path as Stack
 * 
 * @param <T>
 */
public class ActionTrace<T> implements DataModel {
	private static final long serialVersionUID = 1L;
	private static final String TAG = null;
	private Stack<T> actionTrace;
	public int tag;

	public ActionTrace(int tag) {
		this.tag = tag;
		this.actionTrace = new Stack<T>();
	}

	public T pop() {
		// Returns null on an empty stack, where Stack.pop would throw EmptyStackException; peek
		// follows the same rule.
		return actionTrace.size() > 0 ? actionTrace.pop() : null;
	}

	public void push(T entity) {
		// Stack.add appends at the top, so this behaves like Stack.push.
		actionTrace.add(entity);
	}

	public int size() {
		return actionTrace.size();
	}

	public boolean isEmpty() {
		return actionTrace.isEmpty();
	}

	public T peek() {
		return actionTrace.size() > 0 ? actionTrace.peek() : null;
	}

	public void clear() {
		actionTrace.clear();
	}

	@Override
	public String toString() {
		return "ActionTrace [tag=" + tag + ", actionTrace=" + actionTrace + "]";
	}

}
