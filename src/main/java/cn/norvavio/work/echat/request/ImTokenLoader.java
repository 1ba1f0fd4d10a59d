/*
 * Requests an IM token from one of two server paths and stores the "imToken" string from the JSON
 * reply as the result's data. The constructor picks the path, and onResponse parses the reply into
 * a NormalResult. prepare and shouldSkipLoad are hooks that do nothing here, so by default the
 * local step never skips loading.
 */
package cn.norvavio.work.echat.request;

import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.NormalResult;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.network.ImBaseRequest;

import com.google.gson.JsonObject;

import okhttp3.Response;

public class ImTokenLoader extends ImBaseRequest {

	public ImTokenLoader(boolean useDepartmentId) {
		
		// True selects the newImToken path and false the getImToken path.
		if (useDepartmentId) {
			formatPath("/im/newImToken");
		} else {
			formatPath("/im/getImToken");
		}
	}
	
	@Override
	protected ResultBase2 createResult() {
		return createTokenResult();
	}

	protected void prepare(Context context, NormalResult rslt) {

	}

	protected NormalResult createTokenResult() {
		return new NormalResult();
	}

	protected void parseToken(Response content, NormalResult rslt) {
		JsonObject jo = parseJson(content, rslt);
		// If parsing yields null or the reply has no "imToken" field, the result's data is left
		// unset.
		if (jo != null && jo.has("imToken")) {
			rslt.setData(jo.getAsJsonPrimitive("imToken")
					.getAsString());
		}
	}

	@Override
	protected boolean loadLocal(Context context, ResultBase2 rslt) {
		return shouldSkipLoad(context, (NormalResult) rslt);
	}

	@Override
	protected void onResponse(Response content, ResultBase2 tmpRslt) {
		parseToken(content, (NormalResult) tmpRslt);
	}

	/**
	 * Here this only calls the prepare hook, which is empty in this class.
	 */
	@Override
	protected void requestNetwork(Context context, ResultBase2 rslt) {
		prepare(context, (NormalResult) rslt);
	}

	protected boolean shouldSkipLoad(Context context, NormalResult rslt) {
		return false;
	}

}
