/*
 * Turns a TeamListCache into rows: a type-8 header row, then one ContactItem per team, all built
 * once in the constructor. Only the final team row is flagged last. No team row is flagged first
 * here.
 */
package cn.norvavio.work.contact.adapter2;


import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.e.TeamListCache;

import java.util.ArrayList;
import java.util.List;

public class TeamContactAdapter extends BaseContactAdapter {
    private List<ContactItem> teamItems = new ArrayList<>();
    private TeamListCache teamLoader;

    public TeamContactAdapter(ResultBase2 loader, Context context) {
        super(context);
        // The cast throws ClassCastException for any other ResultBase2 type. A null loader leaves
        // the list empty.
        this.teamLoader = (TeamListCache) loader;
        loadTeams();
    }

    private void loadTeams() {
        if (teamLoader != null && teamLoader.hasData()) {
            TeamHeaderItem item = new TeamHeaderItem();
            teamItems.add(item);
            // The bound and each element are read from getTeams() on every pass, so the loop
            // relies on that list not changing while it runs.
            for (int i = 0; i < teamLoader.getTeams().size(); i++) {
                TeamBean team = (TeamBean) teamLoader.getTeams().get(i);
                ContactItem contactItem;
                // Only the last team is built through the builder, marked as the last row. Earlier
                // teams use the plain constructor.
                if (i < teamLoader.getTeams().size() - 1) {
                    contactItem = new ContactItem(team);
                } else {
                    contactItem = ContactItem.builder().setContact(team).setLast(true).build();
                }
                teamItems.add(contactItem);
            }
        }
    }

    @Override
    public ContactItem getItem(int position) {
        // There is no empty check here. With no data the list is empty, and any position throws
        // IndexOutOfBoundsException.
        return teamItems.get(position);
    }

    @Override
    public int getCount() {
        return teamItems.size();
    }

    class TeamHeaderItem extends ContactItem {

        public TeamHeaderItem() {
            super(null);
        }

        @Override
        public int getUIContactType() {
            return 8;
        }
    }
}
