package cn.norvavio.work.base.util;

/**
 * Kinds of teams and contacts: 1 a company group, 2 a discussion, 3 a team, 4 a person.
 */
public class TypeCheckUtils {

    public static boolean isKindOne(int type) {
        return type == 1;
    }

    public static boolean isKindTwo(int type) {
        return type == 2;
    }

    public static boolean isKindTwoOrThree(int type) {
        return type == 2 || type == 3;
    }

    /** Company groups without their own picture show the default avatar. */
    public static boolean isDefaultAvatarType(int type) {
        return isKindOne(type);
    }

    /** True for a group chat, false for a chat with a person. */
    public static boolean toChatFlag(int contactType) {
        return contactType != 4;
    }

    /** The chat's conversation type: 1 private, 3 group. */
    public static int toChatType(int contactType) {
        return contactType == 4 ? 1 : 3;
    }
}
