package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.TextInputProvider;

/**
 * Stand-in for the RongCloud IM kit's input bar: a switch between the main and the secondary input
 * provider, the main provider's view, and a "+" that opens the plugins (extend providers) panel.
 */
public class InputView extends LinearLayout {
    private final ImageView switchView;
    private final FrameLayout mainLayout;
    private final View plusView;
    private final LinearLayout extendLayout;
    private InputProvider.MainInputProvider mainProvider;
    private InputProvider.MainInputProvider secondaryProvider;
    private InputProvider.MainInputProvider activeProvider;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rc_wi_input, this, true);
        switchView = (ImageView) findViewById(R.id.rc_switcher);
        mainLayout = (FrameLayout) findViewById(R.id.rc_frame);
        plusView = findViewById(R.id.rc_plugins);
        extendLayout = (LinearLayout) findViewById(R.id.rc_ext);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondaryProvider != null) {
                    activate(activeProvider == mainProvider ? secondaryProvider : mainProvider);
                }
            }
        });
        plusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                extendLayout.setVisibility(extendLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    public void setInputProvider(InputProvider.MainInputProvider main, InputProvider.MainInputProvider secondary) {
        mainProvider = main;
        secondaryProvider = secondary;
        switchView.setVisibility(secondary == null ? GONE : VISIBLE);
        activate(main);
    }

    private void activate(InputProvider.MainInputProvider provider) {
        if (activeProvider != null) {
            activeProvider.onInactive(getContext());
        }
        activeProvider = provider;
        mainLayout.removeAllViews();
        if (provider != null) {
            provider.setInputView(this);
            View view = provider.onCreateView(LayoutInflater.from(getContext()), mainLayout, this);
            if (view != null) {
                mainLayout.addView(view);
            }
            InputProvider.MainInputProvider other = provider == mainProvider ? secondaryProvider : mainProvider;
            if (other != null) {
                switchView.setImageDrawable(other.obtainSwitchDrawable(getContext()));
            }
            provider.onActive(getContext());
            provider.onSwitch(getContext());
        }
    }

    /** The plugins of the panel, one button each. */
    public void setExtendProvider(List<InputProvider.ExtendProvider> providers) {
        extendLayout.removeAllViews();
        plusView.setVisibility(providers.isEmpty() ? GONE : VISIBLE);
        for (final InputProvider.ExtendProvider p : providers) {
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.rc_wi_plugin, extendLayout, false);
            item.setText(p.obtainPluginTitle(getContext()));
            item.setCompoundDrawablesWithIntrinsicBounds(null, p.obtainPluginDrawable(getContext()), null, null);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    extendLayout.setVisibility(GONE);
                    p.onPluginClick(v);
                }
            });
            extendLayout.addView(item);
        }
    }

    public InputProvider.MainInputProvider getMainProvider() {
        return mainProvider;
    }

    public ViewGroup getExtendLayout() {
        return extendLayout;
    }

    public boolean isMenuShow() {
        return activeProvider != null && activeProvider != mainProvider && activeProvider != secondaryProvider;
    }

    /** Shows a provider that is not the main or the secondary one (a service menu). */
    public void onProviderActive(Context context) {
        if (activeProvider != null) {
            activeProvider.onActive(context);
        }
    }

    /** Brings back the main input, with the keyboard when asked. */
    public void onProviderActive(Context context, boolean showKeyboard) {
        if (activeProvider != mainProvider) {
            activate(mainProvider);
        }
        if (showKeyboard && mainProvider instanceof TextInputProvider) {
            ((TextInputProvider) mainProvider).showKeyboard();
        }
    }

    public void changeToInputAnimation(View view) {
        activate(mainProvider);
    }

    public void changeToMenu(InputProvider.MainInputProvider menu) {
        activate(menu);
    }
}
