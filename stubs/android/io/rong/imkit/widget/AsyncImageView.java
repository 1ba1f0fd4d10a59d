package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the RongCloud IM kit's image view that loads an uri (local ones here; others keep the placeholder). */
public class AsyncImageView extends ImageView {
    private Uri resource;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Uri getResource() {
        return resource;
    }

    public void setResource(Uri uri) {
        resource = uri;
        if (uri != null && ("file".equals(uri.getScheme()) || "content".equals(uri.getScheme()))) {
            setImageURI(uri);
        }
    }
}
