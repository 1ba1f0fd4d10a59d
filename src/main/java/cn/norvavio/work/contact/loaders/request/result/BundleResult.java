/*
 * Wraps an Android Bundle as a loader result, which counts as holding data whenever a bundle is
 * set.
 */
package cn.norvavio.work.contact.loaders.request.result;

import android.os.Bundle;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

public class BundleResult extends BaseResult {

    Bundle bundle = null;

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public boolean hasData() {
        return bundle != null;
    }

    public BundleResult self() {
        return this;
    }

    @Override
    public void clear() {
        if (hasData()) {
            bundle = null;
        }
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Returns this same object rather than a copy, so the duplicate and the original share one
     * bundle, and clearing either clears both.
     */
    @Override
    public ResultBase2 duplicate() {
        return self();
    }

}
