/*
 * Progress dialog that replaces the stock content with a layout holding a SwipeRefreshLayout used
 * purely as a spinning indicator. onCreate installs the layout and then configures the view and
 * window; show, dismiss and back press turn the spinner on or off, and a back press is also
 * reported to an optional listener.
 */
package cn.norvavio.work.addressbook.ui.widget;

import cn.norvavio.work.addressbook.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.WindowManager;


public class SwipeProgressDialog extends ProgressDialog {

    /** The backPressedListener. */
    private BackPressedListener backPressedListener;

    /** The progress. */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Must run after setContentView, since the lookup searches the dialog's content; the null
     * refresh listener means a pull gesture triggers no callback.
     */
    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.progress_bar);
        refreshLayout.setOnRefreshListener(null);
        refreshLayout.setRefreshing(true);
        setCanceledOnTouchOutside(false);
        // Pins the window to the top centre and sizes it to its content rather than the default
        // dialog width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    public void setBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
    }

    public SwipeProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (refreshLayout != null) {

            refreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onBackPressed() {
        // The listener hears of the back press after the spinner stops, whether or not the dialog
        // was cancelable.
        super.onBackPressed();
        if (refreshLayout != null) {

            refreshLayout.setRefreshing(false);
        }
        if (backPressedListener != null) {
            backPressedListener.onDialogBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.swipe_progress_dialog);
        initView();
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on the first show, so refreshLayout is null before that and
        // the check skips it.
        super.show();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * The listener interface for receiving back pressed events of the dialog,
     * registered with {@link #setBackPressedListener(BackPressedListener)}.
     */
    public interface BackPressedListener {

        /**
         * On dialog back pressed.
         */
        public void onDialogBackPressed();
    }

}
