package cn.norvavio.work.appmarket.reminder.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hour and minute wheels of the reminder date screen.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
