/*
 * Wraps one ServerGroupDetail with the ResultBase fields; getDetail returns null until setDetail
 * has stored one.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupDetail;

public class ServerGroupDetailResult extends ResultBase {

    private ServerGroupDetail detail;

    public ServerGroupDetail getDetail() {
        return detail;
    }

    public void setDetail(ServerGroupDetail detail) {
        this.detail = detail;
    }
}
