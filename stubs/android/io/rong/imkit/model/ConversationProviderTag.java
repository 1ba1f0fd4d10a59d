package io.rong.imkit.model;

/** Stand-in for the RongCloud IM kit's conversation template tag: the conversation type it shows and where the portrait goes (1 left, 2 right). */
public interface ConversationProviderTag {
    String conversationType();

    int portraitPosition();

    boolean centerInHorizontal();
}
