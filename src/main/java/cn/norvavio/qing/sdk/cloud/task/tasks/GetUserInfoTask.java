/*
 * Builds an AccountUserInfo for the session from the account server, starting with the user detail
 * fetched by wps sid. For account servers whose type is "cn", it then adds company name, VIP info
 * and space info through further calls, made in that order. Any failed call throws AccountApiError
 * with the server result, so setData runs only once every required call has succeeded.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.AccountAPI;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.Resource;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.AccountCompanyInfo;
import cn.norvavio.qing.sdk.data.AccountUserInfo;
import cn.norvavio.qing.sdk.data.SpaceInfo;
import cn.norvavio.qing.sdk.data.VipInfo;
import cn.norvavio.qing.sdk.exception.AccountApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

public class GetUserInfoTask extends UserTask {

	@Override
	protected int getExecuteType() {
		return TaskDef.EXECUTE_NEUTRAL;
	}

	@Override
	protected void onExecute(String userServer, Session session)
			throws QingException {
		QingLog.d("GetUserInfoTask.onExecute() begin.");
		
		String accountServer = QingSdk.getAccountServer();
		
		ApiResponse response = AccountAPI.getUserDetail(accountServer, session.getWpsSid());
		if (!response.isOk()) {
			throw new AccountApiError(response.result);
		}
		
		AccountUserInfo userInfo = (AccountUserInfo)response.data;
		// Only the "cn" server type gets the extra company, VIP and space calls; other types
		// return the basic detail alone.
		if (Resource.getTypeByAccountServer(accountServer).equals("cn")) {
			// A companyid of zero or less skips the company lookup, so the company name stays
			// unset.
			if (userInfo.companyid > 0) {
				response = AccountAPI.getCompanyInfo(accountServer, userInfo.companyid);
				if (!response.isOk()) {
					throw new AccountApiError(response.result);
				}
				
				userInfo.setCompanyName(((AccountCompanyInfo)response.data).name);
			}
			
			response = AccountAPI.getVipInfo(accountServer, session.getUserId());
			if (!response.isOk()) {
				throw new AccountApiError(response.result);
			}
			userInfo.setVipInfo((VipInfo) response.data);
			
			response = AccountAPI.getSpace(accountServer, session.getUserId());
			// A "CompanySpaceNotExist" result, matched case-insensitively, is tolerated, and
			// whatever response.data holds in that case is passed on to setSpace.
			if (!response.isOk() && !"CompanySpaceNotExist".equalsIgnoreCase(response.result)) {
				throw new AccountApiError(response.result);
			}
			userInfo.setSpace((SpaceInfo) response.data);
		}
		setData(userInfo);
		
		QingLog.d("GetUserInfoTask.onExecute() end.");
	}

}
