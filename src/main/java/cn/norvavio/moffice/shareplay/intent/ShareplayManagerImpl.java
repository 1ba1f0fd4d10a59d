/*
 * Builds the share-play starter and connector and hands start and connect calls to them. The
 * constructor registers two broadcast receivers on the given Context: the starter's access-code
 * receiver and a state receiver for SHAREPLAY_RETURNSTATE_ACTION. Both report to the same
 * listener, so results of a start or connect arrive later through the listener, not through the
 * return values.
 */
package cn.norvavio.moffice.shareplay.intent;

import android.content.Context;
import android.content.IntentFilter;

import cn.norvavio.moffice.shareplay.ShareplayConnector;
import cn.norvavio.moffice.shareplay.ShareplayManager;
import cn.norvavio.moffice.shareplay.ShareplayStarter;
import cn.norvavio.moffice.shareplay.exception.ShareplayException;

public class ShareplayManagerImpl implements ShareplayManager {
	
	private ShareplayConnector connector = null; 
	private ShareplayStarter starter = null;
	private ShareplayListener listener = null;
	private Context context = null;

	
	ShareplayStateReceiver stateReceiver = null;

	
	public ShareplayManagerImpl(Context context,ShareplayListener listener){
		this.context = context;
		// Building the starter also registers its access-code receiver on the Context.
		starter = new ShareplayStarterImpl(context, listener);
		connector = new ShareplayConnectorImpl(context);
		this.listener = listener;
		
		//注册shareplay广播接收者
		stateReceiver = new ShareplayStateReceiver(listener);
		IntentFilter intentFilter = new IntentFilter("SHAREPLAY_RETURNSTATE_ACTION");
		context.registerReceiver(stateReceiver, intentFilter);
	}
	
	@Override
	public void startShareplay(String packageName, String filePath, String serverCode)  throws ShareplayException{
		starter.start(packageName, filePath, serverCode);
	}

	@Override
	public void connectShareplay(String packageName,String accessCode, String serverCode) throws ShareplayException {	
		
		connector.connect(packageName, accessCode, serverCode);

	}
}
