/*
 * Downloads one image with okhttp3 and reports a downsampled bitmap, or a failure, to a callback.
 * create builds the task, setCallback must come before fetch for any result to be delivered, and
 * fetch runs synchronously on the calling thread.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.norvavio.work.base.util.HttpClients;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class ImageFetchTask {
    private ImageKey resource;
    private FetchCallback callback;

    /**
     * Both hooks do nothing by default, so a subclass overrides only the outcome it needs.
     */
    abstract static class FetchCallback{
        void onFetched(Bitmap bitmap, ImageKey resource){

        }

        void onFailed(ImageKey resource){

        }
    }

    private ImageFetchTask(ImageKey resource){
        this.resource = resource;
    }

    private Bitmap decodeSampled(byte[] bytes){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        int dstWidth = 90;
        int dstHeight = 90;

        // Halves while both halved sides still exceed 90. Example: 400x300 goes to 200x150, then
        // stops because 75 is not above 90, so inSampleSize is 2.
        while ((width / 2 > dstWidth) && (height / 2 > dstHeight)){
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        return  BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static ImageFetchTask create(ImageKey resource){
        return new ImageFetchTask(resource);
    }

    public void fetch() throws Exception{
        Bitmap bitmap = null;

        // A null or empty key throws instead of calling onFailed.
        if (resource == null || resource.isEmpty()){
            throw new Exception("resources can not be null!");
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(resource.getUri().toString());

        if (resource.getName() != null){
            // The key's name, when present, is sent as the Cookie header.
            requestBuilder.addHeader("Cookie", resource.getName());
        }

        Request request = requestBuilder.build();
        Response response = null;
        try {
            response = HttpClients.execute(request);

            // A non-success status, an IOException or an undecodable body all leave bitmap null
            // and end in onFailed.
            if (response.isSuccessful()) {
                byte[] bytes = response.body().bytes();
                bitmap = decodeSampled(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null){
            if (callback != null){
                callback.onFetched(bitmap, resource);
            }
        }else{
            if (callback != null){
                callback.onFailed(resource);
            }
        }
    }

    public void setCallback(FetchCallback callback) {
        this.callback = callback;
    }
}
