/*
 * Calls the server's updateFavorite for a page and user id, and falls back to checking the local
 * favorites table when offline or when the server returns null. The fallback sets status 600 if no
 * favorite row exists for the id and 200 if one does. A server error code of 40002100 is rewritten
 * to status 610.
 */
package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.task.ResultErrors;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.util.NetworkUtils;

public class FetchResultTask implements Process<ResultBase> {

    private int page;
    private String userId;
    private AddressBookApi dataSource;

    public FetchResultTask(int page, String userId, AddressBookApi dataSource) {
        this.page = page;
        this.userId = userId;
        this.dataSource = dataSource;
    }


    /**
     * userId must parse as a long; otherwise Long.parseLong throws NumberFormatException.
     */
    private ResultBase buildFallbackResult() {
        ResultBase resultBase = new ResultBase();
        if (DaoManager.getInstance()
                .getFavoriteDao().queryById(Long.parseLong(userId)) == null) {
            resultBase.setStatusCode(600);
        } else {
            resultBase.setStatusCode(200);
        }
        return resultBase;
    }

    public ResultBase fetchResult() {
        ResultBase result;

        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            result = buildFallbackResult();
        } else {
            result = dataSource.updateFavorite(page, userId);
            // Expired-token results are returned before any fallback or status rewriting.
            if (ResultErrors.isTokenExpired(result)) {
                return result;
            }

            if (result == null) {
                result = buildFallbackResult();
            } else if (result.getErrorCode() == 40002100) {
                result.setStatusCode(610);
            }
        }

        return result;
    }

    @Override
    public void onResult(ResultBase result) {
        handleResult(result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public ResultBase doProcess() throws InterruptedException {
        return fetchResult();
    }

    public void handleResult(ResultBase result) {
    }
}
