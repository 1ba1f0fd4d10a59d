/*
 * Wraps one ServerCompany with the ResultBase fields.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerCompany;

@NeededForReflection
public class ResultCompany extends ResultBase {
    private ServerCompany serverCompany;

    /**
     * This no-arg constructor leaves serverCompany null. The second constructor sets it at
     * creation, and setServerCompany can replace it later.
     */
    public ResultCompany() {
    }

    public ResultCompany(ServerCompany serverCompany) {
        this.serverCompany = serverCompany;
    }

    public ServerCompany getServerCompany() {
        return this.serverCompany;
    }

    public void setServerCompany(ServerCompany serverCompany) {
        this.serverCompany = serverCompany;
    }
}
