/*
 * Converts a decoded SVG into a PictureDrawable for Glide. It records the document into a Picture
 * and wraps the result as a resource with no special release step.
 */
package cn.norvavio.work.base.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable>{

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> svgi) {
        // The picture is drawn at the size the SVG document declares, not at the view's size.
        Picture picture = svgi.get().renderToPicture();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new SimpleResource<>(drawable);
    }

    @Override
    public String getId() {
        return "";
    }
}
