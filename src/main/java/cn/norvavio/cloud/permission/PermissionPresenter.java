/*
 * Feeds a file's details into PermissionView through the CreateFolderCallback methods. The
 * constructor registers the presenter with the view at once. When onCreateStarted is called, a
 * progress dialog is shown. On success it hides progress, keeps the component and shows its name
 * and id. On failure it hides progress and shows an error toast.
 */
package cn.norvavio.cloud.permission;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.vfs.CreateFolderCallback;
import cn.norvavio.cloud.vfs.IFileComponent;

public class PermissionPresenter implements  PermissionContract.Presenter,CreateFolderCallback {

    private final PermissionContract.PermissionView view;
    private IFileComponent file;
    private String fileId;

    public PermissionPresenter(PermissionContract.PermissionView view, String fileId){
        this.view = view;
        // Runs before fileId is assigned, so the view holds this presenter from construction on.
        this.view.accept(this);
        this.fileId = fileId;
    }

    public void start(){
    }

    @Override
    public void onCreateStarted(String parentComponentId) {
        view.showProgress();
    }

    /**
     * The view's text setters post to the main thread, so this may be called from a background
     * thread.
     */
    @Override
    public void onCreateSucceeded(String parentComponentId, IFileComponent component) {
        view.hideProgress();
        this.file = component;
        view.setFileName(component.getName());
        view.setPermissionNum(component.getComponentID());
    }

    @Override
    public void onCreateFailed(String parentComponentId, String errorMessage) {
        // Progress is hidden before the toast so the dialog does not stay up after a failure.
        view.hideProgress();
        view.showToast(R.string.cloud_file_toast_error_tip);
    }
}
