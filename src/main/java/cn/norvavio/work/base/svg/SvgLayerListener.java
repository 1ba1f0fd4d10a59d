/*
 * Glide request listener for SVG images that switches the target ImageView's layer type. Software
 * layering is set when a picture is ready, and cleared when loading fails. Both methods return
 * false, so Glide still shows the resource or the error drawable itself.
 */
package cn.norvavio.work.base.svg;

import android.annotation.TargetApi;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SvgLayerListener<T>  implements RequestListener {

    @Override
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        ImageView view = (ImageView) ((ViewTarget) target).getView();
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFirstResource, boolean isFromMemoryCache) {
        return applyLayerType((PictureDrawable) resource, (T)model, target, isFirstResource, isFromMemoryCache);
    }

    /**
     * A software layer makes the view draw the PictureDrawable's picture in software rather than
     * through hardware acceleration.
     */
    public boolean applyLayerType(PictureDrawable resource, T model, Target<PictureDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
        ImageView view = (ImageView) ((ViewTarget) target).getView();
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return false;
    }

}
