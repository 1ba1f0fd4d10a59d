package cn.norvavio.moffice.main.local.filebrowser;

import cn.norvavio.moffice.main.framework.BaseActivity;
import cn.norvavio.moffice.main.framework.Page;

/**
 * The file-browser screens: the page is their presenter, built by newPresenter.
 */
public abstract class BaseBrowserActivity extends BaseActivity {

    protected Page presenter;
    protected boolean newStyle = true;

    protected abstract Page newPresenter();

    protected abstract Page getBasePresenter();

    @Override
    protected Page createPage() {
        presenter = newPresenter();
        return presenter;
    }

    /**
     * Whether the browser can list files now: the storage permission, asked for when request is set.
     */
    protected boolean isReady(boolean request) {
        return checkStoragePermission(request);
    }
}
