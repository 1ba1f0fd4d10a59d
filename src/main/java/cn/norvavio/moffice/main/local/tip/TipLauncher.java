/*
 * showTip builds a new OperationController on each call, attaches the listener and executes it
 * with the tip and toast flag; canShowTip and isTipDismissed return false for any input.
 */
package cn.norvavio.moffice.main.local.tip;

import android.content.Context;

import cn.norvavio.moffice.main.common.operation.OperationController;

public class TipLauncher  {

    /**
     * 处理小红点/新功能提醒
     */
    public static void showTip(Context context, String tip, boolean isToast,
                               OperationController.OperationListener listener) {
        OperationController controller = new OperationController(context);
        controller.setListener(listener);
        controller.execute(tip, isToast);
    }

    public static boolean canShowTip(Context context, String tip) {
        return false;
    }

    public static boolean isTipDismissed(Context context, String tip, boolean isToast) {
        return false;
    }

}
