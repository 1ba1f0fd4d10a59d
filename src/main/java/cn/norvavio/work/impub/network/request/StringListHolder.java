/*
 * Result holder for an ArrayList of strings. Unlike the other list holders, an empty but non-null
 * list still counts as data.
 */
package cn.norvavio.work.impub.network.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import java.util.ArrayList;

public class StringListHolder extends ResultBase2 {

    ArrayList<String> values;

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    @Override
    public boolean hasData() {
        return values != null;
    }

    /**
     * The copy shares the same list object with this holder.
     */
    public StringListHolder copy() {
        StringListHolder tmp = copyFieldsTo(new StringListHolder());
        tmp.values = values;
        return tmp;
    }

    @Override
    protected void clear() {
        values = null;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResultBase2 duplicate() {
        return copy();
    }
}
