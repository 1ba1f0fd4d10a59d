package cn.norvavio.moffice.main;

import cn.norvavio.moffice.main.framework.pad.fragment.BaseFragment;
import cn.norvavio.moffice.main.framework.pad.fragment.FragmentHost;
import cn.norvavio.moffice.main.local.filebrowser.FileBrowserFragment;
import cn.norvavio.moffice.main.local.filebrowser.ImageBrowserFragment;
import cn.norvavio.moffice.main.local.scfolder.c.SCFolderFragment;
import cn.norvavio.moffice.main.open.home.HomeOpenFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the fragment tags carried in navigation bundles to fragment classes for the pad host.
 * hasFragment answers from the map, while createFragment builds through its own chain of matches
 * and returns null for an unknown tag, so both must list the same tags. The ".default" tag from
 * ActivityNavigator is in neither, so hasFragment is false for it.
 */
public final class PadFragmentFactory extends FragmentHost {

    /**
     * Filled by the instance initializer below, so each factory has its own copy.
     */
    private Map<String, Class<? extends BaseFragment>> fragmentClasses = new HashMap<>();

    {
        fragmentClasses.put(".browsefolders", ImageBrowserFragment.class);
        fragmentClasses.put(".alldocument", FileBrowserFragment.class);
        fragmentClasses.put(".shortcutfolderPad", SCFolderFragment.class);
        fragmentClasses.put(".OpenFragment", HomeOpenFragment.class);
    }

    public final boolean hasFragment(String tag) {
        // fragmentClasses holds the same tags that createFragment matches.
        return fragmentClasses.containsKey(tag);
    }

    /**
     * Returns a new fragment on every call.
     */
    public final BaseFragment createFragment(String tag) {
        BaseFragment fragment = null;
        if (".browsefolders".equals(tag)) {
            fragment = new ImageBrowserFragment();
        } else if (".alldocument".equals(tag)) {
            fragment = new FileBrowserFragment();
        } else if (".shortcutfolderPad".equals(tag)) {
            fragment = new SCFolderFragment();
        } else if (".OpenFragment".equals(tag)) {
            fragment = new HomeOpenFragment();
        }
        return fragment;
    }
}
