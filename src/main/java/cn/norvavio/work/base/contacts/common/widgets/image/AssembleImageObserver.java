/*
 * Builds one avatar from several image sources and caches the result under the key it was bound
 * to. bindResource splits that key into single sources, asks ImageLoader for the ones it must load
 * and registers itself as an observer. update then calls refresh as each source arrives. refresh
 * merges only once every pending source is in the loader's cache; applyDrawables then caches the
 * merged bitmap and has the view reload, and the reload finds the image in the memory cache.
 * bindResource and update are synchronized, so a notification cannot see the lists half rebuilt.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.base.util.UserPhotoUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AssembleImageObserver implements Observer {

    /**
     * Sources fetched through ImageLoader; every one of them must be cached before a merge can
     * happen.
     */
    private ArrayList<ImageKey> pendingResources = new ArrayList<ImageKey>();
    /**
     * Sources whose text begins with "~"; loadDrawable draws these directly, so they never wait.
     */
    private ArrayList<ImageKey> localResources = new ArrayList<ImageKey>();
    private AssembleImageView view;
    /**
     * False for a single http or https source, which needs no merge; update then only asks the
     * view to reload.
     */
    private boolean multiSource = true;
    private ImageKey boundResource;

    public AssembleImageObserver(AssembleImageView view) {
        WeakReference<AssembleImageView> viewRef = new WeakReference<AssembleImageView>(view);
        this.view = viewRef.get();
    }

    /**
     * Strips every "~" before asking UserPhotoUtil, so "~abc" and "abc" give the same avatar; null
     * is passed on as null.
     */
    private static Drawable loadDrawable(final String imageName) {
        Drawable drawable;
        if (imageName != null) {
            String filterName = imageName.replace("~",  "");
            drawable = UserPhotoUtil.getAvatarDrawable(filterName);
        } else {
            drawable = UserPhotoUtil.getAvatarDrawable(null);
        }
        return drawable;
    }

    /**
     * Local sources come first, then pending ones in list order. It returns null as soon as one
     * pending source is missing from the loader's cache, so a partial merge is never built.
     */
    private static ArrayList<Drawable> assemble(List<ImageKey> localResources, List<ImageKey> pendingResources) {
        ArrayList<Drawable> drawables = new ArrayList<Drawable>();

        for (ImageKey localRes : localResources) {
            drawables.add(loadDrawable(localRes.getUri().toString()));
        }

        if (pendingResources != null) {
            for (ImageKey pendingRes : pendingResources) {
                BitmapDrawable bitmapDrawable = ImageLoader.getInstance().getCachedDrawable(pendingRes);
                if (bitmapDrawable == null) {
                    return null;
                }
                drawables.add(bitmapDrawable);
            }
        }

        int count = drawables.size();
        return drawables;
    }

    private void refresh() {
        ArrayList<Drawable> drawables = assemble(localResources, pendingResources);
        applyDrawables(drawables);
    }

    /**
     * Uses the layout params' width and height as exact sizes, so the merge follows the declared
     * size; params that are not MarginLayoutParams make the cast throw.
     */
    private void measureView(View v) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        int width = lp.width;
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int height = lp.height;
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        v.measure(childWidthSpec, childHeightSpec);
    }

    private void applyDrawables(ArrayList<Drawable> drawables) {
        // Null means a pending source is still loading; a later update tries again.
        if (drawables == null) {
            return;
        }
        measureView(view);
        Bitmap bitmap = UserPhotoUtil.mergeAvatars(drawables, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Caching under the bound resource's uri lets reloadResource find it in the memory cache.
        ImageLoader.getInstance().cacheBitmap(boundResource.getUri(), bitmap);
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                view.reloadResource();
            }
        };

        // The attach state is checked on the UI thread, where the action runs or is parked.
        view.runWhenAttached(action);
    }

    /**
     * An uncached source is requested and reported later through update. A cached one calls
     * refresh at once, which merges only if the rest are cached too.
     */
    private void requestLocal(ImageKey localResource) {
        if (!ImageLoader.getInstance().isCached(localResource)){
            ImageLoader.getInstance().addObserver(this);
            ImageLoader.getInstance().requestLoad(localResource, false);
        } else {
            refresh();
        }
    }

    private static boolean isLocalPath(String path) {
        return !path.startsWith("~");
    }

    private void requestRemote(ImageKey pendingResource) {
        if (!ImageLoader.getInstance().isCached(pendingResource)){
            ImageLoader.getInstance().addObserver(this);
            ImageLoader.getInstance().requestLoad(pendingResource, true);
        }
    }

    public synchronized void bindResource(final ImageKey ownResource) {
        boundResource = ownResource;
        pendingResources.clear();
        localResources.clear();

        // An http or https key is one image loaded as is; any other key is treated as a
        // comma-separated list.
        if (ownResource.getUri().getScheme().equals("http") || ownResource.getUri().getScheme().equals("https")) {
            multiSource = false;
            pendingResources.add(ownResource);
            requestRemote(ownResource);
        } else {
            multiSource = true;
            String range = ownResource.getUri().toString().replace("emm://", "");
            String[] urls = range.split(",");
            int from = 0;
            int to = Math.min(5, urls.length);
            for (int i = from; i < to; i++) {
                String url = urls[i];
                if (isLocalPath(url)) {
                    pendingResources.add(new ImageKey(url));
                } else {
                    localResources.add(new ImageKey(url));
                }
            }
            // With only "~" sources there is nothing to wait for, so they are merged straight
            // away.
            if (pendingResources.size() == 0) {
                ArrayList<Drawable> drawables = assemble(localResources, null);
                applyDrawables(drawables);
            } else {
                for (ImageKey pendingResource : pendingResources) {
                    requestLocal(pendingResource);
                }
            }

        }
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        // A single-source view reloads on any ImageKey notification; a multi-source view merges
        // only for a key it is waiting for.
        if (data instanceof ImageKey) {
            if (!multiSource) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.reloadResource();
                    }
                });
            } else if (pendingResources.contains(data)) {
                // one of the requested images is now available
                refresh();
            }
        }
    }
}
