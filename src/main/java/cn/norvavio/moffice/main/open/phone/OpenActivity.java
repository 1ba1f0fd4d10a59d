/*
 * Phone activity for the open page: createPage builds a PhoneHomeOpenView, which refreshes on each
 * resume once storage permission is granted, and a string chosen in a child activity is relayed
 * back to this activity's caller.
 */
package cn.norvavio.moffice.main.open.phone;

import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.moffice.main.framework.Page;
import cn.norvavio.moffice.main.framework.TitleBarActivity;

public class OpenActivity extends TitleBarActivity{
	private PhoneHomeOpenView openView;
	@Override
	protected Page createPage() {
		openView = new PhoneHomeOpenView(this);
		return openView;
	}
	
    /**
     * Returns the value under the same "SelectFileActivity" key it was received with, then closes.
     */
    protected void returnResult(String SelectFileResult){
        	Intent i= new Intent();
        	i.putExtra("SelectFileActivity",SelectFileResult);
        	setResult(RESULT_OK,i);
        	finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only an OK result for request code 30 carrying a non-null "SelectFileActivity" string is
    	// forwarded; anything else leaves the activity open.
    	if((resultCode == RESULT_OK)&&(requestCode == 30))
    	{
            Bundle b =  data.getExtras();
            String SelectFileResult = b.getString("SelectFileActivity");
            if (SelectFileResult != null)
            {
            	returnResult(SelectFileResult);
            }
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the base class sees it during its own creation.
    	storagePermissionRequired = false;
    	super.onCreate(savedInstanceState);
    	getTitleBar().setIsNeedSearchBtn(true);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	openView.refreshCommonView();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	if(checkStoragePermission(true)){
	    	openView.updateViews();
    	}
    }
    @Override
    protected void onStop() {
    	super.onStop();
    }
}
