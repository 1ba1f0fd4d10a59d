/*
 * Shows and hides progress on the home screen by posting the home_showCircleProgressBar and
 * home_hideCircleProgressBar events to the shared EventCenter; the Context arguments are not used.
 */
package cn.norvavio.moffice.main.common.progress;

import android.content.Context;

import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;

public class HomeProgressHandler implements ProgressHandler {

	@Override
	public void showProgress(Context context) {
		EventCenter.getInstance().postEvent(EventName.home_showCircleProgressBar);
	}
	

	@Override
	public void hideProgress(Context context) {
		EventCenter.getInstance().postEvent(EventName.home_hideCircleProgressBar);
	}
	
}
