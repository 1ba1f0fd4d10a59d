/*
 * Builds the LocalFileNode trees the browser shows. loadRootNode assembles a virtual root whose
 * children are storage entry points followed by recent folders, each gated by VersionManager
 * switches and the loader type, and it also chooses the file filter. loadNode returns that root
 * for the root path and otherwise lists a real directory through File.listFiles. Static helpers
 * map a path to its storage root or display name, or test whether it is a root, by comparing it
 * with attributes freshly created by RootAttributes. Types 14 and 12 drop the phone entry, and
 * type 14 also lists without a filter.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.operator.filter.CompositeFileFilter;
import cn.norvavio.moffice.main.local.filebrowser.operator.filter.DefaultFileFilter;
import cn.norvavio.moffice.main.local.filebrowser.operator.attribute.RootAttributes;
import cn.norvavio.moffice.main.local.filebrowser.recent.RecentFolderConfig;
import cn.norvavio.moffice.main.local.filebrowser.recent.RecentFolderDb;
import cn.norvavio.moffice.main.local.filebrowser.recent.RecentFolderManager;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.resource.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class LocalFileLoader extends RootAttributes {
    /**
     * This field is static, so every loader shares it. It gates the extra filter in initFileFilter
     * and is what isUsbPath returns.
     */
    private static boolean filterEnabled;
    private FileFilter extraFilter;
    /**
     * Only initFileFilter sets this, and initFileFilter runs from loadRootNode. Until then,
     * listFiles gets a null filter and returns every entry.
     */
    private FileFilter fileFilter;
    private Context mContext;
    /**
     * This is the browser mode passed from BrowserOperator. Type 14 drops listing filters and the
     * phone and named-documents entries, while type 12 drops only the phone entry.
     */
    private int type = 0;

    public LocalFileLoader(Context context, int type) {
        this.mContext = context;
        this.type = type;
    }

    /**
     * The trailing separator is stripped first. The root and phone paths are compared as they
     * stand, while the other roots get one separator appended: "/storage/usb/" becomes
     * "/storage/usb" and matches a USB path "/storage/usb/". The first match in this order wins,
     * and a null input or no match returns null.
     */
    public static String getDisplayName(String filePath, Context context) {
        String str = null;
        if (filePath == null) {
            return str;
        }
        if (filePath.length() > 1 && filePath.endsWith(File.separator)) {
            filePath = filePath.substring(0, filePath.length() - File.separator.length());
        }
        FileAttribute fileAttribute = RootAttributes.createRootAttribute(context);
        if (fileAttribute != null && filePath.equals(fileAttribute.getPath())) {
            // The virtual root gets a fixed string resource rather than its attribute name.
            return context.getString(R.string.documentmanager_open_folders);
        }
        fileAttribute = RootAttributes.createPhoneAttribute(context);
        if (fileAttribute != null && filePath.equals(fileAttribute.getPath())) {
            return fileAttribute.getName();
        }
        fileAttribute = RootAttributes.createMyDocumentsAttribute(context);
        if (fileAttribute != null && (filePath + File.separator).equals(fileAttribute.getPath())) {
            return fileAttribute.getName();
        }
        fileAttribute = RootAttributes.createSdCardAttribute(context);
        if (fileAttribute != null && (filePath + File.separator).equals(fileAttribute.getPath())) {
            return fileAttribute.getName();
        }
        fileAttribute = RootAttributes.createUsbAttribute(context);
        if (fileAttribute != null && (filePath + File.separator).equals(fileAttribute.getPath())) {
            return fileAttribute.getName();
        }
        ArrayList<FileAttribute> attributes = RootAttributes.createStorageAttributes(context);
        if (attributes == null) {
            return str;
        }
        for (FileAttribute attr : attributes) {
            if (attr.getPath().equals(filePath + File.separator)) {
                return attr.getName();
            }
        }
        return str;
    }

    public static boolean isUsbPath(String filePath) {
        return filterEnabled;
    }

    /**
     * The root path short-circuits to the virtual root before any disk check. A missing path
     * throws FileNotFoundException, which BrowserOperator catches to fall back to the root.
     */
    private LocalFileNode loadNode(String filePath, boolean hideDirectories) throws FileNotFoundException {
        if (isCurrentRoot(filePath)) {
            return loadRootNode();
        }
        if (!FileUtil.fileExists(filePath)) {
            throw new FileNotFoundException("filepath not exist." + filePath);
        }
        return loadChildren(filePath, hideDirectories);
    }

    /**
     * Checks my documents, then the SD card, then USB, then the other storages. Appending a
     * separator lets both "/sdcard" and "/sdcard/Docs" match a root "/sdcard/", while "/sdcardX"
     * does not. The phone path is tested last against the raw path, and null means no root
     * matched.
     */
    public static String getRootPathOf(String filePath, Context context) {
        if (filePath.length() > 1 && filePath.endsWith(File.separator)) {
            filePath = filePath.substring(0, filePath.length() - File.separator.length());
        }
        FileAttribute fileAttribute = RootAttributes.createMyDocumentsAttribute(context);
        if (fileAttribute != null && fileAttribute.getPath() != null
                && (filePath + File.separator).startsWith(fileAttribute.getPath())) {
            return RootAttributes.createMyDocumentsAttribute(context).getPath();
        }
        fileAttribute = RootAttributes.createSdCardAttribute(context);
        if (fileAttribute != null && fileAttribute.getPath() != null
                && (filePath + File.separator).startsWith(fileAttribute.getPath())) {
            return RootAttributes.createSdCardAttribute(context).getPath();
        }
        fileAttribute = RootAttributes.createUsbAttribute(context);
        if (fileAttribute != null && fileAttribute.getPath() != null
                && (filePath + File.separator).startsWith(fileAttribute.getPath())) {
            return RootAttributes.createUsbAttribute(context).getPath();
        }
        ArrayList<FileAttribute> attributes = RootAttributes.createStorageAttributes(context);
        if (attributes != null) {
            for (FileAttribute attr : attributes) {
                if (attr != null && attr.getPath() != null
                        && (filePath + File.separator).startsWith(attr.getPath())) {
                    return attr.getPath();
                }
            }
        }
        // Unlike the checks above, this one needs createPhoneAttribute to return non-null.
        return filePath.startsWith(RootAttributes.createPhoneAttribute(context).getPath())
                ? RootAttributes.createPhoneAttribute(context).getPath() : null;
    }

    /**
     * Returns null when anything throws, and an empty list when recent folders are disabled or
     * none are stored. Otherwise the list holds a recent header attribute followed by one folder
     * attribute per stored path.
     */
    private ArrayList<FileAttribute> loadRecentFolders() {
        ArrayList<FileAttribute> attributes;
        try {
            RecentFolderManager manager = RecentFolderManager.getInstance();
            attributes = new ArrayList<>();
            if (!VersionManager.isRecentFolderDisabled() && !manager.isRecentEmpty()) {
                // Type 14 asks for every recent path, while other types pass extraFilter through.
                List<String> folders = manager.getRecentPaths(this.type == 14 ? null : this.extraFilter);
                // The header is added only when at least one folder follows it.
                if (folders.size() > 0) {
                    attributes.add(RootAttributes.createRecentAttribute(this.mContext));
                    for (String folder : folders) {
                        FileAttribute attr = new FileAttribute();
                        attr.setName(StringUtils.getFileName(folder));
                        attr.setPath(folder);
                        attr.setFolder(true);
                        attr.setRootRecentFolder(true);
                        RecentFolderDb.Entry entry = manager.findEntry(folder);
                        // Thumbtack is set only when a stored entry exists with pathType 1.
                        attr.setThumbtack(entry != null && entry.pathType == 1);
                        attr.setIconResId(R.drawable.home_icon_mydocuments);
                        attributes.add(attr);
                    }
                }
            }
        } catch (Throwable e) {
            attributes = null;
        }
        return attributes;
    }

    private LocalFileNode loadChildren(String filePath, boolean hideDirectories) {
        // listFiles gives null for a non-directory or an I/O failure, and that becomes a node with
        // no children. Type 14 bypasses the filter.
        File[] files = new File(filePath).listFiles(this.type == 14 ? null : this.fileFilter);
        if (files == null) {
            return new LocalFileNode(new FileAttribute[0], RootAttributes.createPathAttribute(filePath));
        }
        int length = files.length;
        FileAttribute[] attributes = new FileAttribute[length];
        for (int i = 0; i < length; i++) {
            // Each child attribute comes from the inherited createFileAttribute, which receives
            // hideDirectories.
            attributes[i] = createFileAttribute(files[i].getAbsolutePath(), hideDirectories);
        }
        return new LocalFileNode(attributes, RootAttributes.createPathAttribute(filePath));
    }

    /**
     * Uses the same comparisons as getDisplayName but does not strip a trailing separator. Storage
     * roots therefore match only when given without one: "/sdcard" matches "/sdcard/", while
     * "/sdcard/" does not.
     */
    public static boolean isRootPath(String filePath, Context context) {
        if (filePath == null) {
            return false;
        }
        FileAttribute fileAttribute = RootAttributes.createRootAttribute(context);
        if (fileAttribute != null && fileAttribute.getPath() != null && fileAttribute.getPath().equals(filePath)) {
            return true;
        }
        fileAttribute = RootAttributes.createPhoneAttribute(context);
        if (fileAttribute != null && fileAttribute.getPath() != null && fileAttribute.getPath().equals(filePath)) {
            return true;
        }
        fileAttribute = RootAttributes.createMyDocumentsAttribute(context);
        if (fileAttribute != null && fileAttribute.getPath() != null
                && fileAttribute.getPath().equals(filePath + File.separator)) {
            return true;
        }
        fileAttribute = RootAttributes.createSdCardAttribute(context);
        if (fileAttribute != null && fileAttribute.getPath() != null
                && fileAttribute.getPath().equals(filePath + File.separator)) {
            return true;
        }
        fileAttribute = RootAttributes.createUsbAttribute(context);
        if (fileAttribute != null && fileAttribute.getPath() != null
                && fileAttribute.getPath().equals(filePath + File.separator)) {
            return true;
        }
        ArrayList<FileAttribute> attributes = RootAttributes.createStorageAttributes(context);
        if (attributes != null) {
            for (FileAttribute attr : attributes) {
                if (attr != null && attr.getPath().equals(filePath + File.separator)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The cases run in priority order. Type 14 with filtering on combines extraFilter with the
     * default filter when only non-removable storage is allowed, and otherwise uses extraFilter
     * alone. Failing both, the non-removable-only switch alone selects the default filter. When no
     * case applies, the previous filter is kept, which is null at first.
     */
    private void initFileFilter(Context context) {
        if (this.type == 14 && filterEnabled && VersionManager.getInstance().isNonRemovableStorageOnly() && this.extraFilter != null) {
            this.fileFilter = new CompositeFileFilter(this.extraFilter, new DefaultFileFilter(this.mContext));
        } else if (this.type == 14 && filterEnabled && this.extraFilter != null) {
            this.fileFilter = this.extraFilter;
        } else if (VersionManager.getInstance().isNonRemovableStorageOnly()) {
            this.fileFilter = new DefaultFileFilter(this.mContext);
        }
    }

    /**
     * Entries are appended in a fixed order: my documents, SD card, USB, named documents, other
     * storages, phone, then recent folders. The filter is re-chosen on each call.
     */
    public LocalFileNode loadRootNode() {
        initFileFilter(this.mContext);
        FileAttribute rootAttribute = RootAttributes.createRootAttribute(this.mContext);
        List<FileAttribute> attributes = new ArrayList<>();
        attributes.add(RootAttributes.createMyDocumentsAttribute(this.mContext));
        FileAttribute sdCardAttribute = RootAttributes.createSdCardAttribute(this.mContext);
        // The SD card entry is skipped when the attribute is missing or its path is empty.
        if (sdCardAttribute != null && !TextUtils.isEmpty(sdCardAttribute.getPath())) {
            if (this.type == 14 && isUsbPath(sdCardAttribute.getPath())) {
                sdCardAttribute.setAsh(true);
            }
            attributes.add(sdCardAttribute);
        }
        FileAttribute usbAttribute = RootAttributes.createUsbAttribute(this.mContext);
        // The USB entry needs a non-empty path and all three switches allowing it. The
        // non-removable-only switch also removes the other storages below.
        if (!TextUtils.isEmpty(usbAttribute.getPath()) && !VersionManager.getInstance().isUsbEntryDisabled()
                && !VersionManager.getInstance().isUsbEntryHidden() && !VersionManager.getInstance().isNonRemovableStorageOnly()) {
            attributes.add(usbAttribute);
        }
        if (this.type != 14) {
            FileAttribute extraAttribute = RootAttributes.createNamedMyDocumentsAttribute(this.mContext);
            if (extraAttribute != null) {
                attributes.add(extraAttribute);
            }
        }
        if (!VersionManager.getInstance().isNonRemovableStorageOnly()) {
            ArrayList<FileAttribute> storageAttributes = RootAttributes.createStorageAttributes(this.mContext);
            if (storageAttributes != null) {
                for (FileAttribute attr : storageAttributes) {
                    if (this.type == 14 && isUsbPath(attr.getPath())) {
                        attr.setAsh(true);
                    }
                    attributes.add(attr);
                }
            }
        }
        // The phone entry is left out for types 14 and 12, and also when it is disabled or hidden.
        if (!VersionManager.getInstance().isPhoneEntryDisabled() && !VersionManager.getInstance().isPhoneEntryHidden()
                && this.type != 14 && this.type != 12) {
            attributes.add(RootAttributes.createPhoneAttribute(this.mContext));
        }
        if (RecentFolderConfig.isRecentFolderEnabled()) {
            ArrayList<FileAttribute> recentFolders = loadRecentFolders();
            if (recentFolders != null) {
                // Only type 14 marks recent folders as ash; other types add them unchanged.
                if (this.type == 14) {
                    for (FileAttribute attr : recentFolders) {
                        if (isUsbPath(attr.getPath())) {
                            attr.setAsh(true);
                        }
                    }
                }
                attributes.addAll(recentFolders);
            }
        }
        // The node's own data is the virtual root attribute, so isCurrentRoot holds for its path.
        return new LocalFileNode(attributes.toArray(new FileAttribute[0]), rootAttribute);
    }

    public LocalFileNode loadNode(String filePath) throws FileNotFoundException {
        // Whether folders are hidden is decided by VersionManager on every call.
        return loadNode(filePath, VersionManager.getInstance().isDirectoryHidden());
    }

    public boolean isCurrentRoot(String filePath) {
        // This is an exact string match with no trailing-separator normalization, and it creates a
        // new root attribute on each call.
        return RootAttributes.createRootAttribute(this.mContext).getPath().equals(filePath);
    }
}
