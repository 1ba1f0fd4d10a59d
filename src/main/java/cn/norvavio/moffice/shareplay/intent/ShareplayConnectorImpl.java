/*
 * Sends an activity Intent asking the target app to join a session with the given access and
 * server codes.
 */
package cn.norvavio.moffice.shareplay.intent;

import android.content.Context;
import android.content.Intent;

import cn.norvavio.moffice.shareplay.ShareplayConnector;
import cn.norvavio.moffice.shareplay.exception.ShareplayException;

public class ShareplayConnectorImpl implements ShareplayConnector {

	private Context context;
	public ShareplayConnectorImpl(Context context){
		this.context = context;
	}
	@Override
	public void connect(String packageName,String accessCode, String serverCode) throws ShareplayException{
	    //打开ppt活动
	    Intent intent = new Intent("cn.norvavio.moffice.shareplay.intent.action.THIRD_SHAREDPLAY_ACTION");
	    // Needed because the stored Context may not be an Activity, and starting an activity from
	    // a non-Activity Context requires a new task.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    intent.putExtra("ppt_sharedplayConnect", true);
	    // Unlike ShareplayStarterImpl, this sends the connect flags and leaves out the file path.
	    intent.putExtra("ppt_sharedplayConnect_mode", false);
	    intent.putExtra("pt_sharedplay_trigger_point", "third_app_start_shareplay");  
	    
	    intent.putExtra("ppt_sharedplayConnect_serverCode", serverCode);
	    intent.putExtra("ppt_sharedplayConnect_accessCode", accessCode);
	    
	    // With no package name, the Intent stays implicit, and any app that handles the action may
	    // receive it.
	    if(packageName!=null && packageName.length()>0)
		{
			intent.setPackage(packageName);
		}
	    //启动ppt
		try{
	    context.startActivity(intent);
		}
		catch (Throwable e){
			// Any failure to start, including a missing handler, is rethrown with only its
			// message.
			throw new ShareplayException(e.getMessage());
		}
	}
}
