/*
 * Base page for the file-open home screen. It inflates a layout chosen by the subclass once, lets
 * the subclass wire its views, and slides the bottom bar out of sight while the scroll view is
 * away from the top. The storage and common views are found lazily in that same root, so calling
 * updateViews or refreshCommonView first forces createView. updateViews pushes isPhoneMode into
 * both views, which makes each rebuild its rows. throttleClick gives subclasses a shared 600 ms
 * tap guard.
 */
package cn.norvavio.moffice.main.open.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.main.framework.AbstractPage;
import cn.norvavio.moffice.res.R;

public abstract class OpenBasePage extends AbstractPage {
    private View rootView;
    private OpenStorageView deviceView;
    private OpenCommonView commonView;
    private OpenScrollView scrollView;
    private ViewGroup bottomLayout;

    public OpenBasePage(Activity activity) {
        super(activity);
    }

    /** 绑定监听滚动的scrollView **/
    private void bindScrollView(View root) {
        // The callback only hears state changes, so each animation starts once per transition:
        // leaving the top moves the bar down by its own height, and returning to the top brings it
        // back to 0.
        scrollView = (OpenScrollView) rootView.findViewById(R.id.open_scrollview);
        scrollView.setScrollCallback(new OpenScrollView.ScrollCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onScrollStateChanged(OpenScrollView.ScrollState state) {
                if (OpenScrollView.ScrollState.TOP == state) {
                    bottomLayout.animate().translationY(0).setDuration(200);
                } else if (OpenScrollView.ScrollState.SCROLL == state) {
                    bottomLayout.animate().
                            translationY(bottomLayout.getHeight()).setDuration(200);
                }
            }

        });
    }

    private OpenStorageView getDeviceView() {
        // The view is found through createView, so a call made before the page is shown still
        // inflates the layout instead of failing.
        if (null == deviceView) {
            deviceView = (OpenStorageView) createView().findViewById(R.id.home_open_phone_view);
        }
        return deviceView;
    }

    private OpenCommonView getCommonView() {
        if (null == commonView) {
            commonView = (OpenCommonView) createView().findViewById(R.id.home_open_common_view);
        }
        return commonView;
    }

    private long lastClickTime = 0;

    /**
     * False for a tap within 600 ms of the last accepted one.
     */
    protected boolean throttleClick() {
        long now = System.currentTimeMillis();
        // Example: with the last accepted tap at 1000 ms, a tap at 1400 returns false and leaves
        // lastClickTime at 1000, so a tap at 1650 passes. Math.abs also rejects a tap within 600
        // ms when the clock reads earlier than the stored time.
        if (Math.abs(now - lastClickTime) < 600) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View root);

    protected abstract boolean isPhoneMode();

    @Override
    public int getTitleResId() {
        return R.string.documentmanager_select_file;
    }

    @Override
    public View createView() {
        if (null == rootView ) {
            rootView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
            // bottomLayout must be found before bindScrollView, because its scroll callback
            // animates it. initViews runs in between, so subclasses see the fully inflated root.
            bottomLayout = (ViewGroup) rootView.findViewById(R.id.bottom_layout);
            initViews(rootView);
            bindScrollView(rootView);
        }
        return rootView;
    }

    /** 刷新首页内的依赖监听的view **/
    public void refreshCommonView() {
        getCommonView().postRefresh();
    }

    public void updateViews() {
        getDeviceView().setPhoneMode(isPhoneMode());
        getCommonView().setPhoneMode(isPhoneMode());
    }
}
