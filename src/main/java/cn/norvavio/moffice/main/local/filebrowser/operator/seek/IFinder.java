/*
 * Contract for finders: it defines two seek kinds and listener callbacks for stop, start, progress
 * with a count, and finish with a count.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.seek;

public interface IFinder
{
  public static enum SeekType
  {
    SeekCurrent, OnFresh;
  }
  
  public static interface Listener
  {
    public abstract void onStop();
    
    public abstract void onSeekStart(IFinder.SeekType paramSeekType);
    
    public abstract void onSeekProgress(IFinder.SeekType paramSeekType, int paramInt);
    
    public abstract void onSeekFinish(IFinder.SeekType paramSeekType, int count);
  }
}
