/*
 * Holds one reminder as exchanged with the server (fields keyed for Gson) and works out when a
 * recurring one fires next. remindTime is the next firing moment and settingTime is the anchor
 * that recurrences are counted from; -1 means unset for both. refreshRemindTime moves remindTime
 * forward only once it has passed. Monthly items go through advanceByMonths, and every other
 * recurring type goes through computeNextTime. completeOrAdvance and setStateAt handle completion
 * and completeTime.
 */
package cn.norvavio.work.appmarket.reminder.data;

import cn.norvavio.work.appmarket.reminder.ReminderUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class ReminderDataItem {
    @SerializedName("userId")
    @Expose
    public String userId = "";
    @SerializedName("id")
    @Expose
    public String reminderId = "";
    @SerializedName("content")
    @Expose
    public String content = "";

    @SerializedName("remindTime")
    @Expose
    private long remindTime = -1;
    @SerializedName("settingTime")
    @Expose
    private long settingTime = -1;

    @SerializedName("completeTime")
    @Expose
    public long completeTime = -1;

    //一次0
    //每天1
    //工作日2
    //每周3
    //每月4
    //每年5
    @SerializedName("type")
    @Expose
    public int type = 0;

    @SerializedName("appType")
    @Expose
    public int appType = 0;

    // 0 未完成
    // 1 已完成
    @SerializedName("state")
    @Expose
    private int state = 0;
    //普通的操作
    public OP_STATE opState = OP_STATE.normal;

    public enum OP_STATE {
        normal,
        failed_add,
        failed_delete,
        failed_update
    }

    public long getRemindTime() {
        return remindTime;
    }


    /**
     * State 1 stamps completeTime from calendar, state 0 resets it to -1, and any other value
     * leaves it unchanged; calendar is read only for state 1, so callers may pass null when
     * reopening.
     */
    public void setStateAt(int state, Calendar calendar) {
        this.state = state;
        if (state == 1) {
            completeTime = calendar.getTimeInMillis();
        } else if (state == 0) {
            completeTime = -1;
        }
    }


    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    /**
     * Snooze: fires 15 minutes (900000 ms) after cal, so 10:07:00 gives 10:22:00.
     */
    public void setRemindTimeDelayed(Calendar cal) {
        remindTime = cal.getTimeInMillis() + (1000 * 60 * 15);
    }

    public long getSettingTime() {
        return settingTime;
    }

    public void setSettingTime(long settingTime) {
        this.settingTime = settingTime;
    }

    /**
     * A one-time item (type 0) is completed at calendar; a recurring one stays open and moves on
     * only if its remind time has already passed.
     */
    public void completeOrAdvance(Calendar calendar) {
        if (type == 0) {
            setStateAt(1, calendar);
        } else {
            refreshRemindTime();
        }
    }

    public int getState() {
        return state;
    }

    public void refreshRemindTime() {
        if (type == 0) {
            return;
        }

        if (remindTime <= System.currentTimeMillis() && remindTime != -1) {
            if (type == 4) {
                remindTime = advanceByMonths(settingTime, (System.currentTimeMillis() + 1000));
            } else {
                remindTime = computeNextTime(settingTime);
            }
        }
    }

    /**
     * Adds 1, 2, 3... months to the original settingTime until the result reaches remindTime. Each
     * step counts from the anchor, so month-end clamping does not accumulate: a Jan 31 anchor
     * gives Feb 28 (or 29), then Mar 31. A settingTime already at or after remindTime is returned
     * unchanged.
     */
    public static long advanceByMonths(long settingTime, long remindTime) {
        if (settingTime < remindTime) {
            int count = 1;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(settingTime);
            while (calendar.getTimeInMillis() < remindTime) {
                calendar.setTimeInMillis(settingTime);
                calendar.add(Calendar.MONTH, count);
                ReminderUtils.formatTime(calendar.getTimeInMillis());
                count++;
            }

            settingTime = calendar.getTimeInMillis();

        }

        ReminderUtils.formatTime(settingTime);
        return settingTime;
    }

    /**
     * Adds one period to settingTime and recurses until the result lies after now: 24 h for type
     * 1, 7 days for type 3, and one calendar month or year for types 4 and 5.
     */
    private long computeNextTime(long settingTime) {
        if (type == 1) {
            settingTime = settingTime + 1000 * 60 * 60 * 24;
        } else if (type == 2) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(settingTime);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            // Workdays: Friday jumps 3 days and Saturday 2 to reach Monday, and any other day
            // moves 1, so Thursday gives Friday and Sunday gives Monday.
            if (weekday == Calendar.FRIDAY) {
                settingTime = settingTime + 1000 * 60 * 60 * 24 * 3;
            } else if (weekday == Calendar.SATURDAY) {
                settingTime = settingTime + 1000 * 60 * 60 * 24 * 2;
            } else {
                settingTime = settingTime + 1000 * 60 * 60 * 24;
            }
        } else if (type == 3) {
            settingTime = settingTime + 1000 * 60 * 60 * 24 * 7;
        } else if (type == 4) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(settingTime);
            calendar.add(Calendar.MONTH, 1);
            settingTime = calendar.getTimeInMillis();
        } else if (type == 5) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(settingTime);
            calendar.add(Calendar.YEAR, 1);
            settingTime = calendar.getTimeInMillis();
        }

        //仍早于当前时间时, 继续推进一个周期
        if (settingTime <= System.currentTimeMillis()) {
            return computeNextTime(settingTime);
        } else {
            return settingTime;
        }
    }

    public void adjustRemindTime() {
        remindTime = skipWeekend(type, remindTime);
    }

    /**
     * For workday items (type 2), moves a Saturday or Sunday time to the following Monday by
     * adding 48 h or 24 h; other types and weekdays pass through unchanged.
     */
    public static long skipWeekend(int type, long remindTime) {
        if (type == 2) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(remindTime);
            int day = c.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SATURDAY) {
                remindTime = remindTime + 2 * (86400000L);
            } else if (day == Calendar.SUNDAY) {
                remindTime += 86400000L;
            }
        }
        return remindTime;
    }


    @Override
    public boolean equals(Object o) {
        // Items are equal when they carry the same non-null reminderId, so List.contains and
        // remove in ReminderManager match by id, and changing an id changes which items match.
        if (o instanceof ReminderDataItem) {
            ReminderDataItem item = (ReminderDataItem) o;
            if (reminderId != null && reminderId.equals(item.reminderId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("setting time:").append(ReminderUtils.formatTime(settingTime)).append("\n")
                .append("remind time:").append(ReminderUtils.formatTime(remindTime)).append("\n")
                .append("content:").append(content).append("\n").append("type:").append(getTypeText())
                .append("state:").append(getStateText())
                .append("data_app_type:").append(appType).toString();
    }

    private String getTypeText() {
        return type == 0 ? "once" : type == 1 ?
                "per day" : type == 2 ? "week day" : type == 3 ? "per week" :
                type == 4 ? "per month" : type == 5 ? "per year" : "";
    }

    private String getStateText() {
        return state == 1 ? "completed" : "uncompleted";
    }
}
