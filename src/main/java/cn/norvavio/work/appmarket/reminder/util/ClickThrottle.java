/*
 * Reports a click as rapid if it comes within 1000 ms of the last accepted click; only clicks that
 * are not rapid update the stored time.
 */
package cn.norvavio.work.appmarket.reminder.util;

public class ClickThrottle {
  private static long lastClickTime = 0;

  public static boolean isRapidClick() {
    long now = System.currentTimeMillis();
    if (Math.abs(now - lastClickTime) < 1000) {
      return true;
    }
    lastClickTime = now;
    return false;
  }
}
