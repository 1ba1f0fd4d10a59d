/*
 * Runs ContentResolver.call against a given provider URI with a method name, an argument and
 * extras, and wraps the returned Bundle in a BundleResult. The call happens inside requestNetwork
 * on the supplied context; there is no response parsing and no local load.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.contact.loaders.request.result.BundleResult;

import okhttp3.Response;

public class ProviderCallRequest extends ContactRequest<BundleResult> {

  private Uri uri;
  private String method;
  private String arg;
  private Bundle extras;

  public ProviderCallRequest(Uri uri, String method, String arg, Bundle extras) {
    this.uri = uri;
    this.method = method;
    this.arg = arg;
    this.extras = extras;
    setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
  }

  @Override
  protected BundleResult createResult() {
    return new BundleResult();
  }

  @Override
  protected void onResponse(Response response, BundleResult result) {
  }

  @Override
  protected boolean loadLocal(Context context, BundleResult result) {
    return false;
  }

  @Override
  protected void requestNetwork(Context context, BundleResult result) {
    Bundle bundle = context.getContentResolver().call(uri, method, arg, extras);
    // The Bundle is stored exactly as returned, which includes null when the provider returns
    // none.
    result.setBundle(bundle);
  }
}
