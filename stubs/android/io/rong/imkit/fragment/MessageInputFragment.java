package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.widget.InputView;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

/**
 * Stand-in for the RongCloud IM kit's input fragment: binds the registered input providers to the
 * conversation of its uri, and hands an activity's result to the provider that started it.
 */
public class MessageInputFragment extends UriFragment {
    private InputView inputView;
    private Conversation conversation;
    private InputProvider requester;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_messageinput, container, false);
        inputView = (InputView) view.findViewById(R.id.rc_input);
        return view;
    }

    @Override
    protected void initFragment(Uri uri) {
        conversation = Conversation.obtain(Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US)),
                uri.getQueryParameter("targetId"), uri.getQueryParameter("title"));
        RongContext context = RongContext.getInstance();
        List<InputProvider.ExtendProvider> plugins = context.getRegisteredExtendProviderList(conversation.getConversationType());
        for (InputProvider p : plugins) {
            bind(p);
        }
        bind(context.getPrimaryInputProvider());
        bind(context.getSecondaryInputProvider());
        bind(context.getMenuInputProvider());
        inputView.setExtendProvider(plugins);
        inputView.setInputProvider(context.getPrimaryInputProvider(), context.getSecondaryInputProvider());
    }

    private void bind(InputProvider provider) {
        if (provider != null) {
            provider.setCurrentConversation(conversation);
            provider.setCurrentFragment(this);
        }
    }

    public InputView getInputView() {
        return inputView;
    }

    /** Starts an activity for a provider; its result goes back to that provider alone. */
    public void startActivityFromProvider(InputProvider provider, Intent intent, int requestCode) {
        requester = provider;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputProvider provider = requester;
        requester = null;
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        if (RongContext.getInstance().getPrimaryInputProvider() != null) {
            RongContext.getInstance().getPrimaryInputProvider().onInactive(getActivity());
        }
        super.onPause();
    }
}
