/*
 * Shows the breadcrumb bar and keeps it in step with pickListener: tapping a crumb pops the
 * gallery back to it and reports the new length, goBack pops one crumb and reports it, and the
 * back button defers to the host activity. The contain_root argument decides whether a root crumb
 * is added when the views are built.
 */
package cn.norvavio.work.addressbook.ui;

import android.os.Bundle;
import android.view.View;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.widget.PathGallery;
import cn.norvavio.work.addressbook.ui.widget.PathItem;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;

public class PathGalleryFragment extends AddressBookBaseFragment {

    /**
     * Stays true when there is no argument bundle, but a bundle without the key gives false.
     */
    private boolean containRoot = true;

    /** 路径展示组件 */
    private PathGallery pathGallery;
    private View rootView;

    @Override
    int getLayoutId() {
        return R.layout.addressbook_pathgallery_fragment;
    }

    public static PathGalleryFragment newInstance(boolean containRoot) {
        PathGalleryFragment fragment = new PathGalleryFragment();
        Bundle args = new Bundle();
        args.putBoolean("contain_root", containRoot);
        fragment.setArguments(args);
        return fragment;
    }

    /** 读取参数 */
    private void readArgs() {
        Bundle args = getArguments();
        if (args != null) {
            this.containRoot = args.getBoolean("contain_root");
        }
    }

    private void updatePathState() {
        if (pathGallery.getPathLength() < 1) {
        }
    }

    public void resetToRoot() {
        // Adds the root crumb with id "root" at position 0, labelled with the address book string.
        pathGallery.addItem(getResources().getString(R.string.addressbook), "root", 0);
    }

    @Override
    void initViews(View view) {
        readArgs();
        this.rootView = view;
        pathGallery = (PathGallery) view.findViewById(R.id.path_gallery);

        pathGallery.setPathItemClickListener(new PathGallery.PathItemClickListener() {

            @Override
            public void onPathItemClick(int index, PathItem item) {
                pathGallery.popTo(item);
                updatePathState();
                // After popping, the tapped item and the remaining path length go to pickListener.
                pickListener.addItemAt(item, pathGallery.getPathLength());
            }
        });

        // 返回监听器
        pathGallery.setOnBackListener(new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                // AddressBookSelectActivity updates its own path bar; any other host gets a normal
                // back press.
                if (getActivity() instanceof AddressBookSelectActivity) {
                    ((AddressBookSelectActivity) getActivity()).updatePathGallery();
                } else {
                    getActivity().onBackPressed();
                }

            }
        });

        if (containRoot) {
            resetToRoot();
        }
    }

    public void addPath(PathItem pathItem) {
        if (pathItem != null) {
            pathGallery.pushItem(pathItem);
            updatePathState();
        }
    }

    public void addPathWithOffset(PathItem pathItem, int position, int top) {
        if (pathItem != null) {
            // 把当前item位置更新下
            if (pathGallery.getLastPath() != null) {
                // Saves the scroll position and top offset on the current last crumb before the
                // new one is pushed; the offset is stored in itemType.
                pathGallery.getLastPath().position = position;
                pathGallery.getLastPath().itemType = top;

            }
            pathGallery.pushItem(pathItem);
            updatePathState();
        }
    }

    /** 外部清路径 */
    public void clearPath() {
        pathGallery.clear();
        pathGallery.clearAll();
    }

    public boolean goBack() {
        boolean handleAll = true;
        // With more than one crumb, one is popped and reported with the length before the pop; for
        // example, 3 crumbs leave 2 and report 3. Otherwise the path is cleared and false tells
        // the caller to handle back itself.
        if (pathGallery.getPathLength() > 1) {
            PathItem item = pathGallery.popItem();
            pickListener.removeItem(item, pathGallery.getPathLength() + 1);
            updatePathState();
        } else {
            clearPath();
            handleAll = false;
        }
        return handleAll;
    }

}
