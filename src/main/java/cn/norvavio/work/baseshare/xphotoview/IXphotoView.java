package cn.norvavio.work.baseshare.xphotoview;

/**
 * What the picture viewer's photo view tells its screen.
 */
public interface IXphotoView {

    interface SingleTabListener {
        /** The picture was tapped once. */
        void onSingleTab();

        /** The picture was held down. */
        void onLongPress();
    }

    interface OnLoadListener {
        /** The picture set last is shown. */
        void onLoaded();
    }
}
