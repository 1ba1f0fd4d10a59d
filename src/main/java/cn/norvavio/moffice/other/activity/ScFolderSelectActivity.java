/*
 * A folder screen for selection mode that pushes itself onto the shared ActivityStack when
 * created. On tablets it resizes its window to the selector size on creation and on every
 * configuration change.
 */
package cn.norvavio.moffice.other.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import cn.norvavio.moffice.main.local.scfolder.view.SCFolderActivity;
import cn.norvavio.moffice.other.ActivityStack;

public class ScFolderSelectActivity extends SCFolderActivity {

	private void updateWindowSize() {
		SelectorSizing.applySize(this, getPage().createView());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateWindowSize();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed after the inherited onCreate and before the window is sized.
		ActivityStack.getInstance().push(this);
		updateWindowSize();

	}

}
