package cn.norvavio.moffice.other.util;

import cn.norvavio.moffice.other.UILanguage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DateUtil {
    private static final DateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
    private static final HashMap<String, DateFormat> formatCache = new HashMap<>();

    static {
        formatCache.put("yyyy-MM-dd   HH:mm", defaultFormat);
        registerFormat("yyyyMMdd");
        registerFormat("yyyy-MM-dd");
        registerFormat("yyyy.MM.dd");
        registerFormat("MM/dd/yyyy   HH:mm");
        registerFormat("dd/MM/yyyy   HH:mm");
        registerFormat("yyyy-MM-dd HH:mm");
        registerFormat("dd/MM");
        registerFormat("MM/dd");
        registerFormat("MM-dd");
        registerFormat("dd/MM/yyyy");
        registerFormat("MM/dd/yyyy");
    }

    public static String formatDefault(Date date) {
        return formatWithPattern(date, "yyyy-MM-dd   HH:mm");
    }

    public static String formatForLanguage(Date targetTime, UILanguage language) {
        if (language == UILanguage.UILanguage_english) {
            if (Locale.getDefault().equals(Locale.UK)) {
                return formatWithPattern(targetTime, "dd/MM/yyyy   HH:mm");
            }
            return formatWithPattern(targetTime, "MM/dd/yyyy   HH:mm");
        } else if (language == UILanguage.UILanguage_russian) {
            return formatWithPattern(targetTime, "dd/MM/yyyy   HH:mm");
        } else {
            return formatWithPattern(targetTime, "yyyy-MM-dd   HH:mm");
        }
    }

    public static String formatShortForLanguage(Date targetTime, UILanguage language, boolean includeYear) {
        String pattern;
        if (includeYear) {
            if (language == UILanguage.UILanguage_english) {
                if (Locale.getDefault().equals(Locale.UK)) {
                    pattern = "dd/MM/yyyy";
                } else {
                    pattern = "MM/dd/yyyy";
                }
            } else if (language == UILanguage.UILanguage_russian) {
                pattern = "dd/MM/yyyy";
            } else {
                pattern = "yyyy-MM-dd";
            }
        } else if (language == UILanguage.UILanguage_english) {
            if (Locale.getDefault().equals(Locale.UK)) {
                pattern = "dd/MM";
            } else {
                pattern = "MM/dd";
            }
        } else if (language == UILanguage.UILanguage_russian) {
            pattern = "dd/MM";
        } else {
            pattern = "MM-dd";
        }
        return formatWithPattern(targetTime, pattern);
    }

    public static String formatWithPattern(Date date, String pattern) {
        DateFormat dateFormat = formatCache.get(pattern);
        if (dateFormat == null) {
            dateFormat = defaultFormat;
        }
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    public static Date parseWithPattern(String dateString, String pattern) {
        Date date;
        try {
            DateFormat dateFormat = formatCache.get(pattern);
            if (dateFormat == null) {
                dateFormat = defaultFormat;
            }
            synchronized (dateFormat) {
                date = dateFormat.parse(dateString);
            }
            return date;
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isTomorrow(Date date) {
        return isSameDay(date, new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000));
    }

    private static boolean isSameDay(Date a, Date b) {
        return formatWithPattern(a, "yyyyMMdd").equals(formatWithPattern(b, "yyyyMMdd"));
    }

    private static void registerFormat(String pattern) {
        formatCache.put(pattern, new SimpleDateFormat(pattern));
    }
}
