/*
 * Groups the permission screen's interfaces: a method-less Presenter, and a view that receives it
 * through accept.
 */
package cn.norvavio.cloud.permission;

public interface PermissionContract {
    interface Presenter{

    }

    interface PermissionView extends PermissionCallback<Presenter> {
        void showProgress();

        void showToast(int id);

        void setFileName(String fileName);

        void hideProgress();

        void setPermissionNum(String num);
    }
}
