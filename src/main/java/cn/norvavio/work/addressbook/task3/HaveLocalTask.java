/*
 * Returns locally stored teams only when a per-user stored flag says local data exists. queryLocal
 * reads the have_local boolean from ContactStorage, defaulting to false. When the flag is true it
 * builds a TeamListResult from TeamDao.queryTeams with status 200 and flag false; when it is false
 * it returns null. onResult and cancel do nothing.
 */
package cn.norvavio.work.addressbook.task3;

import android.content.Context;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamListResult;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.database.TeamDao;
import cn.norvavio.work.impub.team.storage.ContactStorage;
import cn.norvavio.work.impub.team.storage.UserStorageKey;

import java.util.List;

public class HaveLocalTask implements Process {
    /**
     * Passed unchanged as the first argument of TeamDao.queryTeams.
     */
    private boolean forceLocal = false;

    public HaveLocalTask(boolean forceLocal){
        this.forceLocal = forceLocal;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return load();
    }

    public TeamListResult load() throws InterruptedException {
        BaseApplication app = BaseApplication.getInstance();
        return queryLocal(app);
    }

    public void onResult(TeamListResult teamResult) {

    }

    @Override
    public void onResult(Object result) {
        onResult((TeamListResult) result);
    }

    @Override
    public void cancel() {

    }

    protected TeamListResult queryLocal(Context context) {
        UserStorageKey key = new UserStorageKey("have_local");

        boolean isSelfLoad = ContactStorage.getInstance().getBoolean(key, false);
        TeamListResult result = null;
        // A false or missing flag yields null, not a result with an empty list.
        if (isSelfLoad) {
            result = new TeamListResult();
            List<TeamBean> teams = TeamDao.queryTeams(forceLocal, context);
            result.setTeams(teams);
            result.setStatusCode(200);
            result.setFlag(false);
        }
        return result;
    }
}
