/*
 * Displays a file's name and permission count and shows a loading dialog and toasts when the
 * presenter asks. The presenter arrives through accept. The two text setters post their work to a
 * main-thread Handler that exists only between onCreateView and onDestroyView, so they may be
 * called from any thread and are silently dropped outside that window. onDestroyView dismisses an
 * open dialog, clears queued posts and nulls the handler, in that order.
 */
package cn.norvavio.cloud.permission;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.material.LoadingDialog;

public class PermissionFragment extends PermissionBaseFragment implements PermissionContract.PermissionView {
    private PermissionContract.Presenter presenter;
    private TextView fileNameView;
    private TextView permissionNumView;
    /**
     * Non-null only from onCreateView to onDestroyView; its null state is what tells the setters
     * the view is gone.
     */
    private Handler handler;

    public PermissionFragment() {

    }

    @Override
    public void showProgress(){
        // Unlike the text setters, this is not posted through the handler; it calls LoadingDialog
        // on the caller's thread.
        LoadingDialog.show(getContext());
    }

    @Override
    public void showToast(int id){
        ToastUtil.showToastRes(getContext(), id);
    }

    @Override
    public void accept(PermissionContract.Presenter presenter){
        this.presenter = presenter;
    }

    /**
     * Posts to the main thread, so the presenter may call this from any thread. A call before
     * onCreateView or after onDestroyView is dropped.
     */
    @Override
    public void setFileName(final String fileName){
        // Copied into a local so a concurrent onDestroyView nulling the field after the check
        // cannot cause a NullPointerException at the post.
        final Handler h = handler;
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                fileNameView.setText(getString(R.string.cloud_file_perm_name,fileName));
            }
        });
    }

    @Override
    public void hideProgress(){
        LoadingDialog.dismiss(getContext());
    }

    @Override
    public void setPermissionNum(final String num){
        // Same local-copy pattern as setFileName.
        final Handler h = handler;
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                permissionNumView.setText(getString(R.string.cloud_file_perm_num,num));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.cloud_file_permission, container, false);
        fileNameView = (TextView) root.findViewById(R.id.perm_file_name);
        permissionNumView = (TextView) root.findViewById(R.id.perm_file_num);
        // Created here rather than in the constructor so it lives and dies with the view.
        handler = new Handler(Looper.getMainLooper());
        return root;
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the view that showed it.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss(getContext());
        }
        // Removes runnables still queued, which would otherwise set text on views that have been
        // torn down.
        handler.removeCallbacksAndMessages(null);
        // Nulling makes any later setter call return early instead of posting.
        handler = null;

        super.onDestroyView();
    }
}
