/*
 * Gives every contact-module request one shared error handler and the CONTACT module type. A
 * static initializer registers a handler that answers five failure kinds with a toast. Each
 * request reports that same module type. Subclasses set their URL through requestPath, or by
 * formatting CONTACT_BASE_URL themselves.
 */
package cn.norvavio.work.contact.loaders.request;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.dataloader.DataLoader;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.contact.R;

public abstract class ContactRequest<T extends ResultBase2> extends RequestBase<T> {

    static {
        // Runs once, when the class is first initialized, not once per request. The handler is
        // registered under the same key that getModuleType returns.
        DataLoader.registerModuleHandler(RequestBase.ModuleType.CONTACT, new IResponseCtrl.ResponseHandler() {
            // Each callback shows a string resource from this module as a toast against the
            // application instance and returns true. The request argument is never read.
            @Override
            public boolean onNetworkError(RequestBase request) {
                ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.contact_target_user_invisible);
                return true;
            }

            @Override
            public boolean onTimeout(RequestBase request) {
                ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.contact_not_found);
                return true;
            }

            @Override
            public boolean onUnknownError(RequestBase request) {
                ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.contact_notification_im_server_error);
                return true;
            }

            @Override
            public boolean onCanceled(RequestBase request) {
                ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.contact_user_already_exist);
                return true;
            }

            @Override
            public boolean onInvalidParams(RequestBase request) {
                ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.contact_department_not_found);
                return true;
            }
        });
    }

    @Override
    public ModuleType getModuleType() {
        return RequestBase.ModuleType.CONTACT;
    }

    /**
     * Formats CONTACT_BASE_URL with the single path argument. For example,
     * requestPath("/favorites/add") yields the same URL that FavoriteRequest builds inline for
     * action 0.
     */
    protected void requestPath(String p) {
        String url = String.format(CONTACT_BASE_URL, p);
        setUrl(url);
    }
}
