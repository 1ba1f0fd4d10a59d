/*
 * Shows a contact image that may be a cached bitmap, a local avatar, a coloured avatar key or a
 * composite of several sources. setResource tries the cheap paths first: the memory cache, then
 * the "~" and avatar-key cases, and only then an AssembleThread on a small shared pool. That task
 * reads the loader's cache off the UI thread. It then either posts the drawable back through
 * runWhenAttached or hands the key to this view's AssembleImageObserver, which caches a merged
 * bitmap and calls reloadResource. The posted action rechecks loadState and resource on the UI
 * thread, so a result for a key the view no longer shows is dropped.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.UserPhotoUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class AssembleImageView extends ShapeImageView {

    private static final ExecutorService executor;

    static {
        // One or two processors give that many threads, and anything more is capped at three, so
        // an eight-core device gets three.
        final int availableProcessors = Math.round(Runtime.getRuntime().availableProcessors());
        int numThreads;
        switch (availableProcessors){
            case 1:
            case 2:
                numThreads = availableProcessors;
                break;
            default:
                numThreads = 3;
                break;
        }

        executor = Executors.newFixedThreadPool(numThreads, new AssembleThreadFactory());
    }

    private static final String TAG = AssembleImageView.class.getSimpleName();

    /**
     * Shared by all instances; runWhenAttached posts through it so attach checks happen on the
     * main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Drawable defaultDrawable;

    public boolean shapeView;
    private boolean circleFlag = false;
    /**
     * Each view owns its observer, and the observer keeps a reference back to this view.
     */
    private AssembleImageObserver observer = new AssembleImageObserver(this);

    /**
     * The key being shown; isSameUri against it tells a new image apart from a reload.
     */
    ImageKey resource;
    boolean attached;
    /**
     * Action parked by runWhenAttached while detached; it runs once on attach and is cleared on
     * detach or a new load.
     */
    Runnable pendingAction;
    // 0: not loaded, 1: loaded, 2: loading
    private int loadState;
    /**
     * Future of the running AssembleThread, kept so a new load or a detach can cancel it.
     */
    Future<?> loadTask;

    /**
     * Same "~" stripping as the observer's version, but it resolves the avatar with this view's
     * resources.
     */
    private Drawable loadDrawable(final String imageName){
        Drawable drawable;
        if (imageName != null){
            String filterName = imageName.replace("~",  "");
            drawable = UserPhotoUtil.getAvatarDrawable(getResources(), filterName);
        } else {
            drawable = UserPhotoUtil.getAvatarDrawable(getResources(), null);
        }
        return drawable;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {

        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.assembleImageView,
                    defStyle, 0);

            // A missing defaultres leaves defaultDrawable null, so getDefaultDrawable falls back
            // to the loading icon.
            int defaultDrawableResId = typedArray.getResourceId(R.styleable.assembleImageView_defaultres, 0);

            if (defaultDrawableResId != 0) {
                defaultDrawable = getResources().getDrawable(defaultDrawableResId);
            }

            typedArray.recycle();
        }
    }

    /**
     * True only for a non-null uri whose scheme is "emm"; a missing resource or uri counts as
     * false.
     */
    private boolean isEmmScheme() {
        return resource == null || resource.getUri() == null ? false : TextUtils.equals("emm",
                resource.getUri().getScheme());
    }

    private Drawable getDefaultDrawable() {
        if (defaultDrawable == null) {
            defaultDrawable = getResources().getDrawable(R.drawable.contacts_public_user_default_loading_ic);
        }
        return defaultDrawable;
    }

    @Override
    public boolean isCircleAllowed(){
        // Composite emm images are drawn as circles only after setCircleFlag(true); any other
        // resource always may be.
        return !isEmmScheme() || circleFlag;
    }


    public void reset() {
        resource = null;
        loadState = 0;
        setImageDrawable(getDefaultDrawable());
    }

    /**
     * Calls setResource with the same key, so loadState is kept. A loaded view returns early, and
     * one still loading checks the memory cache again, which the observer fills before calling
     * this.
     */
    public void reloadResource() {
        setResource(resource);
    }

    public void cancelLoad() {
        // cancel(true) interrupts the pool thread if the task is already running.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public boolean isShape() {
        return shapeView;
    }


    public ImageKey getResource() {
        return resource;
    }

    public AssembleImageView(Context context) {
        this(context, null);
    }

    public AssembleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssembleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initAttributes(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In edit mode the view is never marked attached, so parked actions never run.
        if (!isInEditMode()) {
            attached = true;

            if (pendingAction != null) {
                // A result that arrived while detached is applied now, exactly once.
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelLoad();
        super.onDetachedFromWindow();
        // Cleared after super, so runWhenAttached parks actions posted from here on instead of
        // running them.
        attached = false;
        pendingAction = null;
    }

    /**
     * The attach state is checked on the UI thread. When attached the action runs there; when
     * detached it is parked instead and replaces any earlier parked action.
     */
    void runWhenAttached(final Runnable action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attached) {
                    action.run();
                } else {
                    pendingAction = action;
                }
            }
        });
    }

    public void setCircleFlag(boolean circleFlag) {
        this.circleFlag = circleFlag;
    }

    @Override
    public void setDefaultDrawable(int resId) {
        this.defaultDrawable = getResources().getDrawable(resId);
    }

    @Override
    public void setDefaultDrawable(Drawable drawable) {
        this.defaultDrawable = drawable;
    }

    @Override
    public void setPlaceHolderImage(int resId) {
        cancelLoad();
        setImageResource(resId);
    }

    @Override
    public void setResource(final ImageKey ownResource) {
        // A null key shows the default and stops. A key with a different uri resets to the default
        // and state 0, while the same uri keeps the current state.
        final ImageKey oldResource = getResource();
        resource = ownResource;

        if (resource == null) {
            loadState = 0;
            setImageDrawable(getDefaultDrawable());
            return;
        }

        if (!resource.isSameUri(oldResource)) {
            setImageDrawable(getDefaultDrawable());
            loadState = 0;
        }

        // This uri's image is already shown, so nothing is reloaded.
        if (loadState == 1) {
            return;
        }

        // Drops any parked action and running task left from an earlier key before starting over.
        pendingAction = null;
        cancelLoad();

        // A memory-cache hit wins over every other path, including the "~" and avatar-key cases.
        if (ownResource != null && ownResource.getUri() != null && ImageLoader.getInstance().isCached(ownResource)){
            BitmapDrawable bitmapDrawable = ImageLoader.getInstance().getCachedDrawable(ownResource);
            if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null){
                this.setImageDrawable(bitmapDrawable);
                loadState = 1;
            } else {
                // A cached entry without a bitmap shows the default and leaves loadState
                // unchanged.
                this.setImageDrawable(getDefaultDrawable());
            }
        }else if (ownResource != null && ownResource.getUri() != null && ownResource.getUri().toString().startsWith("~")){
            // A "~" key is drawn at once from a local avatar; loadState is not set to 1, so the
            // next setResource call draws it again.
            this.setImageDrawable(loadDrawable(ownResource.getUri().toString()));

        }else if (ownResource != null && ownResource.getUri() != null && AvatarUtils.isAvatarKey(ownResource.getUri().toString())){
            String imgKey = ownResource.getUri().toString();
            if (getBackground() != null){
                // The key's colour darkens the background, when there is one, beneath the avatar
                // image picked from the same key.
                getBackground().setColorFilter(AvatarUtils.getAvatarColorFromKey(imgKey), PorterDuff.Mode.DARKEN);
            }
            this.setImageDrawable(getResources().getDrawable(AvatarUtils.getAvatarResIdFromKey(getContext(), imgKey)));
        }
        else {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            // State 2 marks the load as running until the posted action sets 1.
            loadState = 2;
            loadTask = executor.submit(new AssembleThread(this, ImageLoader.getInstance(), resource));
        }
    }

    public void setShapeView(boolean shapeView) {
        this.shapeView = shapeView;
    }

    /**
     * Submitted to the executor as a plain Runnable, so run executes on a pool thread, not on a
     * thread of its own. It holds the view weakly, so a queued task does not keep a discarded view
     * alive.
     */
    static final class AssembleThread extends Thread {
        private final WeakReference<AssembleImageView> viewRef;
        private final ImageLoader loader;
        private final ImageKey resource;

        public AssembleThread(AssembleImageView view, ImageLoader loader, ImageKey resource) {
            this.viewRef = new WeakReference<AssembleImageView>(view);
            this.loader = loader;
            this.resource = resource;
        }

        @Override
        public void run() {
            final AssembleImageView view = viewRef.get();

            if (view == null) {
                return;   // the view is collected
            }

            final BitmapDrawable drawable;

            // Reads the loader's cache off the main thread while holding the key object's monitor.
            synchronized (resource){
                drawable = loader.getCachedDrawable(resource);
            }

            // A cache miss goes to the observer, which loads or assembles the sources and later
            // calls reloadResource.
            if (drawable == null || drawable.getBitmap() == null) {
                if (resource.getUri() != null){
                    view.observer.bindResource(resource);
                }
                return;   // no image is loaded
            }

            // Dropped if the view has been rebound to another uri while this task ran. The action
            // also drops it if the view has already loaded.
            if (view.getResource() == null || !view.getResource().isSameUri(resource)) {
                return;   // the load is invalid now
            }

            final Runnable action = new Runnable() {
                @Override
                public void run() {
                    // check the resource again in case of the reuse of view
                    if (view.loadState == 1 || view.getResource() == null || !view.getResource().isSameUri(resource)) {
                        return;
                    }

                    view.setImageDrawable(drawable);
                    view.loadState = 1;
                }
            };

            view.runWhenAttached(action);
        }
    }

    /**
     * Every thread it creates gets the same name, "AssembleThread"; a null name falls back to the
     * default thread naming.
     */
    static final class AssembleThreadFactory implements ThreadFactory
    {
        private final String threadName;

        public AssembleThreadFactory()
        {
            this("AssembleThread");
        }

        public AssembleThreadFactory(String name)
        {
            this.threadName = name;
        }

        @Override
        public Thread newThread(Runnable r)
        {
            return (threadName != null) ? new Thread(r, threadName) : new Thread(r);
        }

    }

}
