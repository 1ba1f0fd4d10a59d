package cn.norvavio.work.echat.widgets.list;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * Message rows of the chat with the star filter: in filter mode 1 only the messages of the starred
 * members are rows (a message of anyone else is kept aside and not found by findPosition); mode 0
 * shows them all again.
 */
public class EChatMessageAdapter extends MessageListAdapter {

    private final List<UIMessage> all = new ArrayList<>();
    private int filterMode;
    private List<String> starUserIds;

    public EChatMessageAdapter(Context context) {
        super(context);
    }

    private boolean isShown(UIMessage message) {
        return filterMode != 1 || (starUserIds != null && starUserIds.contains(message.getSenderUserId()));
    }

    @Override
    public void add(UIMessage message) {
        all.add(message);
        if (isShown(message)) {
            super.add(message);
        }
    }

    @Override
    public void add(UIMessage message, int position) {
        all.add(position == 0 ? 0 : all.size(), message);
        if (isShown(message)) {
            super.add(message, Math.min(position, getCount()));
        }
    }

    @Override
    public void remove(int position) {
        all.remove(getItem(position));
        super.remove(position);
    }

    @Override
    public void clear() {
        all.clear();
        super.clear();
    }

    /**
     * Mode 1 shows only the messages of these members, mode 0 all messages; when visible, the list
     * then goes to its last row.
     */
    public void setFilterMode(int mode, List<String> userIds, ListView listView, boolean visible) {
        filterMode = mode;
        starUserIds = userIds;
        super.clear();
        for (UIMessage message : all) {
            if (isShown(message)) {
                super.add(message);
            }
        }
        notifyDataSetChanged();
        if (visible && listView != null) {
            listView.setSelection(getCount() - 1);
        }
    }
}
