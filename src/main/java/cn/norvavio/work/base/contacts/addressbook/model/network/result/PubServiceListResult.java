/*
 * Carries PubServiceNode entries with the ResultBase fields. setPubServices stores the given list
 * itself, and getPubServices returns null before that.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.ui.PubServiceNode;

import java.util.List;

public class PubServiceListResult extends ResultBase {
    private List<PubServiceNode> pubServices;

    public List<PubServiceNode> getPubServices() {
        return pubServices;
    }

    public void setPubServices(List<PubServiceNode> pubServices) {
        this.pubServices = pubServices;
    }
}
