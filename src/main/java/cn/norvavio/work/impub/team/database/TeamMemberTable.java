/*
 * Builds the per-team member table name: teamMember_ followed by the team id.
 */
package cn.norvavio.work.impub.team.database;

public class TeamMemberTable {

    public static String getMemberTableName(String teamId) {
        return "teamMember_" + teamId;
    }

}
