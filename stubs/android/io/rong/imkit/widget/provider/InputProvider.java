package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.MessageInputFragment;
import io.rong.imkit.widget.InputView;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongCloud IM kit's input providers: the main one fills the input bar (text,
 * voice, a service menu), the extend ones are the "+" panel's plugins. The conversation input
 * fragment binds them to the open conversation and hands them its activity results.
 */
public abstract class InputProvider {
    private final RongContext context;
    private Conversation currentConversation;
    private Fragment currentFragment;
    private InputView inputView;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    public Conversation getCurrentConversation() {
        return currentConversation;
    }

    public void setCurrentConversation(Conversation conversation) {
        currentConversation = conversation;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    public InputView getInputView() {
        return inputView;
    }

    public void setInputView(InputView view) {
        inputView = view;
    }

    /** Sends a content to the open conversation. */
    public void publish(MessageContent content) {
        publish(content, null);
    }

    public void publish(MessageContent content, IRongCallback.ISendMessageCallback callback) {
        if (currentConversation == null || content == null) {
            return;
        }
        RongIM.getInstance().sendMessage(Message.obtain(currentConversation.getTargetId(), currentConversation.getConversationType(), content),
                null, null, callback);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (currentFragment instanceof MessageInputFragment) {
            ((MessageInputFragment) currentFragment).startActivityFromProvider(this, intent, requestCode);
        } else if (currentFragment != null) {
            currentFragment.startActivityForResult(intent, requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDetached() {
    }

    public abstract static class MainInputProvider extends InputProvider {
        public MainInputProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainSwitchDrawable(Context context);

        public abstract View onCreateView(LayoutInflater inflater, ViewGroup parent, InputView inputView);

        public abstract void onActive(Context context);

        public abstract void onInactive(Context context);

        public abstract void onSwitch(Context context);
    }

    public abstract static class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);
    }

}
