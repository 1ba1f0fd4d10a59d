/*
 * Holds the Context given at construction and an OperationListener set later through setListener,
 * next to an execute entry point that takes a path and a pad flag.
 */
package cn.norvavio.moffice.main.common.operation;

import android.content.Context;

public class OperationController {
	
	private Context context;
	private OperationListener listener;

	public OperationController(Context context) {
		this.context = context;
	}

	public void setListener(OperationListener listener) {
		this.listener = listener;
	}

	public void execute(String path, boolean isPad) {

	}

	public interface OperationListener {
	}

}
