/*
 * Keeps a browser reference and a suspended flag that starts false; suspend raises it and no
 * method here lowers it again, so once set it stays set for the life of the object.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser;

/**
 * 保存挂起状态的动作标记
 *
 */
public class ActionGuard {
    /**
     * 文件浏览器句柄
     */
	private BaseFileBrowser browser = null;
	private boolean suspended = false;
	
	public ActionGuard(BaseFileBrowser browser) {
		this.browser = browser;
	}
	
	public void suspend() {
		suspended = true;
	}
	
	public void onStateChanged(boolean enabled) {
		if(suspended) {
			
		}
	}
	
	public void ensureSuspended() {
		if(suspended) {
			
		}
	}
	
	public void ensureResumed() {
		if( suspended ) {
			
		}
	}
}
