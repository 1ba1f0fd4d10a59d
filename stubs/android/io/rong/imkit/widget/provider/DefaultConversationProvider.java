package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.RongDateUtils;

/**
 * Stand-in for the RongCloud IM kit's own conversation rows of the types that an app does not
 * template itself (discussion, system, public services): the title, the time and the summary.
 */
public class DefaultConversationProvider implements ConversationProviderTag, IContainerItemProvider.ConversationProvider<Parcelable> {
    private final String type;

    public DefaultConversationProvider(String type) {
        this.type = type;
    }

    @Override
    public String conversationType() {
        return type;
    }

    @Override
    public int portraitPosition() {
        return 1;
    }

    @Override
    public boolean centerInHorizontal() {
        return false;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        for (int id : new int[]{R.id.rc_conversation_title, R.id.rc_conversation_time, R.id.rc_conversation_content}) {
            TextView text = new TextView(context);
            text.setId(id);
            text.setSingleLine(true);
            row.addView(text);
        }
        return row;
    }

    @Override
    public void bindView(View v, int position, Parcelable data) {
        UIConversation conversation = (UIConversation) data;
        ((TextView) v.findViewById(R.id.rc_conversation_title)).setText(conversation.getUIConversationTitle());
        ((TextView) v.findViewById(R.id.rc_conversation_time)).setText(
                RongDateUtils.getConversationListFormatDate(conversation.getUIConversationTime(), v.getContext()));
        ((TextView) v.findViewById(R.id.rc_conversation_content)).setText(conversation.getConversationContent());
    }

    @Override
    public String getTitle(String id) {
        return id;
    }

    @Override
    public Uri getPortraitUri(String id) {
        return null;
    }
}
