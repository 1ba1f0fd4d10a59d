/*
 * Shows progress as a full-screen dialog with a transparent status bar, and each handler keeps at
 * most one such dialog. showProgress closes any dialog still showing before building a new one.
 * hideProgress dismisses the dialog and drops the reference, so every show inflates a fresh
 * layout.
 */
package cn.norvavio.moffice.main.common.progress;

import android.content.Context;
import android.view.LayoutInflater;

import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.res.R;

public class FullscreenProgressHandler implements ProgressHandler {
	
	CustomDialog2.SimpleCustomDialog dialog;

	@Override
	public final void showProgress(final Context context) {
		// No dialog is built while VersionManager.hasMonkeyFlag() is true.
		if (VersionManager.hasMonkeyFlag()) {
			return;
		}
		
		if (dialog != null && dialog.isShowing()) {
			hideProgress(context);
		}
			
		dialog = new CustomDialog2.SimpleCustomDialog(context,
				R.style.Dialog_Fullscreen_StatusBar);
			
		StatusBarHelper.setStatusBarTransparent(dialog.getWindow(), true);
		StatusBarHelper.setStatusBarDarkMode(dialog.getWindow(), false);
		// A spinner over the whole screen; back does not close it, hideProgress does.
		dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.phone_public_fullscreen_progress, null));
		dialog.setCancelable(false);
		dialog.show();
	}
	

	@Override
	public final void hideProgress(Context context) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		// Cleared even when the dialog was already closed, so a later showProgress never reuses a
		// dismissed instance.
		dialog = null;
	}
	
}
