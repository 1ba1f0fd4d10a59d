/*
 * Immutable carrier of a key, a value and an int mode, handed to TeamCallback.onTeamAction.
 */
package cn.norvavio.work.impub.team.message;

public class TeamAction {
    private String key;
    private String value;
    private int mode;

    public TeamAction(String key, String value, int mode) {
        this.key = key;
        this.value = value;
        this.mode = mode;
    }
}
