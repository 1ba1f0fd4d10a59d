/*
 * Builds the views and file listings behind the shortcut folder screen. readFolderKey takes the
 * folder key from an intent. getFolderItem turns that key into either the all-folders list from
 * SCFolderManager or a single folder's merged file list. buildFolderItem lists each existing
 * directory of an entry, merges their children, and keeps only files whose extension is in the
 * file type registry. Entries are SCFileAttribute objects, made from java.io.File by
 * toFileAttribute or built as virtual folders by the two create methods.
 */
package cn.norvavio.moffice.main.local.scfolder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.moffice.main.local.scfolder.model.SCFileAttribute;
import cn.norvavio.moffice.main.local.scfolder.model.SCFileItem;
import cn.norvavio.moffice.other.CharSequenceUtils;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class SCFolderUtils {
    /**
     * Lazily built set of extensions from the file type registry. Once filled it is reused and
     * never rebuilt.
     */
    private static HashSet<String> folderKeyCache;

    public static View createDownloadFolderView(Context context) {
        // Pad screens use the pad list item layout; other screens use the phone documents item.
        int resId = DeviceUtil.isPadScreen(context) ? R.layout.pad_home_customfilelist_item : R.layout.phone_documents_files_item;
        FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // With attachToRoot true, inflate returns the FrameLayout itself, so the lookups below
        // search inside it and callers receive the wrapper.
        View ret = LayoutInflater.from(context).inflate(resId, fl, true);
        // The checkbox, date, size, pin and radio controls are hidden, leaving only the download
        // icon and a multi-line label.
        ret.findViewById(R.id.fb_checkbox).setVisibility(View.GONE);
        ImageView iconImg = (ImageView) ret.findViewById(R.id.fb_file_icon);
        iconImg.setImageResource(R.drawable.home_scf_folder_icon_download);
        ret.findViewById(R.id.fb_file_last_modified_date_text).setVisibility(View.GONE);
        ret.findViewById(R.id.fb_filesize_text).setVisibility(View.GONE);
        TextView text = (TextView) ret.findViewById(R.id.fb_filename_text);
        text.setSingleLine(false);
        text.setText(R.string.home_scf_folder_go_to_download_folder);
        ret.findViewById(R.id.fb_thumbtack_checkbox).setVisibility(View.GONE);
        ret.findViewById(R.id.fb_select_radio).setVisibility(View.GONE);
        return ret;
    }

    public static SCFileAttribute toFileAttribute(String path) {
        File f = new File(path);
        SCFileAttribute attributes = new SCFileAttribute();
        // The id comes from File.hashCode, which is derived from the path, so the same path always
        // gives the same id.
        attributes.setId(f.hashCode());
        // For a missing file, java.io.File reports length 0 and modify time 0, so these fields are
        // still filled.
        attributes.setFileSize(f.length());
        attributes.setFolder(f.isDirectory());
        attributes.setModifyTime(new Date(f.lastModified()));
        // A root path such as "/" has an empty name, so "/" is used instead.
        attributes.setName("".equals(f.getName()) ? "/" : f.getName());
        if (f.exists()) {
            attributes.setPath(f.getAbsolutePath());
        } else {
            // A missing file keeps only its bare name as its path.
            attributes.setPath(f.getName());
        }
        return attributes;
    }

    public static SCFileItem buildFolderItem(Context context, SCFolderManager.SCFolderEntry entry) {
        SCFileItem fileItem = null;
        String[] filePaths = entry.paths;
        // A null or empty path list returns null.
        if (filePaths != null && filePaths.length >= 1) {
            SCFileItem subItem;
            List<SCFileItem> fileItems = new ArrayList<SCFileItem>();
            for (int j = 0; j < filePaths.length; ++j) {
                try {
                    // A directory that does not exist throws; it is logged and skipped, as is a
                    // null item, so one bad path does not stop the others.
                    subItem = buildPathItem(filePaths[j]);
                    if (subItem == null) {
                        continue;
                    }
                } catch (FileNotFoundException e) {
                    LogUtil.logWarnWithThrowable("", "#apple#", e);
                    continue;
                }
                fileItems.add(subItem);
            }
            // Null when none of the configured directories could be listed.
            if (fileItems.size() < 1) {
                return null;
            }

            SCFileAttribute parentFileAttribute = createFolderAttribute(context, entry);

            List<SCFileAttribute> fileAttributes = new ArrayList<SCFileAttribute>();
            for (int j = 0; j < fileItems.size(); ++j) {
                // Children from every directory are merged into one flat list, and subfolders are
                // then dropped by filterUninstalled.
                fileAttributes.addAll(Arrays.asList(fileItems.get(j).children));
            }
            List<SCFileAttribute> fileList = filterUninstalled(fileAttributes);

            SCFileAttribute[] childrenArray = fileList
                    .toArray(new SCFileAttribute[fileList.size()]);
            fileItem = new SCFileItem(childrenArray, parentFileAttribute);
        }
        return fileItem;

    }

    public static FileItem getFolderItem(Context context, SCFolderManager scfManager,
            String folderKey) {
        SCFileItem rootItem = null;
        // The special catalog key yields the list of all existing shortcut folders. Any other key
        // yields that folder's files, or null if none of its directories exist.
        if ("SPECIAL_FILE_CATALOG".equals(folderKey)) {
            rootItem = scfManager.getAllFolders(context);
        } else {
            SCFolderManager.SCFolderEntry entry = scfManager.getEntry(folderKey);
            rootItem = buildFolderItem(context, entry);
        }
        return rootItem;
    }

    /**
     * intent为空时，key为默认值，同时不会报错
     */
    public static String readFolderKey(Intent intent) {
        String key  = null;
        if (intent != null) {
            key = intent.getStringExtra("KEY_SCF_FOLDER_ACTIVITY_FOLDERKEY");
        }
        //如果指定了key，且不为空，就用该key
        //如果没有指定key，就用默认key
        //如果intent为空，肯定走默认key
        if (CharSequenceUtils.isNullOrEmpty(key)) {
            key = "SPECIAL_FILE_CATALOG";
        }
        if (intent != null) {
            // The extra is removed after it is read, so a second call on the same intent returns
            // the default key.
            intent.removeExtra("KEY_SCF_FOLDER_ACTIVITY_FOLDERKEY");
        }
        return key;
    }

    /**
     * Synchronized so that concurrent first calls build the set only once. A null extension array
     * leaves the set empty.
     */
    private synchronized static HashSet<String> getInstalledPackages() {
        if (folderKeyCache == null) {
            String[] fileTypes = OfficeApplication.getInstanceFromBase().getFileTypeRegistry().getAllExtensions();
            folderKeyCache = new HashSet<String>();
            if (fileTypes != null) {
                for (String pkg : fileTypes) {
                    folderKeyCache.add(pkg);
                }
            }
        }
        return folderKeyCache;
    }

    private static List<SCFileAttribute> filterUninstalled(List<SCFileAttribute> fileAttributes) {
        List<SCFileAttribute> fileList = new ArrayList<SCFileAttribute>();
        for (SCFileAttribute file : fileAttributes) {
            boolean filtered = false;
            // Folders are always dropped. A file is kept only when its suffix from
            // StringUtils.getSuffix is in the registry set.
            if (file.isFolder()) {
                filtered = true;
            } else {
                String ext = StringUtils.getSuffix(file.getName());
                if (!getInstalledPackages().contains(ext)) {
                    filtered = true;
                }
            }
            if (!filtered) {
                fileList.add(file);
            }
        }
        return fileList;
    }

    public static SCFileAttribute createFrequentlyUsedAttribute(Context context) {
        SCFileAttribute fromFrequently = new SCFileAttribute();
        // The title's string resource id doubles as the attribute id, the same scheme
        // createFolderAttribute uses.
        fromFrequently.setId(R.string.home_scf_folder_from_frequently);
        fromFrequently.setName(context.getString(R.string.home_scf_folder_from_frequently));
        // The path holds the special catalog key rather than a file system path. The creation time
        // is the moment of this call.
        fromFrequently.setPath("SPECIAL_FILE_CATALOG");
        fromFrequently.setFolder(true);
        fromFrequently.setCreateTime(new Date());
        fromFrequently.setVirtualFolder(true);
        return fromFrequently;
    }

    public static SCFileAttribute createFolderAttribute(Context context, SCFolderManager.SCFolderEntry entry) {
        // A null entry or a null context gives null.
        if (entry == null || context == null) {
            return null;
        }
        SCFileAttribute parentFileAttribute = new SCFileAttribute();
        parentFileAttribute.setId(entry.titleRes);
        parentFileAttribute.setName(context.getString(entry.titleRes));
        // The path is set to the folder key, not to a directory.
        parentFileAttribute.setPath(entry.key);
        parentFileAttribute.setFolder(true);
        parentFileAttribute.setIconResId(entry.iconRes);
        parentFileAttribute.setVirtualFolder(true);
        return parentFileAttribute;
    }

    private static SCFileItem buildPathItem(String path) throws FileNotFoundException {
        // A missing path becomes a FileNotFoundException, which buildFolderItem logs before
        // skipping that path.
        if (!FileUtil.fileExists(path)) {
            throw new FileNotFoundException("filepath not exist." + path);
        }
        SCFileItem pathFileItem = listDirectory(path);
        return pathFileItem;
    }

    /**
     * 调用该方法时，应该已经验证path是真实存在的，若path指向的不是文件夹，则返回的fileAttributes为长度为0的SCFileAttribute数组
     * */
    private static SCFileItem listDirectory(String dir) {
        // listFiles also returns null when the directory cannot be read. That case too yields an
        // item with no children and the directory as its parent.
        File[] fl = new File(dir).listFiles();
        SCFileItem item = null;
        if(fl != null){
            SCFileAttribute[] attributes = new SCFileAttribute[fl.length];
            for(int i = 0, l = fl.length; i < l; ++i){
                attributes[i] = toFileAttribute(fl[i].getAbsolutePath());
            }
            
            item = new SCFileItem(attributes, toFileAttribute(dir));
        }else{
            item = new SCFileItem(new SCFileAttribute[0], toFileAttribute(dir));
        }
        
        return item;
    }
}
