/*
 * Maps a file name or display name to a drawable resource id for list icons. getFileIcon tries an
 * extension lookup first, then a match against localized storage labels, then a match against
 * localized special-folder labels, and falls back to a generic icon if none match. The extension
 * lookup reads extension groups from the SupportedIcons.xml asset on first use, keeps them in
 * supportedIcons, and indexes each group by its position in the file. init must be called before
 * any lookup, because the label comparisons and the asset read go through the stored Context.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.graphics.Bitmap;

import cn.norvavio.moffice.resource.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import javax.xml.parsers.DocumentBuilderFactory;

public class FileIconResolver {

    private Context context = null;
    /**
     * Extension lists in asset order: index n is the n-th non-empty child element of the XML root,
     * and each inner list holds that group's string values.
     */
    private List<List<String>> supportedIcons = null;
    private HashMap<Integer, Bitmap> iconCache = null;
    /**
     * Set only after a complete parse; while it is false, getIconByExtension parses the asset
     * again on every call.
     */
    private boolean iconsLoaded = false;

    public FileIconResolver() {
    }

    /**
     * Returns null rather than throwing for an index past the end, and containsIgnoreCase treats
     * null as no match; with eight groups loaded, index 10 gives null.
     */
    private List<String> getIconGroup(int group) {
        return supportedIcons != null && supportedIcons.size() > group ? supportedIcons
                .get(group) : null;
    }

    /**
     * Compares the name against each localized special-folder label in turn and returns the first
     * match's icon, or -1 if none equals it; a null name matches nothing because equals(null) is
     * false.
     */
    private int getSpecialFolderIcon(String displayName) {
        int icon = -1;
        if (context.getString(R.string.home_scf_folder_download).equals(
                displayName)) {
            icon = getDownloadFolderIcon();
        } else if (context.getString(R.string.home_scf_folder_gmail).equals(
                displayName)) {
            icon = getGmailFolderIcon();
        } else if (context.getString(R.string.home_scf_folder_mailmaster)
                .equals(displayName)) {
            icon = getMailmasterFolderIcon();
        } else if (context.getString(R.string.home_scf_folder_nfc).equals(
                displayName)) {
            icon = getNfcFolderIcon();
        } else if (context.getString(R.string.home_scf_folder_qq).equals(
                displayName)) {
            icon = getQqFolderIcon();
        } else if (context.getString(R.string.home_scf_folder_qqbrowser)
                .equals(displayName)) {
            icon = getQqBrowserFolderIcon();
        } else if (context.getString(R.string.home_scf_folder_qqmail).equals(
                displayName)) {
            icon = getQqMailFolderIcon();
        } else if (context.getString(R.string.home_scf_folder_ucbrowser)
                .equals(displayName)) {
            icon = getUcBrowserFolderIcon();
        } else if (context.getString(R.string.home_scf_folder_wechat).equals(
                displayName)) {
            icon = getWechatFolderIcon();
        } else if (context.getString(R.string.home_scf_folder_yahoo).equals(
                displayName)) {
            icon = getYahooFolderIcon();
        }
        return icon;
    }

    private void loadSupportedIcons() {
        // The list is rebuilt on each attempt, so groups left over from a failed earlier parse are
        // discarded.
        supportedIcons = new ArrayList<List<String>>();
        try {

            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document dom = builder.parse(context.getResources().getAssets()
                    .open("SupportedIcons.xml"));
            Element root = dom.getDocumentElement();

            NodeList items = root.getChildNodes();
            for (int i = 0; i < items.getLength(); i++) {
                Node item = items.item(i);
                // Only children that have content count as groups; whitespace text nodes between
                // elements have no children and are skipped, so they do not shift group indices.
                if (item.hasChildNodes()) {
                    Element group = (Element) item;
                    // getElementsByTagName searches all descendants of the group, not only its
                    // direct children.
                    NodeList filetypes = group.getElementsByTagName("string");
                    List<String> filetypelist = new ArrayList<String>();
                    for (int j = 0; j < filetypes.getLength(); j++) {
                        Node filetype = filetypes.item(j);
                        // A string element with text contributes that text; an empty one adds its
                        // own node value, which DOM defines as null for an element.
                        if (filetype.hasChildNodes()) {
                            filetypelist.add(filetype.getChildNodes().item(0)
                                    .getNodeValue());
                        } else {
                            filetypelist.add(filetype.getNodeValue());
                        }
                    }
                    supportedIcons.add(filetypelist);
                }
            }
            // Reached only when parsing finishes; any caught exception leaves the flag false, so
            // the next lookup retries.
            iconsLoaded = true;
        } catch (IOException e) {

        } catch (SAXException e) {

        } catch (ParserConfigurationException e) {

        }
    }

    private int getPictureIcon() {
        return R.drawable.home_icon_picturenormal;
    }

    private int getPdfIcon() {
        return R.drawable.documents_icon_pdf;
    }

    private int getTextIcon() {
        return R.drawable.documents_icon_text;
    }

    private int getDocIcon() {
        return R.drawable.documents_icon_doc;
    }

    private int getXlsIcon() {
        return R.drawable.documents_icon_xls;
    }

    private int getPptIcon() {
        return R.drawable.documents_icon_ppt;
    }

    private int getZipIcon() {
        return R.drawable.documents_icon_zip;
    }

    public int getDownloadFolderIcon() {
        return R.drawable.home_scf_folder_icon_download;
    }

    /**
     * A null name is treated as a folder and gets the default folder icon at once. Otherwise each
     * later stage runs only while the result is still -1, so an extension match wins over a
     * storage or special-folder label. For example, a name with no extension match that equals the
     * phone label gets the phone icon.
     */
    public int getFileIcon(String filenameOrDisplayName) {
        int ret = -1;
        if (filenameOrDisplayName == null) {
            ret = getDefaultFolderIcon();
        } else {
            ret = getIconByExtension(StringUtils
                    .getExtensionName(filenameOrDisplayName));
        }

        if (-1 == ret) {
            ret = getStorageIcon(filenameOrDisplayName);
        }

        if (-1 == ret) {
            ret = getSpecialFolderIcon(filenameOrDisplayName);
        }

        return -1 != ret ? ret : R.drawable.home_icon_other;
    }

    /**
     * Supplies the Context used for localized labels and for opening the asset.
     */
    public void init(Context context) {
        this.context = context;
        this.iconCache = new HashMap<Integer, Bitmap>();
    }

    /**
     * Case-insensitive membership test; a null list gives false, and str must be non-null whenever
     * the list has entries.
     */
    public boolean containsIgnoreCase(List<String> array, String str) {
        if (array != null) {
            for (final String s : array) {
                if (str.equalsIgnoreCase(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getGmailFolderIcon() {
        return R.drawable.home_scf_folder_icon_gmail;
    }

    /**
     * Loads the groups lazily, then checks group indices 0, 1, 3, 5, 6, 7 and 10 in that order for
     * the picture, PDF, text, doc, xls, ppt and zip icons. The first group containing the
     * extension wins, so an extension listed in two of them gets the earlier icon. An empty
     * extension, or groups that failed to load, yield -1.
     */
    public int getIconByExtension(String extension) {
        int ret = -1;
        if (!iconsLoaded) {
            loadSupportedIcons();
        }

        if (iconsLoaded && extension.length() > 0) {
            if (true == containsIgnoreCase(getIconGroup(0), extension)) {
                ret = getPictureIcon();
            } else if (true == containsIgnoreCase(getIconGroup(1), extension)) {
                ret = getPdfIcon();
            } else if (true == containsIgnoreCase(getIconGroup(3), extension)) {
                ret = getTextIcon();
            } else if (true == containsIgnoreCase(getIconGroup(5), extension)) {
                ret = getDocIcon();
            } else if (true == containsIgnoreCase(getIconGroup(6), extension)) {
                ret = getXlsIcon();
            } else if (true == containsIgnoreCase(getIconGroup(7), extension)) {
                ret = getPptIcon();
            } else if (true == containsIgnoreCase(getIconGroup(10), extension)) {
                ret = getZipIcon();
            }
        }
        return ret;
    }

    public int getMailmasterFolderIcon() {
        return R.drawable.home_scf_folder_icon_mailmaster;
    }

    /**
     * Tests the my-documents and phone labels by exact match, then the sdcard and usb labels by
     * exact match or as a prefix, so the sdcard label followed by a suffix still gets the sdcard
     * icon. Tests run in this order and the first match decides; the result is -1 when nothing
     * matches.
     */
    public int getStorageIcon(String filenameOrDisplayName) {
        int icon = -1;
        if (context
                .getString(R.string.documentmanager_myDocumentsRootName)
                .equals(filenameOrDisplayName)) {
            icon = getMyDocumentsIcon();
        } else if (context.getString(R.string.documentmanager_phone).equals(
                filenameOrDisplayName)) {
            icon = getPhoneIcon();
        } else if (context.getString(R.string.documentmanager_sdcard).equals(
                filenameOrDisplayName)
                || (filenameOrDisplayName != null && filenameOrDisplayName
                        .startsWith(context
                                .getString(R.string.documentmanager_sdcard)))) {
            icon = getSdcardIcon();
        } else if (context.getString(R.string.documentmanager_usb).equals(
                filenameOrDisplayName)
                || (filenameOrDisplayName != null && filenameOrDisplayName
                        .startsWith(context
                                .getString(R.string.documentmanager_usb)))) {
            icon = getUsbIcon();
        }
        return icon;
    }

    public int getNfcFolderIcon() {
        return R.drawable.home_scf_folder_icon_nfc;
    }

    public int getQqFolderIcon() {
        return R.drawable.home_scf_folder_icon_qq;
    }

    public int getQqBrowserFolderIcon() {
        return R.drawable.home_scf_folder_icon_qqbrowser;
    }

    public int getQqMailFolderIcon() {
        return R.drawable.home_scf_folder_icon_qqmail;
    }

    public int getUcBrowserFolderIcon() {
        return R.drawable.home_scf_folder_icon_ucbrowser;
    }

    public int getWechatFolderIcon() {
        return R.drawable.home_scf_folder_icon_wechat;
    }

    public int getYahooFolderIcon() {
        return R.drawable.home_scf_folder_icon_yahoo;
    }

    public int getUsbIcon() {
        return R.drawable.home_open_usb_icon;
    }

    public int getMyDocumentsIcon() {
        return R.drawable.home_icon_mydocuments;
    }

    public int getSdcardIcon() {
        return R.drawable.home_sdcard_icon;
    }

    public int getPhoneIcon() {
        return R.drawable.documents_icon_phone;
    }

    public int getDefaultFolderIcon() {
        return R.drawable.documents_icon_folder;
    }
}
