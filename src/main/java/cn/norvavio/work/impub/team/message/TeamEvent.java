/*
 * Immutable event of a name and a type; TeamCache sends the team id as the name and 1 as the type.
 */
package cn.norvavio.work.impub.team.message;

public class TeamEvent {
    private String name;
    private int type;

    public TeamEvent(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
