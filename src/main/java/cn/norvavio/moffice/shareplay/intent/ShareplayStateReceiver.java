/*
 * Passes the state integer from each share-play state broadcast to the listener.
 */
package cn.norvavio.moffice.shareplay.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.moffice.shareplay.ShareplayManager;

public class ShareplayStateReceiver extends BroadcastReceiver{

	
	
	private ShareplayManager.ShareplayListener listener;
	public ShareplayStateReceiver(ShareplayManager.ShareplayListener listener){
		this.listener = listener;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Missing extras cause a NullPointerException, and a missing key gives state 0.
		int state = bundle.getInt("cn.norvavio.moffice.shareplay_state");
		if(listener!=null){
			listener.onStateChanged(state);
		}
	}

}
