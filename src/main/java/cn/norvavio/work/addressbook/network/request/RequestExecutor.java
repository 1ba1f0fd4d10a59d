/*
 * Runs a request through HttpClientHolder and prints the stack trace of any IOException instead of
 * passing it on.
 */
package cn.norvavio.work.addressbook.network.request;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class RequestExecutor {
    public static Response execute(Request request) {
        Response response = null;

        try {
            response = HttpClientHolder.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null means the call failed with an IOException; callers must check for it.
        return response;
    }
}
