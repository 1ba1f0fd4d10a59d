/*
 * Base fragment that shows a BaseFileBrowser presenter's root view and drives its controller from
 * fragment lifecycle callbacks and registered broadcast actions. Subclasses must assign presenter
 * before these callbacks run, because each one dereferences it. The roaming start and stop actions
 * turn the presenter's navigation on or off, and the file-browser refresh action releases the
 * presenter.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.main.framework.pad.fragment.BaseFragment;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.BaseFileBrowser;
import cn.norvavio.moffice.other.async.LooperThread;
import cn.norvavio.moffice.util.LogUtil;

public abstract class BaseBrowserFragment extends BaseFragment {

    protected BaseFileBrowser presenter;
    protected View rootView;

    @Override
    public void onFragmentShow() {
        // Asks the presenter's controller to reload each time the fragment is shown.
        presenter.getController().reload();
    }

    @Override
    public void onBroadcast(Bundle bundle) {
        String action = bundle.getString("ACTION_TYPE");
        if ("AC_START_ROAMING_SERVICE".equals(action)){
            presenter.setNavigationEnabled(true);
        }
        else if ("AC_STOP_ROAMING_SERVICE".equals(action)) {
            presenter.setNavigationEnabled(false);
        }
        else if("AC_HOME_TAB_FILEBROWSER_REFRESH".equals(action)) {
            presenter.release();
        }
    }

    @Override
    protected void onFragmentReady() {
        String[] actions = { "AC_START_ROAMING_SERVICE",
                "AC_STOP_ROAMING_SERVICE",
                "AC_HOME_TAB_FILEBROWSER_REFRESH",
                "AC_HOME_TAB_ALLDOC_REFRESH"
                            };
        // Registers the four actions once the fragment is ready, so onBroadcast receives them
        // after this point.
        registerActions(actions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first root view is cached, and every later onCreateView returns that same view
        // without asking the presenter again.
        if(rootView == null) {
            rootView = presenter.getRootView();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Exceptions from refreshOperator are logged and swallowed so that super.onDestroy still
        // runs.
        try {
            if (presenter.getController() != null) {
                presenter.getController().refreshOperator();
            }
        } catch (Exception e) {
            LogUtil.logDebug(this.getClass().getName(), e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, the controller reloads through onFragmentShow and then resets to
        // the root, if a controller exists.
        if (!hidden) {
            onFragmentShow();
            if(presenter.getController()!=null){
                presenter.getController().resetToRoot();
            }
        }
    }

    @Override
    public void onPause() {
        // saveActionTrace runs on LooperThread 3000 ms after the pause, and the runnable keeps a
        // reference to the presenter until then.
        LooperThread.executeDelayed(new Runnable() {
            public void run() {
                presenter.getController().operator.saveActionTrace();
            }
        }, 3000L);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is released on every resume.
        presenter.release();
    }

    @Override
    public void onStop() {
        // Controller state is cleared before the base onStop runs.
        presenter.getController().clearState();
        super.onStop();
    }

}
