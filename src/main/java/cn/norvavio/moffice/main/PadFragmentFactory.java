package cn.norvavio.moffice.main;

import cn.norvavio.moffice.main.framework.pad.fragment.BaseFragment;
import cn.norvavio.moffice.main.framework.pad.fragment.FragmentHost;
import cn.norvavio.moffice.main.local.filebrowser.FileBrowserFragment;
import cn.norvavio.moffice.main.local.filebrowser.ImageBrowserFragment;
import cn.norvavio.moffice.main.local.scfolder.c.SCFolderFragment;
import cn.norvavio.moffice.main.open.home.HomeOpenFragment;

import java.util.Map;

public final class PadFragmentFactory extends FragmentHost {

    private Map<String, Class<? extends BaseFragment>> fragmentClasses;

    public final boolean hasFragment(String tag) {
        // Looks up fragmentClasses, not the tags that createFragment matches.
        return fragmentClasses.containsKey(tag);
    }

    /**
     * Tags match literally, including the leading dot. Any other tag, or null, returns null.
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
