/*
 * Holds one process-wide set of virtual-folder roots (all files, my groups, starred, recycle bin)
 * plus a current component that the roots' list methods can prepend. The single instance is built
 * eagerly, and its constructor runs initRoots, so the roots exist before any caller gets the
 * instance.
 */
package cn.norvavio.cloud.vfs;

public class ComponentRegistry {
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();
    private IFileComponent allFilesRoot;
    private IFileComponent myGroupsRoot;
    private IFileComponent recyclesRoot;
    private IFileComponent starRoot;
    private IFileComponent currentComponent;

    private ComponentRegistry() {
        initRoots();
    }

    public static ComponentRegistry getInstance() {
        return INSTANCE;
    }

    public void findGroupByContact(String targetId, String targetType, CreateFolderCallback callback) {
        GroupLookup.findGroupByContact(targetId, targetType, callback);
    }

    public IFileComponent getAllFilesRoot() {
        return this.allFilesRoot;
    }

    public IFileComponent getCurrentComponent() {
        return this.currentComponent;
    }

    public IFileComponent getMyGroupsRoot() {
        return this.myGroupsRoot;
    }

    public IFileComponent getStarRoot() {
        return this.starRoot;
    }

    /**
     * Public and re-runnable: calling it again replaces every root with a fresh object and resets
     * the current component to null, so root references handed out earlier keep pointing at the
     * old nodes.
     */
    public void initRoots() {
        this.allFilesRoot = new RootComponent("rootall", "");
        this.allFilesRoot.setParent(null);
        this.myGroupsRoot = new FolderComponent("myGroups", "My Groups");
        this.allFilesRoot.setParent(null);
        this.starRoot = new StarComponent("star", "");
        this.starRoot.setParent(null);
        this.recyclesRoot = new RecycleBinComponent("recycles", "");
        this.recyclesRoot.setParent(null);
        this.currentComponent = null;
    }

    public void setAllFilesRoot(IFileComponent component) {
        this.allFilesRoot = component;
    }

    public void setCurrentComponent(IFileComponent component) {
        this.currentComponent = component;
    }
}
