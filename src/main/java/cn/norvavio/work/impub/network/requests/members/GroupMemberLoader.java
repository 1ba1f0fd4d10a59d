/*
 * Singleton that pages through one group's members 3000 at a time, sending each page's user ids to
 * every listener and signalling onLoadFinished once loading stops. It keeps shared state in
 * groupId, offset (where the next page starts) and the running and finished flags. Callers set the
 * group id and add listeners before start. pause cancels by requestTag but keeps offset, so a
 * later start resumes from there. Once finished is set, by the end of the data or by any failure,
 * start does nothing until reset clears listeners, flags and offset.
 */
package cn.norvavio.work.impub.network.requests.members;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberListResult;
import cn.norvavio.work.base.contacts.addressbook.team.GroupMemberData;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class GroupMemberLoader {
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static GroupMemberLoader instance;
    /**
     * Copy-on-write lets the notify loops iterate while listeners are added or removed.
     */
    private CopyOnWriteArrayList<MemberListener> listeners = new CopyOnWriteArrayList<>();
    private String groupId;
    /**
     * Advanced after every non-empty page, so a start after pause continues at the next unread
     * member.
     */
    private int offset = 0;
    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * This instance's hash code, the tag given to cancelByTag in reset and pause.
     */
    private int requestTag = hashCode();

    private GroupMemberLoader() {
    }

    public static GroupMemberLoader getInstance() {
        if (instance == null) {
            synchronized (GroupMemberLoader.class) {
                if (instance == null) {
                    instance = new GroupMemberLoader();
                }
            }
        }
        return instance;
    }

    public void addListener(MemberListener listener) {
        // Duplicates are ignored, so each listener hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(MemberListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Also drops every listener, so callers must add them again after a reset.
     */
    public void reset() {
        clearListeners();
        running.set(false);
        finished.set(false);
        offset = 0;
        RequestLoader2.getInstance().cancelByTag(requestTag);
    }

    public void start() {
        if (finished.get()) {
            LogHelper.logDebug(FliedDef.NORMAL, "data Load finish onstart");
            return;
        }
        if (running.get()) {
            LogHelper.logDebug(FliedDef.NORMAL, "already start");
            return;
        }
        // A missing group id triggers a full reset, which also clears the registered listeners.
        if (TextUtils.isEmpty(groupId)) {
            LogHelper.logDebug(FliedDef.NORMAL, "GroupId not set");
            reset();
            return;
        }
        LogHelper.logDebug(FliedDef.NORMAL, "start");
        running.set(true);
        loadMembers(offset);
    }

    /**
     * Requests 3000 members from start and chains to the next page while pages come back full. For
     * example, pages of 3000, 3000 and 1200 members lead to requests at 0, 3000 and 6000, then the
     * load finishes with offset 7200.
     */
    private void loadMembers(final int start) {
        LogHelper.logDebug(FliedDef.NORMAL, "start:" + start);
        GroupMemberData.getInstance().loadGroupMemberPage(groupId, start, 3000, new ApiCallback<GroupMemberListResult>() {
            @Override
            public void onSuccess(GroupMemberListResult result) {
                if (result.isSuccess()) {
                    // A successful result with no member list marks the end.
                    if (result.getMembers() == null) {// 成员加载结束
                        LogHelper.logDebug(FliedDef.NORMAL, "has no data");
                        markFinished();
                        notifyLoadFinished();
                    } else {
                        notifyMembersLoaded(toUserIds(result.getMembers()));
                        LogHelper.logDebug(FliedDef.NORMAL, "data:" + result.getMembers().size());
                        int len = result.getMembers().size();
                        int newStart = start + len;
                        offset = newStart;
                        // A full page may have more behind it; a shorter one is the last page.
                        if (len >= 3000) {// There maybe more data
                            loadMembers(newStart);
                        } else {
                            markFinished();
                            notifyLoadFinished();
                        }
                    }
                } else {
                    // An unsuccessful result ends loading the same way as the end of data, with no
                    // retry until reset.
                    markFinished();
                    notifyLoadFinished();
                }
            }

            @Override
            public void onError(String msg) {
                markFinished();
                notifyLoadFinished();
            }
        });
    }

    private void notifyMembersLoaded(List<String> userIds) {
        for (MemberListener l : listeners) {
            l.onMembersLoaded(userIds);
        }
    }

    /**
     * Converts numeric ids to strings and drops members whose id is 0; returns null for a null
     * list.
     */
    private List<String> toUserIds(List<ServerGroupMember> members) {
        List<String> ids = null;
        if (members != null) {
            ids = new ArrayList<>();
            for (ServerGroupMember m : members) {
                if (m.getUserId() != 0) {
                    ids.add(String.valueOf(m.getUserId()));
                }
            }
        }
        return ids;
    }

    private void markFinished() {
        finished.set(true);
        running.set(false);
    }

    private void notifyLoadFinished() {
        for (MemberListener l : listeners) {
            l.onLoadFinished();
        }
    }

    /**
     * Has no effect after loading has finished. Otherwise it cancels by tag and clears running,
     * leaving offset in place for the next start.
     */
    public void pause() {
        if (finished.get()) {
            LogHelper.logDebug(FliedDef.NORMAL, "data Load finish, no need to pause");
            return;
        }
        LogHelper.logDebug(FliedDef.NORMAL, "pause");
        RequestLoader2.getInstance().cancelByTag(requestTag);
        running.set(false);
    }

    public interface MemberListener {
        void onMembersLoaded(List<String> ids);

        void onLoadFinished();
    }
}
