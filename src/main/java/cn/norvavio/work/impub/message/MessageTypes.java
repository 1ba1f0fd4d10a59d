/*
 * Maps message type codes 0–3 to their label string resources, and tells whether a code is one of
 * those four.
 */
package cn.norvavio.work.impub.message;

import cn.norvavio.work.echat.R;

public class MessageTypes {

    public static int getMessageTypeRes(int type) {
        switch (type) {
            case 0:
                return R.string.echat_receipt_msg;

            case 1:
                return R.string.echat_reminder_msg;

            case 2:
                return R.string.echat_meeting_msg;

            case 3:
                return R.string.echat_vote;

            // Unknown codes fall back to the code 0 label; isValidMessageType tells them apart.
            default:
                return R.string.echat_receipt_msg;
        }
    }


    public static boolean isValidMessageType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;

            default:
                return false;
        }
    }

}
