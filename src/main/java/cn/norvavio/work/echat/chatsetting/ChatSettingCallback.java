package cn.norvavio.work.echat.chatsetting;

/**
 * Adds the clear-records and search-records actions fired from the private chat footer.
 */
public interface ChatSettingCallback extends EChatConversationSettingAdapter.ChatSettingListener {
    public  void onClearRecords2();

    public  void onOpenRecords();
}
