/*
 * A chat screen base that, when destroyed, cancels every RequestLoader2 request queued under its
 * tag, which defaults to this activity's hash code.
 */
package cn.norvavio.work.impub;

import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;

public abstract class BaseChatActivity extends SwipeBackBaseActivity {

    protected String getRequestTag(){
        return hashCode() + "";
    }

    @Override
    protected void onDestroy() {
        RequestLoader2.getInstance().cancelByTag(getRequestTag());
        super.onDestroy();
    }
}
