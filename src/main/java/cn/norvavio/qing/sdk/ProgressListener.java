package cn.norvavio.qing.sdk;

/**
 * Progress of a transfer or copy. onProgress answers false to stop it.
 */
public abstract class ProgressListener {

    private static final long DEFAULT_PROGRESS_INTERVAL = 500;

    public abstract boolean onProgress(long curProgress, long totalProgress);

    /**
     * Least time, in ms, between two reports of a copy.
     */
    public long getProgressInterval() {
        return DEFAULT_PROGRESS_INTERVAL;
    }

    public boolean isCancelled() {
        return false;
    }

    /**
     * Reports the progress of one part (a chunk or a block) as progress of the whole: the part's
     * bytes are moved by offset and measured against total.
     */
    public static class Offset extends ProgressListener {
        private final ProgressListener mListener;
        private final long mOffset;
        private final long mTotal;

        public Offset(ProgressListener listener, long offset, long total) {
            mListener = listener;
            mOffset = offset;
            mTotal = total;
        }

        @Override
        public boolean onProgress(long curProgress, long totalProgress) {
            return mListener.onProgress(mOffset + curProgress, mTotal);
        }

        @Override
        public long getProgressInterval() {
            return mListener.getProgressInterval();
        }

        @Override
        public boolean isCancelled() {
            return mListener.isCancelled();
        }
    }

    /**
     * Hands everything on to a delegate; subclasses change what they need.
     */
    public static class ProgressListenerWrapper extends ProgressListener {
        private final ProgressListener mDelegate;

        public ProgressListenerWrapper(ProgressListener delegate) {
            mDelegate = delegate;
        }

        @Override
        public boolean onProgress(long curProgress, long totalProgress) {
            return mDelegate.onProgress(curProgress, totalProgress);
        }

        @Override
        public long getProgressInterval() {
            return mDelegate.getProgressInterval();
        }

        @Override
        public boolean isCancelled() {
            return mDelegate.isCancelled();
        }
    }
}
