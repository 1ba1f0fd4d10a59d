/*
 * Holds a single string; any non-null value, including an empty one, counts as data, and clear()
 * sets it to null so hasData turns false.
 */
package cn.norvavio.work.base.contacts.dataloader.result;

public class NormalResult extends ResultBase2 {
    private String data;

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public boolean hasData() {
        return data != null;
    }

    /**
     * The copy shares the same immutable String instance and takes state, type and request from
     * copyFieldsTo.
     */
    public NormalResult duplicateNormal() {
        NormalResult normalResult = copyFieldsTo(new NormalResult());
        normalResult.data = data;
        return normalResult;
    }

    @Override
    public void clear() {
        data = null;
    }

    public String getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultBase2 duplicate() {
        return duplicateNormal();
    }

    @Override
    public String toString() {
        return "NormalResult{" +
                "mData='" + data + '\'' +
                "} " + super.toString();
    }

}
