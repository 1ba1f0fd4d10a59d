package io.rong.imlib.model;

import android.net.Uri;

/** Stand-in for the RongCloud IM SDK's public-service profile (posted when a service's details change). */
public class PublicServiceProfile {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String name;
    private final Uri portraitUri;

    public PublicServiceProfile(Conversation.ConversationType conversationType, String targetId, String name, Uri portraitUri) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
