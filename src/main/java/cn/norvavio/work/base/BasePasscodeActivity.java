/*
 * Decides on each resume whether to show the passcode unlock screen, but only while
 * PasscodeManager reports that a passcode is set. One static ActivityStatus, shared by every
 * subclass instance, records which activity last paused or resumed and when. onResume compares the
 * current activity and time against that record to either launch the unlock screen or call
 * unLock(), then overwrites the record. A per-instance flag, set by startActivityForResult and
 * permission results and cleared after each resume, exempts returns from those requests.
 */
package cn.norvavio.work.base;

import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.work.base.passcode.PasscodeManager;
import cn.norvavio.work.base.passcode.PasscodeUnlockActivity;

/**
 * @ClassName: cn.norvavio.work.base.BasePasscodeActivity
 * @Description: 带密码保护的Activity基类
 */
public class BasePasscodeActivity extends BaseActivity
{
    public static final int REQUEST_CODE_PASSWORD_ACTIVITY = 0x1001;
    private static final long STATUS_DURATION = 2000L;
    /**
     * Null means no prior record, which makes the next resume show the lock unconditionally;
     * onDestroy resets it to null.
     */
    private static ActivityStatus mLastActivityStatus;
    private boolean mStartActivityForResult = false;

    /**
     * Reuses the single shared record when it exists, so it always reflects only the most recent
     * pause or resume.
     */
    private void refreshActivityStatus(String activityName, int activityStatus, long time)
    {
        if (mLastActivityStatus == null)
        {
            mLastActivityStatus = new ActivityStatus(activityName, activityStatus, time);
        }
        else
        {
            mLastActivityStatus.name = activityName;
            mLastActivityStatus.status = activityStatus;
            mLastActivityStatus.timestamp = time;
        }
    }

    /**
     * 需要密码验证时跳转页面
     * @param activityName
     */
    private void showPasswordCodeLock(String activityName)
    {
      // When the resuming activity is the unlock screen itself, nothing is launched, so it never
      // stacks on top of itself. SINGLE_TOP reuses an unlock instance already at the top.
      if (!activityName.equals(PasscodeUnlockActivity.class.getName())){
        Intent it = new Intent(this, PasscodeUnlockActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(it, REQUEST_CODE_PASSWORD_ACTIVITY);}
    }

    /**
     * Subclasses return true to skip the lock decision whenever a record exists; with no record
     * the lock is still shown.
     */
    protected boolean allowShowNoPassCode(){
	return false;
    }

    /**
     * 重写解锁方法
     */
    protected void unLock(){
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // unLock() runs when the result code, not the request code, equals 0x1001.
        if(REQUEST_CODE_PASSWORD_ACTIVITY == resultCode){
            unLock();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the shared record only if it belongs to this activity, so the next resume
        // anywhere finds null and shows the lock.
        if(PasscodeManager.hasPasscode() && mLastActivityStatus !=null){
            String activityName = this.getClass().getName();
            if(mLastActivityStatus.name.equals(activityName)){
                mLastActivityStatus = null;
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(PasscodeManager.hasPasscode()){
            String activityName = this.getClass().getName();
            // 2: paused
            refreshActivityStatus(activityName, 2, System.currentTimeMillis());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Marks that a system permission dialog just returned, so the following resume does not
        // lock.
        mStartActivityForResult = true;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (PasscodeManager.hasPasscode())
        {
            String activityName = this.getClass().getName();
            long nowTimeStamp = System.currentTimeMillis();
            if(mLastActivityStatus == null)
            {
                showPasswordCodeLock(activityName);
            }
            else if (!allowShowNoPassCode())
            {
                if(mLastActivityStatus.name.equals(activityName)){
                    // Same activity as the last record: lock only if more than 500 ms passed and
                    // no result-request was pending. Example: paused at 1000, resumed at 1400, gap
                    // 400 gives unLock(); resumed at 1600 without the flag gives the lock.
                    if(Math.abs(nowTimeStamp - mLastActivityStatus.timestamp) > 500L
                            && !mStartActivityForResult){ //Activity发起startActivityForResult不用显示锁屏页
                        showPasswordCodeLock(activityName);
                    }else{
                          unLock();
                      }
                }else{
                    // A different activity gets a 2000 ms grace period, covering in-app
                    // navigation. Example: A paused at 5000, B resumes at 6500, gap 1500 gives
                    // unLock(); at 7500 the lock shows.
                    if(Math.abs(nowTimeStamp - mLastActivityStatus.timestamp) > STATUS_DURATION){
                        showPasswordCodeLock(activityName);
                    }else{
                        unLock();
                    }
                }
            }
            // Reset after every decision so only the first resume after a request is exempt.
            mStartActivityForResult = false;
            // 1: running
            refreshActivityStatus(activityName, 1, nowTimeStamp);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mStartActivityForResult = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        mStartActivityForResult = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    private static class ActivityStatus
    {
        String name;

        int status;

        long timestamp;

        public ActivityStatus(String activityName, int activityStatus, long time)
        {
            name = activityName;
            status = activityStatus;
            timestamp = time;
        }
    }

}
