/*
 * Looks up one team row through the content resolver at the team URI prefix joined with the id,
 * and turns it into a TeamResult for the task runner. load always reports status 200. A found row
 * becomes the result's team, marked as not from the network, and also replaces the in-memory
 * TeamCache entry. onResult and cancel do nothing, so the lookup changes nothing beyond the cache.
 */
package cn.norvavio.work.addressbook.task3;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.cache.TeamCache;
import cn.norvavio.work.impub.team.database.TeamDao;
import cn.norvavio.work.impub.team.database.TeamUris;

public class CachedTeamTask implements Process {
    private String teamId;

    public CachedTeamTask(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return load();
    }

    public TeamResult load() throws InterruptedException {
        TeamResult result = new TeamResult();
        BaseApplication application = BaseApplication.getInstance();
        result.setStatusCode(200);
        TeamBean bean = queryTeam(application);
        if (bean != null) {
            bean.setFromNet(false);
            result.setTeam(bean);
            result.setFlag(false);
            // Removing under the requested id before putting under the bean's own id drops the old
            // key when the two ids differ.
            TeamCache.getInstance().remove("team" + teamId);
            TeamCache.getInstance().put("team" + bean.getId(), bean);
        }
        return result;
    }

    public void onResult(TeamResult teamResult) {

    }

    @Override
    public void onResult(Object result) {
        onResult((TeamResult) result);
    }

    @Override
    public void cancel() {

    }

    protected TeamBean queryTeam(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(TeamUris.teamUriPrefix + teamId), null, null, null, null);
            // Only the first row is used. A null cursor, an empty cursor or an exception all give
            // null, and finally closes the cursor on each path.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                TeamBean localBean = TeamDao.toTeamBean(cursor);
                return localBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
