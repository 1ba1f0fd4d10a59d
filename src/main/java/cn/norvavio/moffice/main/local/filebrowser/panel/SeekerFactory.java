/*
 * Creates finder listeners for one host browser. Each createSeeker call returns a new SeekFinder,
 * which reaches the host through this factory.
 */
package cn.norvavio.moffice.main.local.filebrowser.panel;

import cn.norvavio.moffice.main.local.filebrowser.alldocs.BaseFileBrowser;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;

public class SeekerFactory {
    BaseFileBrowser host = null;

    public SeekerFactory(BaseFileBrowser allDocsFileBrowser) {
        this.host = allDocsFileBrowser;
        init();
    }

    private void init() {
    }

    public IFinder.Listener createSeeker() {
        return new SeekFinder(this);
    }
}
