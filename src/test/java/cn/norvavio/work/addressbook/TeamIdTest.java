package cn.norvavio.work.addressbook;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.impub.team.bean.TeamBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TeamIdTest {

    /**
     * A team's id carries its group type ("3_42"); the group calls take it back apart, and the ids
     * that the select screens hand over (typed, plain or empty) become the server's numbers.
     */
    @Test
    public void teamIdsCarryTheTypeAndComeApartForTheServer() {
        ServerGroup group = new ServerGroup();
        group.setType(3);
        group.setId(42);
        group.setName("Ops &amp; Support");
        TeamBean team = AddressBookConverter.toTeamBeans(Collections.singletonList(group)).get(0);
        assertEquals("3_42", team.getId());
        assertEquals("Ops & Support", team.getName());

        ServerGroup back = AddressBookConverter.fromTeamBeanToServerGroup(team);
        assertEquals(3, back.getType());
        assertEquals(42, back.getId());
        assertEquals("[100001, 1002, 0]", Arrays.toString(AddressBookConverter.parseIds(new String[] {"3_100001", "1002", ""})));
    }
}
