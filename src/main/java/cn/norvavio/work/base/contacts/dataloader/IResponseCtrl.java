/*
 * Declares the shared parts of response handling. ResponseHandler has one hook per failure kind,
 * and each hook returns false by default. DEFAULT_HANDLER shows a toast or dialog for most of
 * those kinds. The State enum is what results carry, ranked by declaration order. ResultCallback
 * receives delivered data, and ResponseProcessor can substitute a different request through
 * transform. RequestBase implements this interface, registers handlers, callbacks and a processor
 * on its DataLoader, and sets State values while parsing responses.
 */
package cn.norvavio.work.base.contacts.dataloader;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.http.RequestErrorDialog;

public interface IResponseCtrl<T extends ResultBase2> {

    /**
     * Each hook here returns false. Subclasses override only the cases they want to react to.
     */
    class ResponseHandler {
        // server error
        public boolean onServerError(RequestBase request) {
            return false;
        }

        //  Login failure or account logged in elsewhere
        public boolean onLoginRequired(RequestBase request) {
            return false;
        }

        public boolean onTokenLogout(RequestBase request) {
            return false;
        }

        public boolean onSessionError(RequestBase request) {
            return false;
        }

        //  The account has been locked.
        public boolean onAccountLocked(RequestBase request) {
            return false;
        }

        //  The current user doesn't exist.
        public boolean onUserNotExist(RequestBase request) {
            return false;
        }

        public boolean onUnauthorized(RequestBase request) {
            return false;
        }

        public boolean onForbidden(RequestBase request) {
            return false;
        }

        // json parse exception.
        public boolean onDataParseError(RequestBase request) {
            return false;
        }

        public boolean onNotFound(RequestBase request) {
            return false;
        }

        public boolean onThirdPartyError(RequestBase request) {
            return false;
        }

        public boolean onInternalError(RequestBase request) {
            return false;
        }

        public boolean onRetryWithDialog(RequestBase request) {
            return false;
        }

        public boolean onDeviceBlacklisted(RequestBase request) {
            return false;
        }

        public boolean onServiceUnavailable(RequestBase request) {
            return false;
        }

        public boolean onRetryWithBlockingDialog(RequestBase request) {
            return false;
        }

        public boolean onTimeout(RequestBase request) {
            return false;
        }

        public boolean onNetworkError(RequestBase request) {
            return false;
        }

        public boolean onCanceled(RequestBase request) {
            return false;
        }

        public boolean onInvalidParams(RequestBase request) {
            return false;
        }

        public boolean onUnknownError(RequestBase request) {
            return false;
        }
    }

    /**
     * A single instance shared by all users, because interface fields are implicitly public static
     * final. Every override returns false, either directly or through super. onTimeout,
     * onNetworkError, onCanceled, onInvalidParams and onUnknownError are not overridden, so those
     * cases show nothing.
     */
    ResponseHandler DEFAULT_HANDLER = new ResponseHandler() {

        //内部网络异常、服务错误
        @Override
        public boolean onServerError(RequestBase request) {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_server_error);
            return false;
        }

        //未登录、登陆异常
        @Override
        public boolean onLoginRequired(RequestBase request) {
            // Shows the same login dialog as onSessionError, while onTokenLogout uses the session
            // dialog instead.
            RequestErrorDialog.showLoginError();
            return super.onLoginRequired(request);
        }

        @Override
        public boolean onTokenLogout(RequestBase request) {
            RequestErrorDialog.showSessionError();
            return super.onTokenLogout(request);
        }

        @Override
        public boolean onSessionError(RequestBase request) {
            RequestErrorDialog.showLoginError();
            return super.onSessionError(request);
        }

        /**
         * 账号锁定
         */
        @Override
        public boolean onAccountLocked(RequestBase request) {
            // A locked account is reported with the generic server-error dialog; there is no
            // account-specific message.
            RequestErrorDialog.showServerError();
            return super.onAccountLocked(request);
        }

        @Override
        public boolean onUserNotExist(RequestBase request) {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_user_not_exist);
            return false;
        }

        @Override
        public boolean onUnauthorized(RequestBase request) {
            // Unauthorized, forbidden and not-found cases get no UI. These overrides behave
            // exactly like the base class.
            return super.onUnauthorized(request);
        }

        @Override
        public boolean onForbidden(RequestBase request) {
            return super.onForbidden(request);
        }

        @Override
        public boolean onDataParseError(RequestBase request) {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_data_parse_error);
            return false;
        }

        @Override
        public boolean onNotFound(RequestBase request) {
            return super.onNotFound(request);
        }

        /**
         * 会话错误。,第三方
         */
        @Override
        public boolean onThirdPartyError(RequestBase request) {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_third_part_error);
            return false;
        }

        @Override
        public boolean onInternalError(RequestBase request) {
            // Internal errors reuse the server-error string that onServerError shows.
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_server_error);
            return false;
        }

        // 内部网络异常
        @Override
        public boolean onRetryWithDialog(RequestBase request) {
            // The Runnable handed to the dialog re-adds this same request object to
            // RequestLoader2. The hook itself returns false right away, without waiting on the
            // dialog.
            RequestErrorDialog.showInternalNetworkError(new Runnable() {
                @Override
                public void run() {
                    RequestLoader2.getInstance().addRequest(request);
                }
            });
            return false;
        }

        @Override
        public boolean onDeviceBlacklisted(RequestBase request) {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_device_in_blacklist);
            return false;
        }

        // 服务错误
        @Override
        public boolean onServiceUnavailable(RequestBase request) {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_server_unavailable);
            return false;
        }

        /**
         * 请求再试
         */
        @Override
        public boolean onRetryWithBlockingDialog(RequestBase request) {
            // Does the same re-queue as onRetryWithDialog, but through the showNetworkError
            // dialog.
            RequestErrorDialog.showNetworkError(new Runnable() {
                @Override
                public void run() {
                    RequestLoader2.getInstance().addRequest(request);
                }
            });
            return false;
        }
    };

    /**
     * Each constant's priority equals its position in declaration order, starting at 0. OK is 0,
     * INVALID_TOKEN is 1, and USER_INVISIBLE_SUBSCRIBE, the 23rd constant, is 22. Inserting or
     * reordering constants shifts the priority of every later one.
     */
    enum State {
        // 正常
        OK,
        // Token无效
        INVALID_TOKEN,
        // Token过期
        TOKEN_EXPIRED,
        // 非法参数
        ILLEGAL_ARGUMENT,
        // 用户不存在
        USER_NOT_EXIST,
        // 找不到联系人
        CONTACT_NOT_FOUND,
        // 用户已经存在
        USER_ALREADY_EXIST,
        // 找不到部门
        DEPARTMENT_NOT_FOUND,
        // 用户不可见
        TARGET_USER_INVISIBLE,
        // 部门不可见
        TARGET_DEPARTMENT_INVISIBLE,
        // 访问数据出现异常
        EMPTY_RESULT_DATA_ACCESS_EXCEPTION,
        // 因为一些不可控原因导致的异常。eg:服务端Bug抛出异常;
        DATA_ERROR,
        // 读取数据库缓存错误
        DB_CACHE_READ_ERROR,
        // 被擦除的Token
        ERASED_TOKEN,
        /**
         * RequestBase.parseResponse sets this for errorCode -1007 and then calls onErrorCode.
         */
        TOKEN_LOGOUT,
        // 设备在黑名单里面
        DEVICE_IN_BLACKLIST,
        // 会话异常或则是第三方异常。
        THIRD_PART_ERROR,
        // 一些通知类消息推送失败，eg:加人通知，IM点对点消息发送失败。
        NOTIFICATION_IM_ERROR,
        // 服务异常，例如500之类服务器错误
        SERVICE_ERROR,
        // 未知异常。
        UNKNOWN_THROWABLE,
        // 网络连接超时
        TIME_OUT,
        // 网络异常
        NETWORK_ERROR,
        // 订阅号不可见
        USER_INVISIBLE_SUBSCRIBE;

        private int priority;

        State() {
            // An enum constructor may not read the enum's own static fields, so the running count
            // lives in the nested PriorityCounter class, which is initialized on its first call.
            priority = PriorityCounter.next();
        }

        /*
         * 错误优先级
         */
        public int getPriority() {
            return priority;
        }

        private static class PriorityCounter {

            /**
             * Counts constructed constants and holds 23 once the enum is initialized.
             */
            private static int counter = 0;

            static int next() {
                // Post-increment returns the value before the bump, so the first constant gets 0.
                return counter++;
            }
        }
    }

    /**
     * 后台返回的结果处理回调
     */
    interface ResultCallback<D> {
        /**
         * RequestBase registers implementations on its DataLoader through addResultCallback.
         */
        void onResult(D data);
    }

    /**
     * getResult is final, so subclasses customize only transform. With the default transform,
     * setRequest must be called first, or getResult returns null.
     */
    abstract class ResponseProcessor<D extends ResultBase2> {
        private RequestBase request;

        /**
         * 处理结果
         */
        public abstract void handle(D data, int code, int retryTime);

        /**
         * The default is the identity. A subclass may return another request or null.
         */
        public RequestBase transform(RequestBase request) {
            return request;
        }

        public final RequestBase getResult() {
            RequestBase pass = request;

            try {
                // A ClassCastException from an override is printed and pass keeps the
                // untransformed request. Other exceptions propagate to the caller.
                pass = transform(pass);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            // A null from transform also falls back: a transform that returns null makes getResult
            // return the request given to setRequest.
            if (pass == null) {
                pass = request;
            }

            return pass;
        }

        public void setRequest(RequestBase request) {
            this.request = request;
        }
    }
}
