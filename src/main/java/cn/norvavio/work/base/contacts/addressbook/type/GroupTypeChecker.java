/*
 * Classifies a type string as a group type when it exactly equals one of four fixed names.
 */
package cn.norvavio.work.base.contacts.addressbook.type;

public class GroupTypeChecker {
    /**
     * 判断是否群类型
     */
    public static boolean isGroupType(final String type) {
        final String TEAM = "team";
        final String DISCUSSION = "discussion";
        final String TEAM_MEMBERS = "team_mem";
        final String DISCUSSION_MEMBERS = "discussion_mem";
        // The match is exact and case-sensitive, so "Team" returns false, and a null type throws
        // NullPointerException because equals is called on it.
        if (type.equals(TEAM) || type.equals(DISCUSSION) || type.equals(TEAM_MEMBERS) || type.equals(DISCUSSION_MEMBERS)) {
            return true;
        } else {
            return false;
        }
    }

}
