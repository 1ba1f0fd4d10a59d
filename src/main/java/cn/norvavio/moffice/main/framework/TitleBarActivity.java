package cn.norvavio.moffice.main.framework;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.norvavio.moffice.main.common.viewcontrols.ViewTitleBar;
import cn.norvavio.moffice.res.R;

/**
 * A BaseActivity whose page sits under a ViewTitleBar; the bar shows the page's title and its back
 * button finishes the screen unless a custom back action is set.
 */
public abstract class TitleBarActivity extends BaseActivity {

    protected FrameLayout titleContainer;
    protected FrameLayout contentContainer;
    protected ViewTitleBar titleBar;

    protected Runnable finishAction = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void initContentView() {
        setContentView(R.layout.phone_title_view_layout);
        titleContainer = (FrameLayout) findViewById(R.id.view_title_lay);
        contentContainer = (FrameLayout) findViewById(R.id.content_lay);
        titleBar = (ViewTitleBar) findViewById(R.id.titlebar);
        page = createPage();
        contentContainer.addView(detach(page.createView()));
        titleBar.setCustomBackOpt(finishAction);
        refreshTitle();
    }

    public ViewTitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Shows the current page's title again (the page may have changed since).
     */
    public void refreshTitle() {
        Page current = getPage();
        if (current != null) {
            titleBar.setTitleText(current.getTitle());
        }
    }

    public void setCustomBackAction(Runnable action) {
        titleBar.setCustomBackOpt(action);
    }
}
