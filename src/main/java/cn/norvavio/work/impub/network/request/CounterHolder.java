/*
 * Result holder for an integer count and an extra integer. Only a positive value counts as data;
 * extra has no effect on hasData, so a value of 0 or below reports no data whatever extra holds.
 */
package cn.norvavio.work.impub.network.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

public class CounterHolder extends ResultBase2 {
    int value = 0;
    int extra;

    @Override
    public boolean hasData() {
        return value > 0;
    }

    /**
     * Uses copyFieldsTo to fill a new instance, then sets value and extra on it.
     */
    public CounterHolder copy() {
        CounterHolder tmp = copyFieldsTo(new CounterHolder());
        tmp.value = value;
        tmp.extra = extra;
        return tmp;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    protected void clear() {
        // Resets both to 0, the same state a new holder starts in.
        value = 0;
        extra = 0;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultBase2 duplicate() {
        return copy();
    }

    public int getExtra() {
        return extra;
    }
}
