package cn.norvavio.work.impub.chat.message;

/**
 * The kind of chat a neutral ChatMessage goes to: one person or a group.
 */
public enum IMChatType {
    PRIVATE,
    GROUP
}
