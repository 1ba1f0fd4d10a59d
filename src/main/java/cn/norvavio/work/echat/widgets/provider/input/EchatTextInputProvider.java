package cn.norvavio.work.echat.widgets.provider.input;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import io.rong.imkit.RongContext;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.utils.ReferenceTextUtil;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.message.BriefMessageInfo;
import io.rong.message.ReferenceMessage;

/**
 * The chat's text input. A quoted message (set by setReference) stands at the head of the text as
 * a marked span; the text typed after it is then sent as a reference message instead of a text.
 */
public class EchatTextInputProvider extends TextInputProvider {

    private String reHead;
    private String reParent;
    private int reCount;
    private BriefMessageInfo ctHead;
    private ArrayList<BriefMessageInfo> ctsNear;

    public EchatTextInputProvider(RongContext context) {
        super(context);
    }

    /**
     * Quotes a message: the quote replaces any earlier one at the head of the text, and the chain
     * (head, parent, count and the nearest quoted messages) goes with the next message sent.
     */
    public void setReference(String quote, String reHead, String reParent, int reCount,
                             BriefMessageInfo ctHead, ArrayList<BriefMessageInfo> ctsNear) {
        this.reHead = reHead;
        this.reParent = reParent;
        this.reCount = reCount;
        this.ctHead = ctHead;
        this.ctsNear = ctsNear;
        if (mEdit != null) {
            String text = typedText(mEdit.getText().toString());
            mEdit.setText(ReferenceTextUtil.obtainRefrenceText(quote) + text);
            mEdit.setSelection(mEdit.getText().length());
        }
    }

    /** The text after the quote span at its head, or the whole text without one. */
    private static String typedText(String text) {
        if (ReferenceTextUtil.isRefrenceTextSpannableBegin(text, 0)) {
            int end = ReferenceTextUtil.ensureRefrenceTextSpannableEnd(text, 0);
            if (end != -1) {
                return text.substring(end + 1);
            }
        }
        return text;
    }

    /** Sends what is typed, without the line break just typed (the enter key's send). */
    public void publish() {
        if (mEdit == null) {
            return;
        }
        String text = mEdit.getText().toString();
        if (text.endsWith("\n")) {
            mEdit.setText(text.substring(0, text.length() - 1));
        }
        onSendClick(mSend);
    }

    @Override
    protected void onSendClick(View v) {
        String text = mEdit.getText().toString();
        if (reHead == null || !ReferenceTextUtil.isRefrenceTextSpannableBegin(text, 0)) {
            reHead = null;
            super.onSendClick(v);
            return;
        }
        String content = typedText(text);
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        ReferenceMessage message = ReferenceMessage.obtain(content, reHead, reParent, reCount, ctHead, ctsNear);
        message.setMentionedInfo(RongMentionManager.getInstance().takeMentionedInfo(content));
        reHead = null;
        publish(message);
        mEdit.setText("");
    }

    public boolean editTextContainsContent(String content) {
        return mEdit != null && mEdit.getText().toString().contains(content);
    }
}
