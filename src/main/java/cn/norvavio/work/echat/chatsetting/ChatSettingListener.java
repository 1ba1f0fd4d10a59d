package cn.norvavio.work.echat.chatsetting;

/**
 * What the group and discussion settings lists ask of their screen: besides the member actions
 * of EChatConversationSettingAdapter, the name, avatar, star, notice, members, follows, records,
 * files, chat and exit.
 */
public interface ChatSettingListener extends EChatConversationSettingAdapter.ChatSettingListener {

    void onDescriptionEdit(boolean isAdmin);

    void setStarred(boolean isStarred);

    void openMemberList();

    void openMemberSelection();

    void onExitRequested(boolean isAdmin);

    void openChatRecords();

    void openConversation();

    void openGroupFiles();

    void openMemberPicker();

    void pickAvatar();

    void editName();
}
