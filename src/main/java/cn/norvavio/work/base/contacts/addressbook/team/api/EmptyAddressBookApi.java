/*
 * No-op implementation of AddressBookApi. Its lookups return null, and each void method does
 * nothing, including never invoking the callbacks it is passed. A caller that starts a loading
 * state and waits for onStart, onSuccess or onError gets no call from this implementation.
 */
package cn.norvavio.work.base.contacts.addressbook.team.api;

import android.app.Activity;
import android.content.Context;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FileListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.FileNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SpaceNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;

public class EmptyAddressBookApi implements AddressBookApi {
    @Override
    public UserNode findUser(String userId) {
        // No user is ever found, so callers must handle a null result.
        return null;
    }

    @Override
    public String getMatchMask(String text, String keyword, boolean isNaturalOrder) {
        // Returns null rather than an empty string, so callers using the mask must check for null.
        return null;
    }

    @Override
    public void clearAll() {}

    /**
     * The callback is dropped, and none of its hooks is called.
     */
    @Override
    public void searchFiles(int offset, int pageSize, String keyword, ApiCallback<FileListResult> callback) {

    }

    @Override
    public void openFile(Activity activity, FileNode file, boolean sendMode) {

    }

    @Override
    public void openChat(Context context, int conversationType, String targetId, int messageId, boolean isGroup, String title) {

    }

    /**
     * The callback is never invoked, so no SpaceNode is ever delivered.
     */
    @Override
    public void loadSpaces(ApiCallback<SpaceNode> callback) {

    }


    @Override
    public void updateTeam(TeamNode node, boolean isPrivate, Context context) {

    }

    @Override
    public void searchConversations(String keyword, ApiCallback<ConversationListResult> callback) {

    }

    @Override
    public void searchMessages(String keyword, String contactId, int conversationType, long startTime, int count, ApiCallback<ConversationRecordListResult> callback) {

    }

}
