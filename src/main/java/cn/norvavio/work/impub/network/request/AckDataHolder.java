/*
 * Result holder for one acknowledgement and the users attached to it, filled by setAckBean and
 * addAckUser. hasData depends only on the bean, so a holder with users but no bean reports no
 * data.
 */
package cn.norvavio.work.impub.network.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.network.bean.AckBean;
import cn.norvavio.work.impub.network.bean.AckUserBean;

import java.util.ArrayList;
import java.util.List;

public class AckDataHolder extends ResultBase2 {
    AckBean ackBean;
    List<AckUserBean> ackUsers;

    public void setAckBean(AckBean ackBean) {
        this.ackBean = ackBean;
    }

    /**
     * Ignores null and creates the list lazily, so getAckUsers returns null until the first user
     * is added.
     */
    public void addAckUser(AckUserBean user){
        if(user != null){
            if(ackUsers == null){
                ackUsers = new ArrayList<>();
            }
            ackUsers.add(user);
        }
    }

    @Override
    public boolean hasData() {
        return ackBean != null;
    }

    /**
     * Shares the bean itself but copies the user list, so adding to the copy's list leaves the
     * original's list unchanged.
     */
    public AckDataHolder copy() {
        AckDataHolder tmp = copyFieldsTo(new AckDataHolder());
        tmp.ackBean = ackBean;
        tmp.ackUsers = ackUsers == null ? null : new ArrayList<>(ackUsers);
        return tmp;
    }

    @Override
    protected void clear() {
        ackBean = null;
        ackUsers = null;
    }

    public AckBean getAckBean() {
        return ackBean;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultBase2 duplicate() {
        return copy();
    }

    public List<AckUserBean> getAckUsers() {
        return ackUsers;
    }
}
