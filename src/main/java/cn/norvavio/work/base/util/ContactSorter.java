package cn.norvavio.work.base.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;

/**
 * Orders member lists by team role: the owner (1) first, then administrators (2), members and the
 * rest; members of one role keep their order.
 */
public class ContactSorter {

    public static void sortByTeamRole(List<? extends Contact2> contacts) {
        if (contacts == null) {
            return;
        }
        Collections.sort(contacts, new Comparator<Contact2>() {
            @Override
            public int compare(Contact2 lhs, Contact2 rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }
                return Integer.compare(lhs.getTeamRole(), rhs.getTeamRole());
            }
        });
    }
}
