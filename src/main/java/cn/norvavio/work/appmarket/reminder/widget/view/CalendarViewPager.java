/*
 * Adds no behavior to ViewPager and has only the Context constructor, so it is created in code.
 */
package cn.norvavio.work.appmarket.reminder.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class CalendarViewPager extends ViewPager {

    public CalendarViewPager(Context context) {
        super(context);
    }
}
