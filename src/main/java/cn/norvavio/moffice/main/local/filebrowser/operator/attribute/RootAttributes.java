/*
 * Builds the FileAttribute entries a file browser shows: fixed entries (root, phone, my documents,
 * USB, recent), each with its own numeric id and icon, plus entries made from a File or path
 * string and one entry per readable storage volume. Storage-based entries read their paths from
 * the application's storage object and storage path list. They also consult the sd reverse-mount
 * setting to pick or rewrite the sd card path. Some factories can return null, so callers must
 * check the result.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.attribute;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.resource.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class RootAttributes
{
  public static FileAttribute createRootAttribute(Context paramContext)
  {
    // The root entry uses id 1 and the literal "ROOT" as both name and path. Its creation time is
    // the moment of the call, not any file time.
    FileAttribute localFileAttribute = new FileAttribute();
    localFileAttribute.setId(1);
    localFileAttribute.setName("ROOT");
    localFileAttribute.setPath("ROOT");
    localFileAttribute.setFolder(true);
    localFileAttribute.setCreateTime(new Date());
    return localFileAttribute;
  }
  
  public static FileAttribute createFileAttribute(File paramFile)
  {
    return createFileAttribute(paramFile, false);
  }
  
  public static FileAttribute createFileAttribute(File paramFile, boolean isDirHidden)
  {
    FileAttribute localFileAttribute = new FileAttribute();
    // java.io.File hashes its path, so two File objects for the same path string produce the same
    // id.
    localFileAttribute.setId(paramFile.hashCode());
    // For a file that does not exist, length and lastModified return 0, so the size is 0 and the
    // modify time is the epoch.
    localFileAttribute.setFileSize(paramFile.length());
    localFileAttribute.setFolder(paramFile.isDirectory());
    localFileAttribute.setModifyTime(new Date(paramFile.lastModified()));
    // new File("/") has an empty name, so the filesystem root is labelled "/" instead of a blank
    // name.
    localFileAttribute.setName("".equals(paramFile.getName()) ? "/" : paramFile.getName());
    // Only an existing file gets its absolute path. A missing one keeps just its bare name as
    // path; for example, a missing new File("/a/b.doc") gets path "b.doc".
    if (paramFile.exists()) {
      localFileAttribute.setPath(paramFile.getAbsolutePath());
    } else {
      localFileAttribute.setPath(paramFile.getName());
    }
    localFileAttribute.setForceDirectoryHidden(isDirHidden);
    return localFileAttribute;
  }
  
  public static FileAttribute createFileAttribute(String paramString, boolean isDirHidden)
  {
    return createFileAttribute(new File(paramString), isDirHidden);
  }
  
  private static boolean isUsbPath(String path)
  {
    // "usb" anywhere in the path matches, e.g. "/mnt/USBdisk" or "/storage/usbotg".
    Pattern pattern = Pattern.compile("usb", Pattern.CASE_INSENSITIVE);
    return pattern.matcher(path).find();
  }
  
  public static FileAttribute createMyDocumentsAttribute(Context paramContext)
  {
    FileAttribute localFileAttribute = new FileAttribute();
    localFileAttribute.setId(3);
    localFileAttribute.setName(paramContext.getString(R.string.documentmanager_myDocumentsRootName));
    localFileAttribute.setPath(OfficeApplication.getInstanceFromBase().getStorage().getMyDocumentsPath());
    localFileAttribute.setFolder(true);
    localFileAttribute.setIconResId(R.drawable.home_icon_mydocuments);
    return localFileAttribute;
  }
  
  public static FileAttribute createNamedMyDocumentsAttribute(Context paramContext)
  {
    // This entry is optional and is null when no secondary documents path is configured.
    if (OfficeApplication.getInstanceFromBase().getStorage().getSecondaryDocumentsPath() == null) {
      return null;
    }
    // The normalized copy is used only to build the label; the stored path is the raw getter
    // value. For example, "/storage/sd1/Documents/" loses its trailing slash, rootPath becomes
    // "/storage/sd1", dirName is "sd1", and the name becomes the my-documents label followed by
    // "(sd1)".
    String curAbPath = OfficeApplication.getInstanceFromBase().getStorage().getSecondaryDocumentsPath().replace('\\', '/');
    if (curAbPath.endsWith("/")) {
      curAbPath = curAbPath.substring(0, curAbPath.length() - 1);
    }
    // After normalizing, the path must still contain a '/'. Otherwise lastIndexOf returns -1 and
    // substring(0, -1) throws StringIndexOutOfBoundsException.
    String rootPath = curAbPath.substring(0, curAbPath.lastIndexOf('/'));
    String dirName = rootPath.substring(rootPath.lastIndexOf('/') + 1);
    final FileAttribute fileAttribute = new FileAttribute();
    fileAttribute.setId(3);
    final String myDocuments = paramContext.getString(R.string.documentmanager_myDocumentsRootName);
    fileAttribute.setName(myDocuments + "(" + dirName + ")");
    fileAttribute.setPath(OfficeApplication.getInstanceFromBase().getStorage().getSecondaryDocumentsPath());
    fileAttribute.setFolder(true);
    fileAttribute.setIconResId(R.drawable.home_icon_mydocuments);
    return fileAttribute;
  }
  
  public static FileAttribute createSdCardAttribute(Context paramContext)
  {
    FileAttribute localFileAttribute = new FileAttribute();
    // The label reads as the phone string when the sd card is treated as the device, and as the sd
    // card string otherwise.
    String str = VersionManager.getInstance().isSdcardAsDevice() ? paramContext.getString(R.string.documentmanager_phone)
        : paramContext.getString(R.string.documentmanager_sdcard);
    localFileAttribute.setId(4);
    localFileAttribute.setName(str);
    localFileAttribute.setPath(OfficeApplication.getInstanceFromBase().getStorage().getSdcardPath());
    localFileAttribute.setFolder(true);
    localFileAttribute.setIconResId(R.drawable.home_sdcard_icon);
    // The reverse-mount value picks the path. With null, the storage sd card path is kept. With an
    // empty value, the first storage path is used. With any other value, the first storage path
    // containing it is used.
    String uservalue = VersionManager.getInstance().getSdReverseMount();
    boolean canRead = uservalue != null;
    if (canRead)
    {
      boolean isPathSet = !uservalue.equals("");
      List<String> list = OfficeApplication.getInstanceFromBase().getStoragePaths();
      if ((list != null) && (list.size() > 0))
      {
        if (isPathSet) {
          // The first match wins. For example, value "ext" with paths ["/storage/emulated/0",
          // "/storage/extSdCard"] selects "/storage/extSdCard". With no match, the default path
          // stays.
          for (int i = 0; i < list.size(); i++)
          {
            String folder = list.get(i);
            if (folder.contains(uservalue))
            {
              localFileAttribute.setPath(folder);
              break;
            }
          }
        } else {
          localFileAttribute.setPath(list.get(0));
        }
      }
    }
    // The result is null when neither the storage object nor the path list supplied a path.
    if (localFileAttribute.getPath() == null) {
      localFileAttribute = null;
    }
    return localFileAttribute;
  }
  
  public static FileAttribute createPathAttribute(String path)
  {
    // Gives the same result as createFileAttribute(path, false).
    return createFileAttribute(new File(path), false);
  }
  
  public static FileAttribute createUsbAttribute(Context paramContext)
  {
    FileAttribute localFileAttribute = new FileAttribute();
    String str = paramContext.getString(R.string.documentmanager_usb);
    localFileAttribute.setId(5);
    localFileAttribute.setName(str);
    // The USB path is taken as is, with no null check, unlike the sd card factory above.
    localFileAttribute.setPath(OfficeApplication.getInstanceFromBase().getUsbPath());
    localFileAttribute.setFolder(true);
    localFileAttribute.setIconResId(R.drawable.home_open_usb_icon);
    return localFileAttribute;
  }
  
  public static FileAttribute createPhoneAttribute(Context paramContext)
  {
    FileAttribute localFileAttribute = new FileAttribute();
    localFileAttribute.setId(2);
    localFileAttribute.setName(paramContext.getString(R.string.documentmanager_phone));
    // The phone entry, id 2, points at the filesystem root.
    localFileAttribute.setPath("/");
    localFileAttribute.setFolder(true);
    localFileAttribute.setIconResId(R.drawable.documents_icon_phone);
    return localFileAttribute;
  }
  
  public static ArrayList<FileAttribute> createStorageAttributes(Context context)
  {
    // The result is null when the storage path list is null. It is an empty list when no listed
    // folder is readable.
    List<String> otherLocations = OfficeApplication.getInstanceFromBase().getStoragePaths();
    ArrayList<FileAttribute> storageLocations = null;
    if (otherLocations != null)
    {
      int otherLocationCount = otherLocations.size();
      storageLocations = new ArrayList<FileAttribute>();
      String userValue = VersionManager.getInstance().getSdReverseMount();
      boolean canRead = userValue != null;
      boolean isPathSet = !TextUtils.isEmpty(userValue);
      for (int i = 0; i < otherLocationCount; i++)
      {
        String folder = otherLocations.get(i);
        // Unreadable folders are skipped, but ids keep the original index. For example, with three
        // paths whose middle one is unreadable, the ids are 7 and 9.
        if (FileUtil.isFileReadable(folder))
        {
          FileAttribute fileAttribute = new FileAttribute();
          fileAttribute.setName(StringUtils.getFileName(folder));
          fileAttribute.setPath(folder);
          fileAttribute.setId(i + 7);
          fileAttribute.setFolder(true);
          // "usb" anywhere in the path, in any case, selects the USB label and icon. For example,
          // "/storage/usbotg" is labelled USB; every other path gets the sd card label and icon.
          if (isUsbPath(folder))
          {
            fileAttribute.setName(context.getString(R.string.documentmanager_usb) + "(" + fileAttribute.getName() + ")");
            fileAttribute.setIconResId(R.drawable.home_open_usb_icon);
          }
          else
          {
            fileAttribute.setName(context.getString(R.string.documentmanager_sdcard) + "(" + fileAttribute.getName() + ")");
            fileAttribute.setIconResId(R.drawable.home_sdcard_icon);
          }
          // A set reverse-mount value contained in this folder replaces the path with the storage
          // sd card path. The label is rebuilt from that path's file name, while the icon chosen
          // above stays.
          if ((canRead) && (isPathSet) && (folder.contains(userValue)))
          {
            fileAttribute.setPath(OfficeApplication.getInstanceFromBase().getStorage().getSdcardPath());
            fileAttribute.setName(context.getString(R.string.documentmanager_sdcard) + "(" + StringUtils.getFileName(OfficeApplication.getInstanceFromBase().getStorage().getSdcardPath()) + ")");
          }
          storageLocations.add(fileAttribute);
        }
      }
    }
    return storageLocations;
  }
  
  public static FileAttribute createRecentAttribute(Context paramContext)
  {
    // The recent entry sets no id or path, only the tag flag and the folder flag.
    FileAttribute localFileAttribute = new FileAttribute();
    localFileAttribute.setName(paramContext.getString(R.string.documentmanager_open_recent));
    localFileAttribute.setTag(true);
    localFileAttribute.setFolder(true);
    return localFileAttribute;
  }
}
