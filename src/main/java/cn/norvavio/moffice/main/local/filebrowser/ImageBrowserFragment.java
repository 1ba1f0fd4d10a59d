/*
 * Hosts a pad file browser page inside the shared browser fragment base. onCreate builds the page
 * from the fragment arguments and exposes it through the inherited presenter field.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.norvavio.moffice.main.ActivityNavigator;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.PadFileBrowserPage;

public class ImageBrowserFragment extends BaseBrowserFragment {
	public static final String[] IMAGE_EXTENSIONS = new String[] { "jpg", "jpeg",
		"jpe", "png", "bmp", "emf", "wmf", "gif"
	};
	
	private PadFileBrowserPage imageTab;

	
	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getActivity() != null && ActivityNavigator.isHomeSwitchNeeded(getActivity())) {
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageTab = new PadFileBrowserPage(getActivity());
		// Arguments are set before initView so the page is built from the fragment's extras.
		// presenter is assigned last for the base class.
		imageTab.setArguments(getFragmentArguments());
		imageTab.initView();
		presenter = imageTab;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The page's onShowView runs only after the base class has finished its own destruction.
		presenter.onShowView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible, the page gets the current arguments and then
		// release is called on it. The navigation flag passed on always equals hidden.
		if (!hidden) {
			imageTab.setArguments(getFragmentArguments());
			imageTab.release();
		}
		presenter.setShowNavigation(hidden);
	}
}
