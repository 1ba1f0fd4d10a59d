/*
 * Registers as the list-item provider for PortalMessage. Of its overrides, only getContentSummary
 * does any work: it returns the wrapped task's message body as plain text. showSummaryWithName is
 * false in the ProviderTag.
 */
package cn.norvavio.work.echat.portal;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.base.message.MessageTask;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = PortalMessage.class, showSummaryWithName = false)
public class PortalMessageProvider extends IContainerItemProvider.MessageProvider<PortalMessage> {

    @Override
    public void bindView(View view, int i, PortalMessage portalMessage, UIMessage uiMessage) {

    }

    @Override
    public Spannable getContentSummary(PortalMessage data) {
        return buildSummary(data);
    }

    /**
     * A null message or a null body gives an empty summary, and a body such as "Meeting at 3" is
     * returned unchanged as a SpannableString.
     */
    private Spannable buildSummary(PortalMessage portalMessage) {
        String notice = "";
        if (portalMessage != null) {
            // Assumes the message was built from a task, since getData is dereferenced at once.
            MessageTask data = portalMessage.getData();
            notice = data.message.getBody();
            if (notice == null) {
                notice = "";
            }
        }
        return new SpannableString(notice);
    }

    @Override
    public void onItemClick(View view, int i, PortalMessage portalMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, PortalMessage portalMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        return null;
    }

}
