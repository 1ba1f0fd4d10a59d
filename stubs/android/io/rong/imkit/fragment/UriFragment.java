package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Stand-in for the RongCloud IM kit's base fragment: set up from a rong:// uri (given by setUri or
 * by its activity's data), with a main-thread handler whose messages go to handleMessage.
 */
public abstract class UriFragment extends Fragment implements Handler.Callback {
    public static final String RONG_URI = "RONG_URI";

    private Uri uri;
    private Handler handler;
    private boolean viewCreated;

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), this);
        }
        return handler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public Uri getUri() {
        return uri;
    }

    /** Sets the uri; the fragment is set up from it now if its view exists, else once it does. */
    public void setUri(Uri uri) {
        this.uri = uri;
        if (viewCreated) {
            initFragment(uri);
        }
    }

    protected abstract void initFragment(Uri uri);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (uri == null && getArguments() != null) {
            uri = getArguments().getParcelable(RONG_URI);
        }
        if (uri == null && getActivity() != null && getActivity().getIntent() != null) {
            uri = getActivity().getIntent().getData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        if (uri != null) {
            initFragment(uri);
        }
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    public boolean onBackPressed() {
        return false;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }
}
