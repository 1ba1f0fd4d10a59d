/*
 * Receives the broadcast that carries a session's access code, host URL and connect code, and
 * passes them to the listener. ShareplayStarterImpl registers it.
 */
package cn.norvavio.moffice.shareplay.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.moffice.shareplay.ShareplayManager;

class AccessCodeReceiver extends BroadcastReceiver {
	
	private ShareplayManager.ShareplayListener listener;
	
	public AccessCodeReceiver(ShareplayManager.ShareplayListener listener){
		this.listener = listener;
	}
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        //receive yourAccessCode and yourHostURl
        Bundle bundle = intent.getExtras();
        // Throws a NullPointerException if the Intent has no extras.
        String accessCode = (String)bundle.get("cn.norvavio.moffice.shareplay.accesscode");
        String hostUrl = (String)bundle.get("cn.norvavio.moffice.shareplay.server");	
        // Bundle.getInt gives 0 when the key is missing.
        int connCode = bundle.getInt("cn.norvavio.moffice.shareplay.conncode");

        if(listener!=null){
        	// The access code and host are reported before the connect code.
        	listener.onAccessCodeReceived(accessCode, hostUrl);
        	listener.onConnectCode(connCode);
        }
        
    }

}
