package cn.norvavio.work.base.contacts.uris;

import android.os.Message;

/**
 * The message that tells the time log the contacts database was emptied. Its code is the
 * event's own; the log writes only its text messages (code 1).
 */
public class ContactsCleanEvent {

    public static final int WHAT = 2;

    public static Message create() {
        return Message.obtain(null, WHAT, "contacts cleaned");
    }
}
