/*
 * Coordinates the Discover tip: periodic checks fetch and save the next push, and showPush later
 * displays it. checkInterval queues IntervalCheckTask, which, when the feature is enabled and the
 * server interval has passed, records the check time and queues PreDownloadTask; that runs
 * runPreDownload, which asks ExplorePushStore for a bean, saves it, then either queues the icon
 * download on phones or posts home_tips_new_push at once. showPush reads the saved bean, refreshes
 * the show time, marks it shown and opens the phone or tablet tips activity. The manager is a
 * process-wide singleton bound to the first Context it receives.
 */
package cn.norvavio.moffice.other.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.common.TaskExecutor;
import cn.norvavio.moffice.other.common.TaskExecutor.Task;
import cn.norvavio.moffice.other.common.ThemeUtils;
import cn.norvavio.moffice.util.LogUtil;

public class FindTipsManager implements Task{
    private static FindTipsManager instance;
    private static final String TAG=null;
    private ExplorePushStore store;
    private PushTipsFindImageTask findTask;//查找图片下载任务
    private PreDownloadTask preDownloadTask=new PreDownloadTask();
    private IntervalCheckTask intervalTask=new IntervalCheckTask();
    private Context context;
    /**
     * Computed once at construction; the download listener uses this cached value, while
     * runPreDownload asks DeviceUtil again.
     */
    private boolean phone;//是否是手机
    private boolean tipsShowing=false;
    private FindTipsManager(Context context){
        this.context=context;
        phone= DeviceUtil.isPhone(context);
    }

    /**
     * Synchronized so concurrent first calls create one instance; the Context of later calls is
     * ignored.
     */
    public static final synchronized FindTipsManager getInstance(Context context){
        if(null == instance){
            instance = new FindTipsManager(context);
        }
        return instance;
    }

    public void setTipsShowing(boolean showing){
        tipsShowing=showing;
    }

    /**
     * 如果距上次展示超过一个小时，或者这次 PushBean 的 id 不为 -1，则重置展示标志
     * @param bean
     */
    private void resetIfStale(PushBean bean){
        // A push last shown 90 minutes ago gives 5,400,000 ms, above the 3,600,000 ms hour, so the
        // flags reset; with no saved show time the stored 0 always makes the gap exceed an hour.
        long pushTime=getStore().getRetryInterval();
        if((System.currentTimeMillis()- pushTime)>3600*1000 || bean.remark.id!=-1){
            setTipsShowing(false);
            FindWebView.reset();
        }
    }

    /**
     * 获取图片下载任务，下载目录为 explore
     */
    private PushTipsFindImageTask getFindTask(){
        if(findTask==null){
            //默认总是下载，每天限额20次
            findTask=new PushTipsFindImageTask(getStore().getType2(), PushTipsFindImageTask.CONDITION.ALWAYS,20);
            findTask.setListener(new PushTipsFindImageTask.Listener() {
                @Override
                public void onStart(PushBean bean) {
                }
                @Override
                public boolean onDownloaded(PushBean bean) {
                    // Returning true tells process the push succeeded, so this download is not
                    // counted against the daily limit.
                    try {
                        if(!TextUtils.isEmpty(bean.remark.icon_url)){
                            if(phone){
                                EventCenter.getInstance().postEvent(EventName.home_tips_new_push);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onFailed(PushBean bean) {
                }
            });
        }

        return findTask;
    }

    /**
     * 请求预下载推送，有图片且是手机时加入图片下载任务，否则直接发出新推送事件
     */
    private void runPreDownload(){
        try {
            boolean cn= ThemeUtils.isChinese();
            LogUtil.logWarn(TAG, "exec getPreDownloads from"+getStore().getClass().getName());
            PushBean bean = getStore().getServerUrl(cn);
            // The bean is saved and announced only when ThemeUtils.needsUpdate returns false for
            // the new bean against the saved one.
            if(!ThemeUtils.needsUpdate(bean, getStore().getSavedPush())) {
                // Saving before the image download lets showPush find the push even if the icon
                // later fails.
                getStore().savePush(bean);

                if (!TextUtils.isEmpty(bean.remark.icon_url) && DeviceUtil.isPhone(context)) {
                    if(DeviceUtil.isPhone(context)){
                        getFindTask().addPush(bean);
                        //加入下载
                        TaskExecutor.getInstance().addTask(getFindTask());
                    }
                } else {
                    // Pushes without an icon, and all pushes on tablets, are announced straight
                    // away.
                    EventCenter.getInstance().postEvent(EventName.home_tips_new_push);
                }
            }

        } catch (Exception e) {
            // Any exception ends the run after logging; nothing retries until the next fetch is
            // queued.
            LogUtil.logWarnWithThrowable(TAG,"getPreDownloads error",e);
        }
    }

    public ExplorePushStore getStore(){
        if(store==null){
            store=new ExplorePushStore();
        }
        return store;
    }

    /**
     * 展示已保存的推送
     */
    public void showPush(){
        PushBean pushBean=getStore().getSavedPush();
        if(pushBean!=null){
            // resetIfStale must run before onTimeUpdated, because it reads the previous show time
            // that the next line overwrites.
            resetIfStale(pushBean);
            getStore().onTimeUpdated(System.currentTimeMillis());//保存此次弹出时间
            getStore().resetPush(pushBean);
            // Phones and tablets get different tips activities; the bean travels as a Serializable
            // extra under EXPLORE_PUSH_KEY.
            Intent intent=new Intent(context,phone?PushTipsActivity.class:TabletPushTipsActivity.class);
            Bundle bundle=new Bundle();
            bundle.putSerializable("EXPLORE_PUSH_KEY",pushBean);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }


    @Override
    public void run2() {
        // When the manager itself is queued, it fetches at once, skipping IntervalCheckTask's
        // enabled and interval checks.
        runPreDownload();
    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    class PreDownloadTask implements Task{
        @Override
        public void run2() {
            runPreDownload();
        }

        @Override
        public boolean isDelayed() {
            return true;
        }
    }
    class IntervalCheckTask implements Task{
        @Override
        public void run2() {
            if(FindServerParams.isEnabled()) {
                long requestTime = getStore().getLastRequestTime();
                if ((System.currentTimeMillis() - requestTime) > FindServerParams.getIntervalMillis()) {
                    // The check time is saved before the fetch is queued, so refreshes within the
                    // interval do not queue it again; with a 30-minute interval, a check 10
                    // minutes after the last one does nothing.
                    getStore().saveLastCheckTime(System.currentTimeMillis());
                    TaskExecutor.getInstance().addTask(preDownloadTask);
                }
            }
        }

        @Override
        public boolean isDelayed() {
            return true;
        }
    }

    /**
     * Queues the interval check; the home header does this on each refresh. Once the server's
     * interval has passed, the next Discover push is fetched and saved for showPush.
     */
    public void checkInterval(){
        TaskExecutor.getInstance().addTask(intervalTask);
    }

    public boolean isTipsShowing(){
        return tipsShowing;
    }
}
