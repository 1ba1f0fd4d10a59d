package cn.norvavio.work.impub.team.f;

import android.util.Log;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamListResult;
import cn.norvavio.work.base.contacts.addressbook.team.TeamListData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.datastorage.StorageKey;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.team.database.TeamDao;
import cn.norvavio.work.impub.team.storage.ContactStorage;
import cn.norvavio.work.impub.team.storage.UserStorageKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the whole team list from the server into local storage, one request at a time. One
 * process-wide instance is reached through getInstance.
 */
public class TeamUpdater {

    private StorageKey updateTimeKey = new UserStorageKey("update_time");
    private long lastDelta = 0;
    private int offset = 0;
    private int pageIndex = 0;
    private int pageSize = 1000;
    private boolean updating = false;

    private List<UpdateListener> listeners = new ArrayList<UpdateListener>();

    private static class SingletonHolder {
        public static TeamUpdater instance = new TeamUpdater();
    }

    public static TeamUpdater getInstance() {
        return SingletonHolder.instance;
    }

    private void resetProgress() {
        lastDelta = 0;
        offset = 0;
        pageIndex = 0;
    }

    /**
     * A missing timestamp (0) counts as not due. Three days is 3*24*3600*1000 = 259,200,000 ms,
     * which still fits in an int. Math.abs makes a clock set back by more than that count as due
     * too.
     */
    private boolean isUpdateDue() {
        long updateTime = ContactStorage.getInstance().getLong(updateTimeKey, 0);
        if (updateTime == 0) {
            return false;
        } else {
            long now = System.currentTimeMillis();
            long time = Math.abs(now - updateTime);
            return time > 3 * 24 * 3600 * 1000;
        }
    }

    public void addListener(UpdateListener listener) {
        listeners.add(listener);
    }

    /**
     * Skips when a run has already completed or one is in progress. The updating flag only guards
     * this path; startUpdate does not check it.
     */
    public void checkUpdate() {
        boolean isUpdated = ContactStorage.getInstance().getBoolean(new UserStorageKey("is_update"), false);
        if (!isUpdated && !updating) {
            startUpdate();
        }
    }

    public void removeListener(UpdateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }

    }

    /**
     * Always restarts from the first page and drops any progress kept so far.
     */
    public void startUpdate() {
        LogHelper.logDebug(FliedDef.TEAMUPDATE, "team update begin");
        resetProgress();
        fetchPage();
    }

    public boolean isLocalDataReady() {
        boolean haveLocalData = ContactStorage.getInstance().getBoolean(new UserStorageKey("have_local"), false);
        boolean isUpdated = ContactStorage.getInstance().getBoolean(new UserStorageKey("is_update"), false);
        LogHelper.logDebug(FliedDef.TEAMUPDATE, "loadTeamsInfo" + " haveLocalData:" + haveLocalData + " | isUpdated:" + isUpdated);
        return haveLocalData && isUpdated;
    }

    /**
     * Both must hold: local data not yet marked ready, and a recorded update older than three
     * days.
     */
    public void refreshIfStale() {
        if (!isLocalDataReady() && isUpdateDue()) {
            TeamUpdater.getInstance().checkUpdate();
        }
    }

    public void fetchPage() {
        Log.d("TestWater", "updateTeam()");
        updating = true;

        // Pages are consecutive: page 0 starts at 0, and page 2 starts at 2 * 1000 = 2000.
        offset = pageIndex * pageSize;

        // Incremented before the request, so the next fetchPage asks for the following page.
        pageIndex++;
        TeamListData.getInstance().loadTeamListPage(null, offset, pageSize, new ApiCallback<TeamListResult>() {
            @Override
            public void onSuccess(TeamListResult data) {
                Log.d("TestWater", "onSuccess(ResultGroups data)" + (data != null && data.getTeams() != null ? data.getTeams().size() : null));
                if (data == null || data.getTeams() == null) {
                    if(listeners != null && listeners.size() > 0) {
                        // Listeners are copied so one can remove itself inside its callback
                        // without disturbing the loop.
                        ArrayList<UpdateListener> tempListeners = new ArrayList<UpdateListener>();
                        tempListeners.addAll(listeners);
                        for(UpdateListener listener : tempListeners) {
                            if(listener != null)
                                listener.onUpdateError();
                        }
                    }
                    updating = false;
                } else if (data.getTeams().size() == pageSize) {
                    // Only the delta from the first page of a run is kept.
                    if (lastDelta == 0) {
                        lastDelta = data.getDelta();
                    }
                    // A full page means more may follow. A total that is an exact multiple of
                    // pageSize ends with one extra request that returns fewer teams, possibly
                    // zero.
                    fetchPage();
                } else if (data.getTeams().size() < pageSize) {
                    if (lastDelta == 0) {
                        lastDelta = data.getDelta();
                    }
                    // Runs before the completion flags and timestamp are stored, so those are
                    // written only after it returns.
                    TeamDao.deleteRedundantTeams(lastDelta);
                    ContactStorage.getInstance().putBoolean(new UserStorageKey("have_local"), true);
                    ContactStorage.getInstance().putBoolean(new UserStorageKey("is_update"), true);
                    ContactStorage.getInstance().putLong(updateTimeKey, System.currentTimeMillis());
                    if(listeners != null && listeners.size() > 0) {
                        ArrayList<UpdateListener> tempListeners = new ArrayList<UpdateListener>();
                        tempListeners.addAll(listeners);
                        for(UpdateListener listener : tempListeners) {
                            if(listener != null) {
                                listener.onUpdateDone();
                            }
                        }
                    }
                    updating = false;
                } else {
                    // Reached only when a page holds more than pageSize teams; this is treated as
                    // an error.
                    if(listeners != null && listeners.size() > 0) {
                        ArrayList<UpdateListener> tempListeners = new ArrayList<UpdateListener>();
                        tempListeners.addAll(listeners);
                        for(UpdateListener listener : tempListeners) {
                            if(listener != null)
                                listener.onUpdateError();
                        }
                    }
                    updating = false;
                }
            }

            // A failed request ends the run. Progress stays until the next startUpdate resets it.
            @Override
            public void onError(String msg) {
                Log.d("TestWater", "onError(String msg)");
                if(listeners != null && listeners.size() > 0) {
                    ArrayList<UpdateListener> tempListeners = new ArrayList<UpdateListener>();
                    tempListeners.addAll(listeners);
                    for(UpdateListener listener : tempListeners) {
                        if(listener != null)
                            listener.onUpdateError();
                    }
                }
                updating = false;
            }
        });
    }

    public interface UpdateListener {
        void onUpdateDone();
        void onUpdateError();
    }
}
