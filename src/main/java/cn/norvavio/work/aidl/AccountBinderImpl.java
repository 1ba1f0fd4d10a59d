/*
 * Serves account requests arriving through a binder stub: it checks a session id, fetches a key
 * for a session, reports whether the account API is enabled and reads the stored user id. Session
 * checks run locally through SessionStorage and, unless the caller asks for local only, confirm
 * with the server. For certain server codes they clear the stored session and send a broadcast.
 * Results go back as int codes or as Bundles keyed "KEY", "ERROR_CODE" and "ERROR_MSG".
 */
package cn.norvavio.work.aidl;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import cn.norvavio.work.R;
import cn.norvavio.work.base.AccountApi;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.SecurityApi;
import cn.norvavio.work.base.PermissionUtil.WorkBroadcast;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.baseshare.json.ApiErrorParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBinderImpl extends IAccountBinder.AccountBinderStub {

    private static String tag = AccountBinderImpl.class.getName();

    /**
     * Sets ERROR_CODE to -1 in both branches; only the message differs, naming a server connection
     * error when a network is available and an invalid network otherwise.
     */
    private void fillErrorInfo(final Bundle bundle) {
        if(NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            bundle.putInt("ERROR_CODE", -1);
            bundle.putString("ERROR_MSG", BaseApplication.getInstance().getResources().getString(R.string.public_connect_server_error));
        } else {
            bundle.putInt("ERROR_CODE", -1);
            bundle.putString("ERROR_MSG", BaseApplication.getInstance().getResources().getString(R.string.public_network_invalid));
        }
    }

	@Override
	public int checkSession(final String sid, final boolean localCheckOnly) throws RemoteException {
        Log.d(tag, "is local only = " + localCheckOnly);
		int checkResult;
		boolean local = SessionStorage.isValidToken(sid);
		
		// 0 means the token is valid locally; -1000 means it is not.
		checkResult = local ? 0 : -1000;

        if(localCheckOnly)
            return checkResult;

		// Only a locally valid token is sent to the server, so an invalid one returns -1000 with
		// no network call.
		if(local) {
			// check account on server
			try {
				String res = AccountApi.confirmAccount(sid);
                JSONObject response = new JSONObject(res);
                // The server code replaces the local result; for example, a server reply of -1001
                // clears the session, sends the refresh broadcast and returns -1001.
                checkResult = ApiErrorParser.getErrorCode(response);

				// Codes -1000 and -1007 lead to logout, -1001 to refresh and -1006 to sync, each
				// after clearing the stored session; other codes leave it untouched.
				switch(checkResult) {
				case -1000:
				case -1007:
	                if(local) {
	                    SessionStorage.saveSession(null);
	                    WorkBroadcast.sendOnLogout();
	                }
				    break;
				case -1001:
	                if(local) {
	                    SessionStorage.saveSession(null);
	                    WorkBroadcast.sendOnRefresh();
	                }
					break;
				case -1006:
	                if(local) {
	                    SessionStorage.saveSession(null);
	                    WorkBroadcast.sendOnSync();
	                }
				    break;
				default:
				    break;
				}

                if(checkResult != 0) {
                    Log.d(tag, response.toString());
                }
			} catch (IOException e) {
			    Log.d(tag, "IOException");
			} catch (JSONException e) {
			    Log.d(tag, "JSONException)");
            }
		}
		return checkResult;
	}

	@Override
	public Bundle fetchKey(String sid) throws RemoteException {
        Bundle bundle = new Bundle();
        try {
	        String androidResponse = SecurityApi.fetchSecurityKey(sid);
            JSONObject response = new JSONObject(androidResponse);
            // getString throws JSONException when "key" is missing, so KEY is left out and the
            // catch fills in the error fields.
            bundle.putString("KEY", response.getString("key"));
            bundle.putInt("ERROR_CODE", ApiErrorParser.getErrorCode(response));
            bundle.putString("ERROR_MSG", BaseApplication.getInstance().getResources().getString(R.string.public_server_error));

        } catch (IOException e) {
            fillErrorInfo(bundle);
            Log.d(tag, "IOException " + e.getMessage());
        } catch (JSONException e) {
            fillErrorInfo(bundle);
            Log.d(tag, "JSONException " + e.getMessage());
		}

        return bundle;
	}
	
	@Override
	public boolean isSessionValid() throws RemoteException {
		return AccountApi.isEnabled();
	}

    @Override
    public String getUserId() {
        String userid = null;
        Session session = SessionStorage.getSession();
        // Returns null when there is no stored session or it has no user info.
        if(session != null && session.userInfo != null) {
            userid = session.userInfo.userid;
        }
        return userid;
    }
}
