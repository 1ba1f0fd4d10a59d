/*
 * Contract for address book operations: user lookup, keyword match masking, searching files,
 * conversations and messages, opening files and chats, loading spaces and updating a team. The
 * search and load operations return nothing and report through an ApiCallback instead.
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

public interface AddressBookApi {

    UserNode findUser(String userId);

    String getMatchMask(String text, String keyword, boolean isNaturalOrder);

    void clearAll();

    /**
     * offset and pageSize select a page of results, and the callback receives a FileListResult for
     * that page.
     */
    void searchFiles(int offset, int pageSize, String keyword, ApiCallback<FileListResult> callback);

    void openFile(Activity activity, FileNode file, boolean sendMode);

    void openChat(Context context, int conversationType, String targetId, int messageId, boolean isGroup, String title);

    /**
     * Unlike the search methods, this callback is typed with a single SpaceNode rather than a
     * result list type.
     */
    void loadSpaces(ApiCallback<SpaceNode> callback);
    
    void updateTeam(TeamNode node, boolean isPrivate, Context context);

    void searchConversations(String keyword, ApiCallback<ConversationListResult> callback);

    /**
     * The search window is given by startTime and count, and contactId and conversationType narrow
     * it to one conversation.
     */
    void searchMessages(String keyword, String contactId, int conversationType, long startTime, int count,  ApiCallback<ConversationRecordListResult> callback);
}
