/*
 * Appends timestamped lines to a daily text file on a background HandlerThread. The static enabled
 * switch must be true before the singleton is first built; the constructor also clears it when
 * BaseApplication.logDir is empty, and start() only starts the thread while enabled. log() formats
 * the line on the caller's thread and posts it as message 1 to a handler on this thread's looper,
 * where dispatchMessage writes it to the file.
 */
package cn.norvavio.work.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeLogThread extends HandlerThread {
  /**
   * Shared by all instances; the constructor can switch it off, and log() and start() both check
   * it.
   */
  public static boolean enabled = false;
  private File logFile;
  private Handler handler;
  private SimpleDateFormat timeFormat = null;

  @Override
  protected void onLooperPrepared() {
    super.onLooperPrepared();
  }

  public synchronized void start() {
    if (enabled)
      super.start();
  }

  /**
   * The instance is built on the first getInstance() call, once, by class-initialization rules.
   */
  private static final class InstanceHolder {
    public static final TimeLogThread INSTANCE = new TimeLogThread(TimeLogThread.class
        .getName());
  }

  public TimeLogThread(String threadName) {
    super(threadName);

    String dir = BaseApplication.logDir;
    boolean logEnable = !TextUtils.isEmpty(dir);
    // The compound assignment can only clear the flag: with enabled true and an empty logDir it
    // becomes false for every later instance.
    enabled &= logEnable;
    if (enabled) {
      timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
      // logDir is joined directly to the name, so it must end with a separator. The date in the
      // name is fixed at construction, so a long-running process keeps the same file.
      String path = dir
          + String.format("kmo_running_time_log_%s.txt", sdf.format(new Date()));
      logFile = new File(path);
      if (!logFile.exists()) {
        File dirFile = logFile.getParentFile();
        if (!dirFile.exists())
          dirFile.mkdirs();
        try {
          logFile.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public static TimeLogThread getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void dispatchMessage(Message msg) {
    switch (msg.what) {
      case 1:
        writeLog((String) msg.obj);
        break;
    }
  }

  private Handler getHandler() {
    if (handler == null) {
      // getLooper() returns null until the thread has started, so start() must run before the
      // first log().
      handler = new Handler(getLooper()) {
        @Override
        public void handleMessage(Message msg) {
          TimeLogThread.this.dispatchMessage(msg);
        }
      };
    }
    return handler;
  }

  private void writeLog(String msg) {
    FileWriter writer = null;
    PrintWriter print = null;
    try {
      // Opens in append mode and closes after each entry, so every message is on disk once
      // written.
      writer = new FileWriter(logFile, true);
      print = new PrintWriter(writer);
      // Writes a blank line before each entry as a separator.
      print.println();
      print.println(msg);
      print.flush();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (writer != null)
          writer.flush();
        if (print != null)
          print.close();
      } catch (IOException ee) {
        ee.printStackTrace();
      }
    }
  }

  /**
   * 写入一条带时间戳的日志
   * 
   * @param log
   */
  public void log(String log) {
    if (enabled) {
      Date date = new Date();
      String msg = timeFormat.format(date) + " " + log;
      Message message = getHandler().obtainMessage(1);
      message.obj = msg;
      message.sendToTarget();
    }
  }

}
