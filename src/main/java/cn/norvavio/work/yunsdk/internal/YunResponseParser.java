/*
 * Contract for turning an OkHttp response into a typed result; read failures surface as
 * IOException.
 */
package cn.norvavio.work.yunsdk.internal;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import java.io.IOException;

import okhttp3.Response;

public interface YunResponseParser<T extends YunBaseResult> {
    T parse(Response response) throws IOException;

}
