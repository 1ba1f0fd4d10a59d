/*
 * OkHttp callback whose success and failure handlers both do nothing, so an enqueued call's
 * outcome is discarded.
 */
package cn.norvavio.work.base.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class EmptyCallback implements Callback {
    @Override
    public void onResponse(Call call, Response response) throws IOException {

    }

    @Override
    public void onFailure(Call call, IOException e) {

    }
}
