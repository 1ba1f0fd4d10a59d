/*
 * Result holder for a list of string ids; setIds and setIdList do the same thing, and an empty or
 * null list counts as no data.
 */
package cn.norvavio.work.impub.network.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import java.util.List;

public class IdListHolder extends ResultBase2 {
    private List<String> ids;

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    @Override
    public boolean hasData() {
        return ids != null && ids.size() > 0;
    }

    /**
     * The copy refers to the same list object, so adding an id through one holder shows in the
     * other.
     */
    public IdListHolder copy() {
        IdListHolder tmp = copyFieldsTo(new IdListHolder());
        tmp.ids = ids;
        return tmp;
    }

    public void setIdList(List<String> ids) {
        this.ids = ids;
    }

    @Override
    protected void clear() {
        ids = null;
    }

    public List<String> getIds() {
        return ids;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultBase2 duplicate() {
        return copy();
    }
}
