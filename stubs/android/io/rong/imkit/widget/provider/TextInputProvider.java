package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.widget.InputView;
import io.rong.message.TextMessage;

/**
 * Stand-in for the RongCloud IM kit's text input: an edit field and a send button; send publishes
 * the typed text (nothing when it is blank) and keeps the rest as the conversation's draft.
 */
public class TextInputProvider extends InputProvider.MainInputProvider implements TextWatcher {

    /** Told of each character typed: the text it went into and the character. */
    public interface CertainCharListener {
        void onCertainCharInput(String inputChar, String before);
    }

    protected EditText mEdit;
    protected View mSend;
    private CertainCharListener certainCharListener;

    public TextInputProvider(RongContext context) {
        super(context);
    }

    public void setCertainCharListener(CertainCharListener listener) {
        certainCharListener = listener;
    }

    public EditText getEditText() {
        return mEdit;
    }

    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_keyboard);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, InputView inputView) {
        setInputView(inputView);
        View view = inflater.inflate(R.layout.rc_wi_txt_provider, parent, false);
        mEdit = (EditText) view.findViewById(R.id.rc_edit_text);
        mSend = view.findViewById(R.id.rc_send);
        mEdit.addTextChangedListener(this);
        if (getCurrentConversation() != null) {
            String draft = RongIM.getInstance().getRongIMClient().getTextMessageDraft(
                    getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId());
            if (draft != null) {
                mEdit.setText(draft);
            }
        }
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick(v);
            }
        });
        return view;
    }

    /** Sends the typed text; a blank text is not sent. */
    protected void onSendClick(View v) {
        String text = mEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        TextMessage content = TextMessage.obtain(text);
        content.setMentionedInfo(RongMentionManager.getInstance().takeMentionedInfo(text));
        publish(content);
        mEdit.setText("");
    }

    public void showKeyboard() {
        if (mEdit != null) {
            mEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) mEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEdit, 0);
        }
    }

    @Override
    public void onActive(Context context) {
    }

    @Override
    public void onInactive(Context context) {
        if (mEdit != null && getCurrentConversation() != null) {
            String text = mEdit.getText().toString();
            RongIM.getInstance().saveTextMessageDraft(getCurrentConversation().getConversationType(),
                    getCurrentConversation().getTargetId(), TextUtils.isEmpty(text) ? null : text);
        }
    }

    @Override
    public void onSwitch(Context context) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (count == 1 && s.charAt(start) == '@' && getCurrentConversation() != null && !getContext().isUserPortraitLongClick()) {
            RongMentionManager.getInstance().onMentionedInput(getCurrentConversation().getConversationType(),
                    getCurrentConversation().getTargetId());
        }
        getContext().setIsUserPortraitLongClick(false);
        if (certainCharListener != null && count == 1) {
            certainCharListener.onCertainCharInput(s.toString(), String.valueOf(s.charAt(start)));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
