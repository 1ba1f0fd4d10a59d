/*
 * Starts a share-play session by launching the target app with a file path and server code. The
 * access code that comes back arrives through the AccessCodeReceiver that the constructor
 * registers.
 */
package cn.norvavio.moffice.shareplay.intent;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.norvavio.moffice.shareplay.ShareplayManager;
import cn.norvavio.moffice.shareplay.ShareplayStarter;
import cn.norvavio.moffice.shareplay.exception.ShareplayException;

public class ShareplayStarterImpl implements ShareplayStarter {
	
	private Context context;
	private AccessCodeReceiver receiver;
	/**
	 * The receiver is created before registerReceiver() runs, because that method registers this
	 * field.
	 */
	public ShareplayStarterImpl(Context context, ShareplayManager.ShareplayListener listener){
		receiver= new AccessCodeReceiver(listener);
		
		this.context = context;
		registerReceiver();
	}
	private void registerReceiver(){
			       IntentFilter filter = new IntentFilter("cn.norvavio.moffice.shareplay.accesscode_server.action");
		
		   context.registerReceiver(receiver, filter);
	}

	@Override
	public void start(String packageName, String filePath, String serverCode) throws ShareplayException{

		//打开ppt活动
		Intent intent = new Intent("cn.norvavio.moffice.shareplay.intent.action.THIRD_SHAREDPLAY_ACTION");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("ppt_sharedplay", true);
		intent.putExtra("pt_sharedplay_trigger_point", "third_app_start_shareplay");  
		// Start mode: the file path is sent and no access code is sent, unlike the connect Intent.
		intent.putExtra("ppt_sharedplay_mode", 1); 
		intent.putExtra("FILEPATH",filePath);
		intent.putExtra("ppt_sharedplayConnect_serverCode",serverCode);
		
		if(packageName!=null && packageName.length()>0)
		{
			intent.setPackage(packageName);
		}
		//启动ppt
		try	{
		context.startActivity(intent);
		} catch (Throwable e){
			// Any failure to start is rethrown with only its message.
			throw new ShareplayException(e.getMessage());
		}
	}
	
	

}
