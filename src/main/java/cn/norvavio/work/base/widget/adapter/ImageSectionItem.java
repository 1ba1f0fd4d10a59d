package cn.norvavio.work.base.widget.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;

/**
 * Image item render.
 *
 * @param <T> item data type.
 * @param <T1> holder type.
 */
public class ImageSectionItem<T, T1> extends BaseSectionItemRenderer<T, T1> {

    protected View mRootView;

    @Override
    public void bindViews(View view) {
        mRootView = view;
    }

    @Override
    public void handleData(T rowData, T1 data, int num) {

    }

    @Override
    public void setViews() {

    }

    protected void applyImageDrawable(AssembleImageView avatar, final int loadId) {
        avatar.setCircleFlag(true);
        RequestLoader2.getInstance().getImageLoader().load(null, null, avatar, loadId);
    }

    /**
     * avatar must be an AssembleImageView, or the cast throws before the load task is cancelled.
     */
    protected void clearLoadTask(ImageView avatar) {
        final AssembleImageView view = (AssembleImageView) avatar;
        view.cancelLoad();
        RequestLoader2.getInstance().getImageLoader().cancelForView(avatar);
    }

    public abstract static class ImageLoadCallback {
        /**
         * -1 marks that no load id is assigned.
         */
        protected static long NO_LOAD_ID = -1;

        public void onLoadStart(Contact2 contact) {
        }

        public void onLoadEnd(Contact2 contact) {
        }
    }

    /**
     * Returns 0 like BaseSectionItemRenderer. Since getView also returns null, a subclass must override one
     * of them to give the adapter a view.
     */
    @Override
    public int getLayoutResId() {
        return 0;
    }
}
