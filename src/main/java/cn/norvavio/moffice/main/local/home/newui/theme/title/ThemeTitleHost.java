/*
 * Lets theme code set an image or a background color on a title view; View already supplies
 * getContext and setBackgroundColor.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.title;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ThemeTitleHost {
	Context	getContext();

	void setImageDrawable(Drawable imageDrawable);
	
	void setBackgroundColor(int color);
}
