/*
 * Holds static state shared by all activities in the process. The active flag is set when an
 * activity begins and is read by StartRouterActivity to decide whether to redirect, and a force
 * flag is set through setForceFlag. beginActivity marks the activity active, turns on strict mode,
 * requests hardware acceleration, and only then reports the resume to the office context.
 */
package cn.norvavio.moffice.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import cn.norvavio.moffice.other.OfficeApplication;

public class ActivityStateManager {
	
	private static boolean forceFlag;
	private static boolean active = false;
	
	public static void beginActivity(Activity activity) {
		markActive(activity);

		OfficeApplication.getInstanceFromBase().enableStrictMode();
		applyWindowFlags(activity);
		
		OfficeApplication.getInstanceFromBase().onActivityResume(activity);
	}

    public static void setForceFlag(boolean forceFlag) {
		ActivityStateManager.forceFlag = forceFlag;
	}
    
    public static boolean isActive() {
    	return active;
    }
    
    public static void clearActive() {
    	active = false;
    }
    
    public static void markActive (Activity activity) {
    	active = true;
    }
    
    @SuppressLint("InlinedApi") 
    private static void applyWindowFlags (Activity activity) {
    	// The hardware acceleration window flag exists from Honeycomb, so older versions skip it.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		activity.getWindow().setFlags(
    				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
    				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    	}
    }

}
