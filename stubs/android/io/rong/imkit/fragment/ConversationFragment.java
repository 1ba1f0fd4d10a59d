package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * Stand-in for the RongCloud IM kit's chat screen: the message list (android.R.id.list) above the
 * input (android.R.id.toggle), both set up from the conversation uri; while it shows, the
 * conversation counts as open (no notices, read on leaving).
 */
public class ConversationFragment extends UriFragment {
    private ConversationInfo info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rc_fr_conversation, container, false);
    }

    @Override
    protected void initFragment(Uri uri) {
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        String targetId = uri.getQueryParameter("targetId");
        if (info != null) {
            RongContext.getInstance().unregisterConversationInfo(info);
        }
        info = ConversationInfo.obtain(type, targetId);
        RongContext.getInstance().registerConversationInfo(info);
        for (int id : new int[]{android.R.id.list, android.R.id.toggle}) {
            UriFragment child = (UriFragment) getChildFragmentManager().findFragmentById(id);
            if (child != null) {
                child.setUri(uri);
            }
        }
        RongIM.getInstance().clearMessagesUnreadStatus(type, targetId);
    }

    @Override
    public void onDestroy() {
        if (info != null) {
            RongContext.getInstance().unregisterConversationInfo(info);
            RongIM.getInstance().clearMessagesUnreadStatus(info.getConversationType(), info.getTargetId());
        }
        super.onDestroy();
    }
}
