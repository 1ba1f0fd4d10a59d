/*
 * Singleton finder that runs scans on background threads: search scans one path through the scan
 * service, and searchAllDocs refreshes the whole cache. While a scan runs, a one-thread scheduler
 * posts periodic progress. When the blocking scan call returns, the thread stops the scheduler,
 * posts the finish message, clears its running marker and lowers the pending count. A repeat
 * request matching a running scan only posts a code-2 message. Once no task is pending and no
 * listener remains, the shared ScanCache is reset.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.seek;

import android.os.Build;
import android.os.Message;

import cn.norvavio.moffice.main.local.filebrowser.operator.scan.ScanCache;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BrowserFinder
  extends AbstractFinder
{
  private static BrowserFinder instance = null;
  private boolean allDocRunning;
  private ScheduledThreadPoolExecutor scheduler;
  private AtomicInteger pendingTasks = new AtomicInteger();
  private SearchKey currentSearch;
  
  private void sendCompleteMessage(SeekType type)
  {
    Message msg = handler.obtainMessage();
    msg.what = 2;
    msg.arg1 = 0;
    msg.arg2 = 0;
    msg.obj = type;
    msg.sendToTarget();
  }
  
  /**
   * Only one scheduler exists at a time. If one is already running, as when both scan kinds
   * overlap, the new task is not scheduled and the running one keeps its kind. The first tick
   * comes after 200 ms, then one every 500 ms.
   */
  private void startScheduledTask(SeekType type, boolean isAll)
  {
    Runnable task = isAll ? createAllTask(type) : createCurrentTask(type);
    if (scheduler == null)
    {
      scheduler = new ScheduledThreadPoolExecutor(1);
      try
      {
        scheduler.scheduleAtFixedRate(task, 200L, 500L, TimeUnit.MILLISECONDS);
      }
      catch (RejectedExecutionException e)
      {
        sendFinishMessage(true, type);
      }
    }
  }
  
  private void addExistingDir(String path, Set<File> dirs)
  {
    if (path != null)
    {
      File dir = new File(path);
      if ((dir.exists()) && (dir.isDirectory())) {
        dirs.add(dir);
      }
    }
  }
  
  private void collectDefaultDirs(Set<File> dirs)
  {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    {
      collectSystemDirs(dirs);
    }
  }
  
  private void sendFinishMessage(boolean shutdown, SeekType type)
  {
    if (!shutdown)
    {
      // Stopping the scheduler before posting code 1 ends the periodic ticks. Progress messages
      // already queued on the handler can still be delivered first.
      stopScheduler();
      Message msg = handler.obtainMessage();
      msg.what = 1;
      msg.arg1 = 0;
      msg.arg2 = 0;
      msg.obj = type;
      msg.sendToTarget();
    }
  }
  
  public static synchronized BrowserFinder getInstance()
  {
    if (instance == null) {
      instance = new BrowserFinder();
    }
    return instance;
  }
  
  private Runnable createCurrentTask(final SeekType type)
  {
    return new Runnable()
    {
      public void run()
      {
        boolean finish = false;
        // A tick posts progress only when the cache count is nonzero. Clearing the count means
        // each report covers only what arrived since the previous nonzero tick.
        int count = ScanCache.getInstance().getFlags();
        if (count != 0)
        {
          ScanCache.getInstance().clearFlags();
          finish = true;
        }
        if (finish) {
          sendProgress(type, count);
        }
      }
    };
  }
  
  private void collectSystemDirs(Set<File> dirs)
  {

    addExistingDir(OfficeApplication.getInstanceFromBase().getStorage().getMyDocumentsPath(), dirs);

    addExistingDir(OfficeApplication.getInstanceFromBase().getStorage().getSdcardPath() + "Download", dirs);

  }
  
  private Runnable createAllTask(final SeekType type)
  {
    return new Runnable()
    {
      public void run()
      {
        sendProgress(type, Integer.MAX_VALUE);
      }
    };
  }
  
  private void incrementPending()
  {
    pendingTasks.incrementAndGet();
  }
  
  private void releaseCacheIfIdle()
  {
    // Both conditions must hold: a running scan or a listener still waiting keeps the cache
    // intact.
    if ((pendingTasks.get() == 0) && (snapshotListeners().size() == 0)) {
      ScanCache.getInstance().reset();
    }
  }
  
  private void onTaskDone()
  {
    releaseCacheIfIdle();
  }
  
  private void stopScheduler()
  {
    if (scheduler != null)
    {
      scheduler.shutdownNow();
      scheduler = null;
    }
  }
  
  private class SearchKey
  {
    boolean downloadOnly;
    boolean fullScan;
    String path;
    
    public SearchKey(String path, boolean downloadOnly, boolean fullScan)
    {
      this.path = path;
      this.downloadOnly = downloadOnly;
      this.fullScan = fullScan;
    }
    
    public boolean matches(String p, boolean d, boolean f)
    {
      if ((downloadOnly != d) || (fullScan != f)) {
        return false;
      }
      // Compares paths with null safety: two nulls match, and one null does not. For example, key
      // ("/a", false, false) matches ("/a", false, false) but not (null, false, false).
      return (path == null) && (p == null) ? true : (p != null) && (path != null) ? path.equals(p) : false;
    }
  }
  
  public void sendProgress(SeekType type, int count)
  {
    Message msg = handler.obtainMessage();
    msg.what = 0;
    msg.arg1 = count;
    msg.obj = type;
    msg.sendToTarget();
  }
  
  public void search(final String path, final boolean downloadOnly, final boolean fullScan, IFinder.Listener listener)
  {
    // Only the non-download full scan goes to searchAllDocs. For example, downloadOnly true with
    // fullScan true still runs a path scan here.
    if ((!downloadOnly) && (fullScan))
    {
      searchAllDocs(listener);
    }
    else
    {
      addListener(listener);
      // A request with the same parameters as the running scan just joins it. It receives a code-2
      // message, and no new thread starts.
      if ((currentSearch != null) && (currentSearch.matches(path, downloadOnly, fullScan)))
      {
        sendCompleteMessage(SeekType.SeekCurrent);
      }
      else
      {
        lastStartTime = System.currentTimeMillis();
        Set<File> dirs = new HashSet();
        collectDefaultDirs(dirs);
        currentSearch = new SearchKey(path, downloadOnly, fullScan);
        incrementPending();
        new Thread("BrowserFinderThread")
        {
          public void run()
          {
            LogUtil.logWarn("findThread", "findCurrent Begin");
            if (!downloadOnly) {
              // Download-only scans get no progress polling, only the finish message. When polling
              // does start, downloadOnly is false here, so the current-path task is chosen.
              startScheduledTask(SeekType.SeekCurrent, downloadOnly);
            }
            // This call blocks the thread until the scan returns, so the finish steps below run
            // after it.
            cache.scan(path, downloadOnly, fullScan);
            LogUtil.logWarn("findThread", "findCurrent done");
            sendFinishMessage(false, SeekType.SeekCurrent);
            // The key is cleared only after the finish message is posted. Until then, matching
            // requests join instead of starting a second scan.
            currentSearch = null;
            pendingTasks.decrementAndGet();
            releaseCacheIfIdle();
          }
        }.start();
      }
    }
  }
  
  @Override
  public void removeListener(IFinder.Listener listener)
  {
    super.removeListener(listener);
    // Removing the last listener may leave the cache idle, so the idle check runs here too.
    onTaskDone();
  }
  
  public void searchAllDocs(IFinder.Listener listener)
  {
    addListener(listener);
    // While a refresh runs, a new caller only joins and gets a code-2 message.
    if (allDocRunning)
    {
      sendCompleteMessage(SeekType.OnFresh);
    }
    else
    {
      lastStartTime = System.currentTimeMillis();
      Set<File> dirs = new HashSet();
      collectDefaultDirs(dirs);
      allDocRunning = true;
      incrementPending();
      new Thread("AllDocFinderThread")
      {
        public void run()
        {
          LogUtil.logWarn("findThread", "findThreadBegin");
          startScheduledTask(SeekType.OnFresh, false);
          // This call blocks until the whole cache is refreshed.
          cache.refresh();
          LogUtil.logWarn("findThread", "dispatcher done");
          sendFinishMessage(false, SeekType.OnFresh);
          allDocRunning = false;
          pendingTasks.decrementAndGet();
          releaseCacheIfIdle();
        }
      }.start();
    }
  }
}
