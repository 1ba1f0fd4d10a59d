/*
 * Drives local file browser navigation on top of LocalFileLoader. It keeps visited paths on an
 * ActionTrace stack whose top is the shown folder and whose size is reported as the depth. enter,
 * goBack and refresh each load a node, update the current and previous file, adjust the stack and
 * report to the OperationListener with an action name, the depth, the current file and a "root" or
 * "normal" mode. If a path has vanished, enter and goBack reset to the virtual root, while refresh
 * returns an empty node. The stack is saved through FileBrowserStore, and searches go to the
 * shared BrowserFinder.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator;

import android.content.Context;

import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.operator.actiontrace.ActionTrace;
import cn.norvavio.moffice.main.local.filebrowser.operator.attribute.RootAttributes;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.BrowserFinder;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class BrowserOperator {
    private static final String TAG = null;
    /**
     * The top of this stack of path strings is the folder on screen, its size is sent as the
     * depth, and goBack never pops its bottom entry.
     */
    private ActionTrace<String> actionTrace;
    private Context context;
    private FileAttribute currentFile;
    /**
     * This changes only when setCurrentFile moves to a different path, or when initActionTrace
     * restores a position.
     */
    private FileAttribute previousFile;
    private IFinder.Listener finderListener;
    private LocalFileLoader fileLoader;
    private OperationListener listener;
    /**
     * Mode 11 always reports "normal" and skips restoring a saved position.
     */
    private int browserMode;

    public BrowserOperator(Context context, int browserMode, OperationListener listener, IFinder.Listener finderListener) {
        this.context = context;
        this.browserMode = browserMode;
        this.listener = listener;
        this.fileLoader = new LocalFileLoader(context, browserMode);
        this.finderListener = finderListener;
        initActionTrace(browserMode);
    }

    /**
     * A non-empty trace is reused. Its top path is popped for inspection, made current with the
     * next entry as previous, and pushed back so the stack ends unchanged. If that path is gone
     * from disk, a new trace replaces it.
     */
    private void initActionTrace(int mode) {
        if (this.actionTrace == null || this.actionTrace.isEmpty()) {
            this.actionTrace = new ActionTrace<>(mode);
        } else {
            LogUtil.logWarn(TAG, "initBrowserPath actionTrace:" + this.actionTrace);
            if (this.browserMode != 11) {
                String firstPath = this.actionTrace.pop();
                if (new File(firstPath).exists()) {
                    setCurrentFile(LocalFileLoader.createPathAttribute(firstPath));
                    if (this.actionTrace.size() > 0) {
                        setPreviousFile(LocalFileLoader.createPathAttribute(this.actionTrace.peek()));
                    }
                    this.actionTrace.push(firstPath);
                } else {
                    this.actionTrace = new ActionTrace<>(mode);
                }
            }
        }
    }

    private void notifyListener(String action, int currentDeep, FileAttribute filePath, String mode) {
        this.listener.onOperation(action, currentDeep, filePath, mode);
    }

    /**
     * Null, or a path equal to the current one, replaces the current file in place. A different
     * path first shifts the old current into previous. The new file's path must be non-null
     * whenever a current file exists.
     */
    private void setCurrentFile(FileAttribute currenFile) {
        if (this.currentFile == null || currenFile == null || currenFile.getPath().equals(this.currentFile.getPath())) {
            this.currentFile = currenFile;
        } else {
            this.previousFile = this.currentFile;
            this.currentFile = currenFile;
        }
    }

    private void setPreviousFile(FileAttribute previousFile) {
        this.previousFile = previousFile;
    }

    /**
     * Used as the fallback to the virtual root. Clearing current first stops the old current from
     * becoming previous. The emptied trace is saved before the root path is pushed back as its
     * only entry, so the listener sees depth 1.
     */
    private LocalFileNode reloadCurrent() {
        setCurrentFile(null);
        this.actionTrace.clear();
        saveActionTrace();
        LocalFileNode fileNode = this.fileLoader.loadRootNode();
        setCurrentFile(fileNode.data);
        if (this.actionTrace.isEmpty()) {
            this.actionTrace.push(this.currentFile.getPath());
        }
        notifyListener("refresh", this.actionTrace.size(), this.currentFile, getBrowseMode());
        return fileNode;
    }

    private FileAttribute getCurrentFile() {
        if (this.currentFile == null) {
            // This lazily creates the root attribute on first use, unlike getCurrentPath, which
            // never does.
            setCurrentFile(RootAttributes.createRootAttribute(this.context));
        }
        return this.currentFile;
    }

    private String getBrowseMode() {
        if (this.browserMode == 11) {
            return "normal";
        }
        // Paths are compared as exact strings, so the mode is "root" only when the current path
        // equals the root attribute's path.
        return this.fileLoader.isCurrentRoot(getCurrentFile().getPath()) ? "root" : "normal";
    }

    public LocalFileNode refresh(boolean needNotify) {
        String currentPath = getCurrentFile().getPath();
        try {
            LocalFileNode node = this.fileLoader.loadNode(currentPath);
            setCurrentFile(node.data);
            // A path is pushed only into an empty trace, so repeated refreshes never increase the
            // depth.
            if (this.actionTrace.isEmpty()) {
                this.actionTrace.push(this.currentFile.getPath());
            }
            if (!needNotify) {
                return node;
            }
            notifyListener("refresh", this.actionTrace.size(), this.currentFile, getBrowseMode());
            return node;
        } catch (FileNotFoundException e) {
            // A vanished folder yields an empty node for the same path. The current file, the
            // trace and the listener are all left untouched.
            return new LocalFileNode(new FileAttribute[0], LocalFileLoader.createPathAttribute(currentPath));
        }
    }

    public LocalFileNode goBack() {
        // At least one entry is kept. With the stack [R, /sdcard, /sdcard/Docs], one call pops to
        // /sdcard and reports depth 2. A single-entry stack just reloads its top.
        if (this.actionTrace.size() > 1) {
            this.actionTrace.pop();
        }
        if (!this.actionTrace.isEmpty()) {
            String path = this.actionTrace.peek();
            try {
                LocalFileNode node = this.fileLoader.loadNode(path);
                setCurrentFile(node.data);
                notifyListener("back", this.actionTrace.size(), this.currentFile, getBrowseMode());
                return node;
            } catch (FileNotFoundException e) {
                // The entry now on top no longer loads, so navigation resets to the virtual root.
                return reloadCurrent();
            }
        }
        return reloadCurrent();
    }

    /**
     * Pops entries until one names the same file as fileItem, comparing them as java.io.File
     * objects. The matching entry is popped too, and neither the current file nor the listener is
     * updated.
     */
    public void backTo(LocalFileNode fileItem) {
        while (true) {
            String path = this.actionTrace.pop();
            if (path != null) {
                if (new File(fileItem.getPath()).equals(new File(path))) {
                    return;
                }
            } else {
                return;
            }
        }
    }

    public LocalFileNode enter(FileAttribute filePath) {
        String path = filePath.getPath();
        try {
            LocalFileNode node = this.fileLoader.loadNode(path);
            setCurrentFile(node.data);
            String previousPath = this.actionTrace.peek();
            if ("ROOT".equals(previousPath)) {
                // Example: a root "/sdcard/" trims to "/sdcard", leaving "/Docs/Work". The loop
                // then pushes "/sdcard/Docs" and "/sdcard/Docs/Work", giving depth 4 with "ROOT"
                // and "/sdcard" beneath them.
                String prefixPath = LocalFileLoader.getRootPathOf(path, this.context);
                if (prefixPath != null) {
                    // The length check keeps a bare "/" root intact. Trimming makes the remainder
                    // start with a separator, so substring cuts fall on level boundaries.
                    if (prefixPath.length() > 1 && prefixPath.endsWith(File.separator)) {
                        prefixPath = prefixPath.substring(0, prefixPath.length() - File.separator.length());
                    }
                    this.actionTrace.push(prefixPath);
                    path = path.substring(prefixPath.length(), path.length());
                }
                // Push every directory level below the storage root so that going back walks up one level at a time
                int start = 0;
                while (true) {
                    int end = path.indexOf("/", start);
                    if (end < 0) {
                        // A trailing separator leaves nothing after the last cut, so no extra
                        // entry is pushed.
                        if (start < path.length()) {
                            this.actionTrace.push(prefixPath + path);
                        }
                        break;
                    }
                    // A separator at index 0 marks the empty level before the leading slash, and
                    // that level is skipped.
                    if (end != 0) {
                        this.actionTrace.push(prefixPath + path.substring(0, end));
                    }
                    start = end + 1;
                }
            } else {
                // Outside the root, a folder takes one stack level however deep it lies.
                this.actionTrace.push(path);
            }
            notifyListener("enter", this.actionTrace.size(), this.currentFile, getBrowseMode());
            return node;
        } catch (FileNotFoundException e) {
            return reloadCurrent();
        }
    }

    public void search(String key, boolean includeDirectory, boolean includeHidden) {
        // Results arrive through finderListener on the shared BrowserFinder, not as a return
        // value.
        BrowserFinder.getInstance().search(key, includeDirectory, includeHidden, this.finderListener);
    }

    public boolean isRoot() {
        return this.fileLoader.isCurrentRoot(getCurrentFile().getPath());
    }

    public void saveActionTrace() {
        LogUtil.logWarn(TAG, "saveActionTrace actionTrace:" + this.actionTrace);
        // The trace is saved under its own tag. reloadCurrent uses this async form, while
        // saveActionTraceSync calls the non-async store method with the same tag.
        FileBrowserStore.saveActionTraceAsync(this.actionTrace.tag, this.actionTrace);
    }

    public void saveActionTraceSync() {
        FileBrowserStore.saveActionTrace(this.actionTrace.tag, this.actionTrace);
    }

    public String getCurrentPath() {
        // This reads the field directly, so it returns null before any navigation.
        return this.currentFile == null ? null : this.currentFile.getPath();
    }

    public String getPreviousPath() {
        return this.previousFile == null ? null : this.previousFile.getPath();
    }

    public void registerFinder() {
        // Pair this with unregisterFinder to detach the same listener from the shared finder.
        BrowserFinder.getInstance().addListener(this.finderListener);
    }

    public void unregisterFinder() {
        BrowserFinder.getInstance().removeListener(this.finderListener);
    }

    public IFinder.Listener getFinderListener() {
        return this.finderListener;
    }
}
