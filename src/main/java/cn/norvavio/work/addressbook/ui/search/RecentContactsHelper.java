/*
 * Turns the chat listener's recent recipient ids into one SearchResultAdapter of user and team
 * nodes for the recent-contacts group. Ids are read from IMManager's chat message listener, capped
 * at fifty, then resolved one by one: users through the address-book API, teams through cached
 * team data. Ids that do not resolve are dropped, and a null return means there is nothing to
 * show.
 */
package cn.norvavio.work.addressbook.ui.search;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.utils.AccountIdUtils;
import cn.norvavio.work.impub.team.bean.TeamBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentContactsHelper {
    public RecentContactsHelper() {
    }

    /**
     * Returns null both when there are no ids and when none of them resolve, so callers test for
     * null rather than for an empty adapter. Node order follows the recipient array.
     */
    public static SearchResultAdapter buildRecentGroup() {
        List<AddressBookNode> tempNodes = new ArrayList<>();
        String[] recntIds = getRecentIds();
        if (recntIds == null || recntIds.length == 0) {
            return null;
        }

        for (String id : recntIds) {
            // account ids and empty ids are skipped
            if (AccountIdUtils.isValidAccount(id)) {
                continue;
            } else if (TextUtils.isEmpty(id)) {
                continue;
            }

            // ids containing "_" refer to teams, others to users
            if (id.indexOf("_") == -1) {
                UserNode user = AddressBookRepository.getInstance().getApi().findUser(id);
                if (user != null) {
                    tempNodes.add(user);
                }
            } else {
                addTeamNode(tempNodes, TeamInfoData.getInstance().getCachedTeamForced(id));
            }

        }

        return tempNodes.isEmpty() ? null : new SearchResultAdapter(tempNodes);
    }

    /**
     * A null team adds nothing. The avatar is the default key when the team type counts as a
     * default-avatar type, otherwise the team's own avatar.
     */
    private static void addTeamNode(List<AddressBookNode> tempNodes, TeamBean teamBean) {
        if (teamBean != null) {
            TeamNode teamNode = new TeamNode(teamBean.isSupportedType());
            teamNode.setTeamId(teamBean.getId());

            String avatar = TypeCheckUtils.isDefaultAvatarType(teamBean.getType()) ? AvatarUtils.getDefaultAvatarKey() : teamBean.getAvatar();
            teamNode.setAvatar(avatar);

            teamNode.setName(teamBean.getName());
            tempNodes.add(teamNode);
        }
    }

    /**
     * Returns null when no chat listener is set or it gives null. Otherwise only the first fifty
     * ids are kept: 80 recipients keep indexes 0 to 49, while 30 stay 30 in a fresh copy made by
     * Arrays.copyOf.
     */
    private static String[] getRecentIds() {
        String[] recentIds = null;
        if (IMManager.getInstance().getChatMessageListener() != null) {
            recentIds = IMManager.getInstance().getChatMessageListener().getRecipients();
        }

        if (recentIds != null) {
            int length = recentIds.length;
            length = length > 50 ? 50 : length;
            recentIds = Arrays.copyOf(recentIds, length);
        }
        return recentIds;

    }
}
