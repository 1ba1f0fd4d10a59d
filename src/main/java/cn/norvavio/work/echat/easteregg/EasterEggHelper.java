/*
 * Shows a one-time dialog that greets the current user by nickname. It appears only inside a fixed
 * four-day window, on the channel ChannelUtils.isPlusChannel accepts, and only if it has not been
 * shown before. show checks these conditions, displays the dialog and records it in
 * ConversationPrefs, so later calls do nothing.
 */
package cn.norvavio.work.echat.easteregg;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.impub.utils.ConversationPrefs;

public class EasterEggHelper {

	public static void show(Context context) {
		if (isEventActive()) {
			CustomDialog dialog = createDialog(context);
			dialog.show();
			ConversationPrefs.setEasterEggShowed();
		}
	}

	// Active for four days from the start time, once per user
	public static boolean isEventActive() {
		// The window ends 4 * 24 * 3600 * 1000 = 345,600,000 ms after the start, and both bounds
		// are inclusive.
		long endTime = 1467967374717L + 4 * 24 * 3600 * 1000L;
		long startTime = 1467967374717L;
		return System.currentTimeMillis() <= endTime
				&& System.currentTimeMillis() >= startTime
				&& ChannelUtils.isPlusChannel()
				&& !ConversationPrefs.isEasterEggShowed();
	}

	private static CustomDialog createDialog(Context context) {
		
		LinearLayout customView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.echat_easter_egg, null);
		TextView textView = (TextView) customView.findViewById(R.id.name);
		textView.setText(SessionHolder.getNickname());

		CustomDialog dialog = new CustomDialog(context);
		dialog.setCustomContent(customView);
		dialog.trimContentPadding();
		// Tapping outside closes the dialog, which has already been recorded as shown.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

}
