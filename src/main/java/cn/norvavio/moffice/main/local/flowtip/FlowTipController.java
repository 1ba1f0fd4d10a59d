/*
 * Decides through a Handler whether to show or dismiss a FlowTipView, based on VersionManager and
 * SettingsHolder flags. On the first run, when the flow tip is marked shown and the FlowTip
 * setting is on, start sends message 3. Otherwise scheduleTip posts MASK_SETTING_ON, unless the
 * build is for Japan or tips are disabled. cancelTips drops pending messages with what 1,
 * MASK_SETTING_ON and 3.
 */
package cn.norvavio.moffice.main.local.flowtip;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.persist.SettingsHolder;

/**
 * It is actually a wrapper for the flow-tip view.
 */
public class FlowTipController {

    private Context context;
    private FlowTipView tipView;
    private boolean firstRun = true;
    private boolean tipShown = false;
    private static final int MASK_SETTING_ON = 2;

    public FlowTipController(Context c) {
        context = c;
                tipView = new FlowTipView(context, new Runnable() {
                    public void run() {
                        onTipDismissed();
                    }
                });

    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * controller; only MASK_SETTING_ON has a case.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MASK_SETTING_ON:
                if (VersionManager.isNoNetwork()) {
                    showFlowTip();
                    break;
                }
                if (VersionManager.getInstance().isLawInfoShown()) {
                    tipView.show();
                } else {
                    // dismiss runs the dismiss callback, which reaches onTipResult(false).
                    tipView.dismiss();
                    SettingsHolder.getSettings().setTipShowing(false);
                }
                break;
            }
        }
    };

    private void scheduleTip() {
        boolean isJapan = VersionManager.isJapan();
        if (isJapan) {
            return;
        }

        if (!SettingsHolder.getSettings().isTipEnabled()) {
            return;
        }
        handler.sendEmptyMessage(MASK_SETTING_ON);

    }

    private void showFlowTip() {
        boolean valuable = SettingsHolder.getSettings().isOn("FlowTip");
        // tipShown limits show to once per controller, yet the showing flag is set to true on
        // every call.
        if (valuable && !tipShown) {
            tipShown = true;
            tipView.show();
        }
        SettingsHolder.getSettings().setTipShowing(true);
    }

    public void start() {
        if (firstRun && VersionManager.getInstance().isFlowTipShown()
                && SettingsHolder.getSettings().isOn("FlowTip")) {
            // Cleared only here, so later start calls take the scheduleTip branch.
            firstRun = false;
            handler.sendEmptyMessage(3);
        } else {
            scheduleTip();
        }
    }

    public void onTipResult(boolean refill) {
    }

    public void cancelTips() {
        handler.removeMessages(1);
        handler.removeMessages(MASK_SETTING_ON);
        handler.removeMessages(3);
    }

    public void onTipDismissed() {
        onTipResult(false);
    }

}
