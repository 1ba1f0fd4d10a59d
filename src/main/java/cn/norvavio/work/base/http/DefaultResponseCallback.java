/*
 * No-op ResponseCallback for callers that override only what they need; it opts in to retry
 * prompts and to the shared handling of every error code.
 */
package cn.norvavio.work.base.http;

import org.json.JSONObject;

public class DefaultResponseCallback implements ResponseCallback {

    @Override
    public void onServerError(int errorCode, String msg) {
        
    }

    @Override
    public void onDealError(PortalDealErrorType errorType) {
        
    }

    @Override
    public void onSuccess(JSONObject response) {
       
    }

    @Override
    public boolean shouldRetry() {
        return true;
    }

    @Override
    public boolean shouldHandle(int errorCode) {
        return true;
    }

    @Override
    public void onComplete() {

    }

}
