/*
 * Hosts an SCFolderPage and refreshes it on resume, when the fragment becomes visible again, or
 * when a broadcast carries AC_HOME_TAB_SCFOLDER_REFRESH. The page exists only after onCreateView,
 * so every refresh path checks it for null first.
 */
package cn.norvavio.moffice.main.local.scfolder.c;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.main.framework.pad.fragment.BaseFragment;
import cn.norvavio.moffice.main.local.scfolder.ctr.AbsSCFolderController;

public class SCFolderFragment extends BaseFragment {
	private AbsSCFolderController page;
	
	
	
	@Override
	protected void onFragmentReady() {
		// onBroadcast checks this same action name as a key in the incoming bundle.
		registerActions("AC_HOME_TAB_SCFOLDER_REFRESH");
	}

	@Override
	public void onBroadcast(Bundle args) {
		if (null != args) {
			if (args.containsKey("AC_HOME_TAB_SCFOLDER_REFRESH")) {
				if (null != page) {
					page.refresh();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new page and root view are built on each view creation.
		page = new SCFolderPage(getActivity());
		return page.getRootView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden && null != page) {
			page.refresh();
		}
	}
	
	@Override
	public void onResume() {
		// The refresh runs before super.onResume.
		if (null != page) {
			page.refresh();
		}
		
		super.onResume();
	}
}
