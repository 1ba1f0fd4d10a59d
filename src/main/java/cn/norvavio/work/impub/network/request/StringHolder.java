/*
 * Result holder for one string; any non-null string, including an empty one, counts as data.
 */
package cn.norvavio.work.impub.network.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

public class StringHolder extends ResultBase2 {

    String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean hasData() {
        return text != null;
    }

    /**
     * Setting text back to null is what makes hasData false.
     */
    @Override
    protected void clear() {
        text = null;
    }

    @Override
    public <T extends ResultBase2> T duplicate() {
        return null;
    }
}
