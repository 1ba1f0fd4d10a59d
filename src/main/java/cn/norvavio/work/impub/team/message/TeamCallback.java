/*
 * Callback set for team events, team actions, and success or failure results with untyped
 * payloads.
 */
package cn.norvavio.work.impub.team.message;

public interface TeamCallback {

    void onTeamEvent(TeamEvent event);

    void onTeamAction(TeamAction event);

    void onSuccess(Object event);

    void onFailure(Object event);

}
