package cn.norvavio.work.base.callback;

/**
 * Receives every change of selected state as a single boolean.
 */
public interface SelectionListener {

	/**
	 * 选中状态变化时回调。
	 * 
	 * @param selected
	 *            是否被选中
	 */
	void onSelected(boolean selected);
}
