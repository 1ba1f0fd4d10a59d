/*
 * Shared base for finders: it keeps a listener list, a scan service from
 * DefaultFileScanner.init(), and a handler bound to the main looper. Subclasses post messages with
 * code 0, 1 or 2 through that handler, and it turns them into listener callbacks. The handler
 * copies the listener list first, so callbacks run without holding the list lock.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.seek;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.norvavio.moffice.main.local.filebrowser.operator.scan.DefaultFileScanner;
import cn.norvavio.moffice.main.local.filebrowser.operator.scan.ScanCache;
import cn.norvavio.moffice.main.local.filebrowser.operator.scan.ScanService;

import java.util.ArrayList;

public abstract class AbstractFinder implements IFinder
{
  protected final String downloadDirName = "Download";
  protected static final String TAG = null;
  protected final int MODE_CURRENT = 0;
  protected final int MODE_FRESH = 1;
  protected final int MODE_ALL = 2;
  protected ScanService cache = null;
  protected ArrayList<IFinder.Listener> listeners = new ArrayList();
  protected long lastStartTime = 0L;
  protected FinderHandler handler;
  
  /**
   * Clones the list under the same lock that add and remove use, so callers can iterate a stable
   * copy while listeners change.
   */
  protected ArrayList<IFinder.Listener> snapshotListeners()
  {
    synchronized (listeners)
    {
      return (ArrayList)listeners.clone();
    }
  }
  
  public AbstractFinder()
  {
    handler = new FinderHandler(this);
    cache = DefaultFileScanner.init();
  }
  
  public void addListener(IFinder.Listener listener)
  {
    synchronized (listeners)
    {
      // A listener that is already registered is not added twice.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }
  
  public void removeListener(IFinder.Listener listener)
  {
    synchronized (listeners)
    {
      if (listeners.contains(listener))
      {
        listeners.remove(listener);
        // onStop runs only for a listener that was registered, and it runs while the list lock is
        // held.
        listener.onStop();
      }
    }
  }
  
  // Delivers seek progress and completion to the listeners on the main thread
  class FinderHandler
      extends Handler
  {
    private AbstractFinder finder;
    
    public FinderHandler(AbstractFinder finder)
    {
      // Binding to the main looper means every listener callback runs on the main thread,
      // whichever thread posted the message.
      super(Looper.getMainLooper());
      this.finder = finder;
    }
    
    public void handleMessage(Message msg)
    {
      ArrayList<IFinder.Listener> listenercopy = finder.snapshotListeners();
      int i = 0;
      switch (msg.what)
      {
        case 0: {
          for (i = 0; i < listenercopy.size(); i++) {
            // Code 0 passes arg1 through as the progress count.
            listenercopy.get(i).onSeekProgress((SeekType)msg.obj, msg.arg1);
          }
          break;
        }
        case 1: {
          // Code 1 reads the scan cache's count and clears it before reporting. After all
          // listeners are told, it asks the cache for a rescan.
          int count = ScanCache.getInstance().getFlags();
          ScanCache.getInstance().clearFlags();
          for (i = 0; i < listenercopy.size(); i++) {
            listenercopy.get(i).onSeekFinish((SeekType)msg.obj, count);
          }
          ScanCache.getInstance().requestRescan();
          break;
        }
        // Code 2 reports Integer.MAX_VALUE as progress, the same value the full-scan polling task
        // sends.
        case 2: {
          for (i = 0; i < listenercopy.size(); i++) {
            listenercopy.get(i).onSeekProgress((SeekType)msg.obj, Integer.MAX_VALUE);
          }
        }
      }
    }
  }
}
