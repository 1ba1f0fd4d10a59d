package cn.norvavio.work.impub.team.database;

import cn.norvavio.work.base.BaseApplication;

public class TeamUris {

    /**
     * Resolved once when the class loads, so BaseApplication must already have its instance set by
     * then.
     */
    public static final String authority = "content://" + TeamContentProvider.getAuthority(BaseApplication.getInstance()) + "/";
    public static final String teamUri = authority + "team";
    /**
     * The trailing slash lets a path segment be appended directly.
     */
    public static final String teamUriPrefix = teamUri + "/";
    public static final String teamMemberUri = authority + "teamMember";
    public static final String teamRawQueryUri = authority + "teamRawQuery";

}
