/*
 * Moves a millisecond timestamp earlier by a reminder advance code: codes 2, 3 and 4 subtract
 * five, ten and fifteen minutes, and any other code returns it unchanged.
 */
package cn.norvavio.work.appmarket.signin;

public class RemindTimeUtils {

    public static long applyRemindAdvance(long time, int advance) {
        switch (advance) {
            case 0:
            case 1:
                break;

            case 2:
                time -= 300000;
                break;

            case 3:
                time -= 600000;
                break;

            case 4:
                time -= 900000;
                break;
        }
        return time;
    }
}
