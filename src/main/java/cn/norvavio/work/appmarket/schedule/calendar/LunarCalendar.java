package cn.norvavio.work.appmarket.schedule.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * Festivals of a day: the fixed ones of the solar calendar first, then those of the Chinese lunar
 * calendar (month and day counted by the moon, as ICU's ChineseCalendar reckons them).
 */
public class LunarCalendar {

    private static final String[] SOLAR_FESTIVALS = {
            "0101New Year", "0214Valentine's", "0308Women's Day", "0501Labour Day",
            "0601Children's Day", "0701Party Day", "0801Army Day", "0910Teachers' Day",
            "1001National Day", "1225Christmas"};

    private static final String[] LUNAR_FESTIVALS = {
            "0101Spring Festival", "0115Lantern", "0505Dragon Boat", "0707Qixi",
            "0815Mid-Autumn", "0909Double Ninth", "1208Laba"};

    /**
     * @param month 1-12
     * @return the festival's name, or null when the day has none
     */
    public String getFestival(int year, int month, int day) {
        String name = find(SOLAR_FESTIVALS, month, day);
        if (name != null) {
            return name;
        }
        Calendar solar = Calendar.getInstance();
        solar.clear();
        solar.set(year, month - 1, day);
        ChineseCalendar lunar = new ChineseCalendar(solar.getTime());
        if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
            return null;
        }
        int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunarMonth == 12 && lunarDay == lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)) {
            return "New Year's Eve";
        }
        return find(LUNAR_FESTIVALS, lunarMonth, lunarDay);
    }

    private static String find(String[] table, int month, int day) {
        String key = String.format("%02d%02d", month, day);
        for (String entry : table) {
            if (entry.startsWith(key)) {
                return entry.substring(4);
            }
        }
        return null;
    }
}
