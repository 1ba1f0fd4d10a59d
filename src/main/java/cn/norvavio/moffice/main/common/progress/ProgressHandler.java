/*
 * The contract for showing and hiding a progress indicator for a given Context.
 */
package cn.norvavio.moffice.main.common.progress;

import android.content.Context;

public interface ProgressHandler {
	
	public void showProgress(final Context context);

	public void hideProgress(final Context context);
	
}
