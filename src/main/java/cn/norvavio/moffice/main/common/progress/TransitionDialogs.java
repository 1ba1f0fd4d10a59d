/*
 * Shows a full-screen, non-cancelable dialog styled after the editor that an intent targets.
 * startTransition moves the work to the main thread. showTransition then replaces the current
 * dialog, derives an AppID from the target class name, inflates a pad or phone layout and colors
 * it from that AppID and the intent extras. The single dialog lives in a static field so that
 * dismissCurrent can close it, and on pads it corrects its title bar height after attaching.
 */
package cn.norvavio.moffice.main.common.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.Define.AppID;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.ThemeColors;
import cn.norvavio.moffice.other.async.LooperThread;
import cn.norvavio.moffice.other.async.MainThreadHandler;
import cn.norvavio.moffice.res.R;

public class TransitionDialogs {

	private static TransitionDialog currentDialog;
	
	/**
	 * Maps the target activity class name to an AppID by prefix, first match wins. Spreadsheet and
	 * presentation need the multiactivity class prefix. Anything unmatched falls back to
	 * appID_home, e.g. "cn.norvavio.moffice.writer.X" gives appID_writer.
	 */
	private static AppID resolveAppId(String className) {
		AppID appId = null;
		if (className.startsWith("cn.norvavio.moffice.writer")) {
			appId = AppID.appID_writer;
		} else if (className
				.startsWith("cn.norvavio.moffice.spreadsheet.multiactivity.Spreadsheet")) {
			appId = AppID.appID_spreadsheet;
		} else if (className
				.startsWith("cn.norvavio.moffice.presentation.multiactivity.Presentation")) {
			appId = AppID.appID_presentation;
		} else if (className
				.startsWith("cn.norvavio.moffice.pdf")) {
			appId = AppID.appID_pdf;
		} else {
			appId = AppID.appID_home;
		}
		return appId;
		
	}
	
	public static final synchronized void dismissCurrent() {
		// Exceptions are swallowed; if dismiss throws, currentDialog keeps its old reference.
		try {
			if (currentDialog != null) {
				if (currentDialog.isShowing()) {
					currentDialog.dismiss();
				}
				currentDialog = null;
			}
		} catch (Exception e) {
			
		}
	}
	
	private static void setupDialog(Dialog currentDialog, View contentView, AppID appId, Intent intent) {
	}
	

	public static final void startTransition(Context context, Intent intent) {
		if (VersionManager.hasMonkeyFlag()) {
			return;
		}
		// getExtras() is read without a null check, so the intent must carry extras; when
		// INTENT_START_ALIVE_PROCESS is true no dialog is shown.
		if (!intent.getExtras().getBoolean("INTENT_START_ALIVE_PROCESS")) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				showTransition(context, intent);
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showTransition(context, intent);
					}
				});
			}
		}
	}
	
	/**
	 * Keeps its content view so that attachHost can find the title bar once the dialog is
	 * attached.
	 */
	private static class TransitionDialog extends CustomDialog2.SimpleCustomDialog {

		private View contentView;

		public TransitionDialog(Context context, int style, boolean customTitle) {
			super(context, style, customTitle);
		}
		
		@Override
		public void attachHost() {
			super.attachHost();
			
			if (DeviceUtil.isPad(getContext())) {
				TransitionDialogs.adjustTitleBarHeight(getContext(), contentView);
			}
		};

		@Override
		public void setContentView(View contentView) {
			super.setContentView(contentView);
			// attachHost reads this field, so setContentView must come before show, as it does in
			// showTransition.
			this.contentView = contentView;
		}
	}
	
	/**
	 * Pads use ThemeColors.getTitlebarBg; phones use the presentation color for presentation and
	 * the panel color otherwise, which NEWDOCUMENT overrides, e.g. a new writer document on a
	 * phone gets phone_public_panel_title_bg_color.
	 */
	private static void applyTitleBarColor(final Context context, final View contentView, Intent intent, final AppID appId, boolean pad) {
		View barView = contentView.findViewById(R.id.titlebar);
		
		if (barView == null) {
			return;
		}
		
		int bgColorId = 0;
		
		if (pad) {
			bgColorId = ThemeColors.getTitlebarBg(appId);
		} else {
			if (appId == AppID.appID_presentation) {
				bgColorId = R.color.ppt_titbebar_toolbar_bg;
			} else {
				bgColorId = ThemeColors.getPanelBgColor(appId);
				if (intent.getExtras().getBoolean("NEWDOCUMENT")) {
					bgColorId = R.color.phone_public_panel_title_bg_color;
				}
			}
		}
		
		barView.setBackgroundColor(context.getResources().getColor(bgColorId));
	}
	
	/**
	 * Called only for phone layouts; the toolbar lookup is not null-checked, so that layout must
	 * contain the view.
	 */
	private static void applyToolbarColor(final Context context, final View contentView, final AppID appId) {
		View toolbarView = contentView.findViewById(R.id.toolbar);
		
		if (appId == AppID.appID_presentation) {
			toolbarView.setBackgroundColor(context.getResources().getColor(R.color.ppt_titbebar_toolbar_bg));
		} else {
			toolbarView.setBackgroundResource(R.drawable.phone_public_bottombar_shadow);
		}
	}

	private static void applyBackgroundColor(final Context context, final View contentView, final AppID appId,
			boolean pad) {
		// Only presentation on a phone gets the slide-area color; a pad presentation and every
		// other app get white.
		boolean pptPhone = !pad && appId == AppID.appID_presentation;
		if (pptPhone) {
			contentView.setBackgroundColor(context.getResources().getColor(R.color.ppt_slide_area_bg));
		} else {
			contentView.setBackgroundColor(Color.WHITE);
		}
	}

	private static void applyStatusBarMode(Window window, Intent intent, boolean pad) {
		boolean darkMode = false;
		// Light mode is applied first; afterwards only a phone with the NEWDOCUMENT extra switches
		// to dark mode.
		StatusBarHelper.setStatusBarDarkMode(window, darkMode);
		if (!pad) {
			if (intent.getExtras().getBoolean("NEWDOCUMENT")) {
				darkMode = true;
				StatusBarHelper.setStatusBarDarkMode(window, darkMode);
			}
		}
	}
	
	/**
	 * After a delay of 50 on LooperThread, this hops to the main thread, sets the title bar height
	 * from the landscape or portrait pad dimension, reapplies status bar padding and relayouts;
	 * any exception is ignored.
	 */
	private static void adjustTitleBarHeight(final Context context, final View contentView) {
		LooperThread.executeDelayed(new Runnable() {
			@Override
			public void run() {
				MainThreadHandler.runOnMainThread(new Runnable() {
					public void run() {
						try {
							int barHeight = 0;
							
							if (DeviceUtil.isLandscape(context)) {
								// getDimensionPixelOffset truncates, while showTransition uses
								// getDimensionPixelSize, which rounds, so the two heights can
								// differ by one pixel.
								barHeight = context.getResources()
										.getDimensionPixelOffset(R.dimen.public_pad_titlebar_height_hor);
							} else {
								barHeight = context.getResources()
										.getDimensionPixelOffset(R.dimen.public_pad_titlebar_height_ver);
							}

							View titleBarView = contentView.findViewById(R.id.titlebar);
							
							// The cast requires LinearLayout params; missing params are created
							// with MATCH_PARENT width and the chosen height.
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBarView.getLayoutParams();
							if (params == null) {
								params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight);
							} else {
								params.height = barHeight;
							}
							titleBarView.setLayoutParams(params);
							
							StatusBarHelper.applyStatusBarPadding(titleBarView);
							
							titleBarView.getParent().requestLayout();
							titleBarView.requestLayout();
						} catch (Exception e) {

						}
					}
				}, false);
			}
		}, 50);
	}

	private static synchronized void showTransition(Context context, Intent intent) {
		// A single try wraps every step, so any exception, such as a null component, stops the
		// transition without reaching the caller.
		try {
			dismissCurrent();

			boolean pad = DeviceUtil.isPad(context);
			
			final AppID appId = resolveAppId(intent.getComponent().getClassName());
			
			final View contentView;
			
			if (pad) {
				contentView = LayoutInflater.from(context).inflate(R.layout.pad_documents_transition, null);
				
				final View titleBarView = contentView.findViewById(R.id.titlebar);
				
				// Portrait sets the vertical height here; landscape keeps the layout's height
				// until attachHost adjusts it.
				if (!DeviceUtil.isLandscape(context)) {
					titleBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							context.getResources().getDimensionPixelSize(R.dimen.public_pad_titlebar_height_ver)));
				}
				
				StatusBarHelper.applyStatusBarPadding(titleBarView);
			} else {
				contentView = LayoutInflater.from(context).inflate(R.layout.phone_documents_transition, null);
				StatusBarHelper.applyStatusBarPadding(contentView.findViewById(R.id.titlebar));
			}

			applyTitleBarColor(context, contentView, intent, appId, pad);
			applyBackgroundColor(context, contentView, appId, pad);
			if (!pad) {
				applyToolbarColor(context, contentView, appId);
			}

			currentDialog = new TransitionDialog(
					context, R.style.Dialog_Fullscreen_StatusBar_No_Animation, true);
			// The status bar is configured on the window before show, so the dialog appears
			// already styled.
			StatusBarHelper.setStatusBarTransparent(currentDialog.getWindow(), true);
			
			applyStatusBarMode(currentDialog.getWindow(), intent, pad);

			currentDialog.setContentView(contentView);
			currentDialog.setCancelable(false);

			setupDialog(currentDialog, contentView, appId, intent);

			currentDialog.show();
			
			// -1 is MATCH_PARENT, so after showing, the window is stretched to full width and
			// height.
			currentDialog.getWindow().setLayout(-1, -1);
		} catch (Exception e) {
			
		}
	}

}
