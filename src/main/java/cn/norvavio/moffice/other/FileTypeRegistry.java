/*
 * Sorts file names into writer, spreadsheet, presentation, pdf, text, code and html groups by
 * extension, and reads the localized help index from app assets. The constructor fills every
 * extension list through init; the file checks then look up a lower-cased extension and the
 * getters hand out arrays built from those lists. loadHelpItems picks a Help.xml for the device
 * type and language, falls back to a default folder, and turns each help element into a HelpEntry.
 */
package cn.norvavio.moffice.other;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import javax.xml.parsers.DocumentBuilderFactory;

public class FileTypeRegistry {

    private static final String[] writerExtensions = {"wps", "wpt", "doc", "dot", "docx", "dotx", "docm", "dotm", "rtf"};
    private static final String[] spreadsheetExtensions = {"et", "ett", "xls", "xlsx", "xlt", "xltx", "csv", "xlsm", "xltm", "xlsb"};
    private static final String[] presentationExtensions = {"ppt", "pot", "pps", "dps", "dpt", "pptx", "potx", "ppsx", "pptm", "potm", "ppsm"};
    private static final String[] pdfExtensions = {"pdf"};
    private static final String[] textExtensions = {"txt"};
    public static final String[] htmlExtensions = {"xml", "htm", "html", "mht", "mhtm", "mhtml"};
    private static final String[] codeExtensions = {"log", "lrc", "c", "cpp", "h", "asm", "s", "java", "asp", "bat", "bas", "prg", "cmd"};
    /**
     * Static and shared by all instances: each construction appends the same five language codes
     * again.
     */
    public static final List<String> supportedLanguages = new ArrayList<String>();
    private List<String> allExtensions = new ArrayList<String>();
    private List<String> documentExtensions = new ArrayList<String>();
    private List<String> spreadsheetExtensionList = new ArrayList<String>();
    private List<String> presentationExtensionList = new ArrayList<String>();
    private List<String> pdfExtensionList = new ArrayList<String>();
    private List<String> textExtensionList = new ArrayList<String>();
    private List<String> codeExtensionList = new ArrayList<String>();
    private List<String> writerExtensionList = new ArrayList<String>();
    private List<String> htmlExtensionList = new ArrayList<String>();
    private Context context;

    /**
     * One help topic: path is the asset path of its page, extra is null for every entry built by
     * loadHelpItems, and only the name has a getter.
     */
    public class HelpEntry {
        private String name;
        private String path;
        private String extra;

        public HelpEntry(String name, String path, String extra) {
            this.name = name;
            this.path = path;
            this.extra = extra;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Accepts every string without looking at it.
     */
    public boolean isSupported(String str) {
        return true;
    }

    public FileTypeRegistry(Context context) {
        this.context = context;
        supportedLanguages.add("ar");
        supportedLanguages.add("iw");
        supportedLanguages.add("ja-JP");
        supportedLanguages.add("ru-RU");
        supportedLanguages.add("zh-CN");
        // init runs last because the checks and getters read the lists it fills; each further call
        // to init appends every extension again.
        init();
    }

    private void initExtensionLists() {
        htmlExtensionList.addAll(Arrays.asList(htmlExtensions));
        writerExtensionList.addAll(Arrays.asList(writerExtensions));
        textExtensionList.addAll(Arrays.asList(textExtensions));
        codeExtensionList.addAll(Arrays.asList(codeExtensions));
        documentExtensions.addAll(writerExtensionList);
        documentExtensions.addAll(textExtensionList);
        documentExtensions.addAll(codeExtensionList);
        // The html entries join the code list only after documentExtensions copied it, so
        // isDocumentFile("page.html") is false while getCodeExtensions includes "html".
        codeExtensionList.addAll(htmlExtensionList);
        spreadsheetExtensionList.addAll(Arrays.asList(spreadsheetExtensions));
        presentationExtensionList.addAll(Arrays.asList(presentationExtensions));
        pdfExtensionList.addAll(Arrays.asList(pdfExtensions));
        // allExtensions holds each code extension twice (via documentExtensions and
        // codeExtensionList) and each html extension twice (directly and via codeExtensionList);
        // "log" and "xml" each occur two times.
        allExtensions.addAll(documentExtensions);
        allExtensions.addAll(spreadsheetExtensionList);
        allExtensions.addAll(presentationExtensionList);
        allExtensions.addAll(pdfExtensionList);
        allExtensions.addAll(htmlExtensionList);
        allExtensions.addAll(codeExtensionList);
    }

    /**
     * Opens a file packaged in the APK assets; the caller closes the stream.
     */
    public static InputStream openAsset(Context context, String name) throws IOException {
        return context.getResources().getAssets().open(name);
    }

    public List<HelpEntry> loadHelpItems() {
        List<HelpEntry> items;
        InputStream inputStream = null;
        try {
            // Tablets read help/pad/<lang>/Help.xml, other devices help/<lang>/Help.xml; with
            // Define.langCode "zh-CN" a phone opens help/zh-CN/Help.xml.
            String helpXmlFile = DeviceUtil.isPad(this.context) ? "help/pad/%s/Help.xml" : "help/%s/Help.xml";
            String path = StringUtils.format(helpXmlFile, new Object[]{Define.langCode});
            // A missing localized index is not an error: its IOException is swallowed and the
            // default folder is tried; if that open fails too, its IOException reaches the outer
            // catch and null is returned.
            try {
                inputStream = openAsset(this.context, path);
            } catch (IOException e0) {
                inputStream = null;
            }
            if (inputStream == null) {
                path = StringUtils.format(helpXmlFile, new Object[]{"default"});
                inputStream = openAsset(this.context, path);
            }
            if (inputStream == null) {
                return null;
            }
            items = new ArrayList<HelpEntry>();
            // Page paths are resolved against the folder that actually supplied Help.xml, so a
            // fallback index links into the default folder.
            String parentFolder = StringUtils.getParentPath(path);
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement().getElementsByTagName("help");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Node type 1 is the DOM ELEMENT_NODE constant, so only element nodes are read.
                if (node.getNodeType() == 1) {
                    Element element = (Element) node;
                    NodeList names = element.getElementsByTagName("name");
                    NodeList files = element.getElementsByTagName("file");
                    // Entries with a missing or repeated name or file are skipped; the value is
                    // the first child node's, so <name>Intro</name> yields "Intro".
                    if (names.getLength() == 1 && files.getLength() == 1) {
                        String name = names.item(0).getChildNodes().item(0).getNodeValue();
                        String file = files.item(0).getChildNodes().item(0).getNodeValue();
                        items.add(new HelpEntry(name, parentFolder + File.separator + file, null));
                    }
                }
            }
            return items;
        } catch (IOException e1) {
            return null;
        } catch (SAXException e2) {
            return null;
        } catch (ParserConfigurationException e3) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e6) {
                }
            }
        }
    }

    public void init() {
        initExtensionLists();
    }

    public boolean isDocumentFile(String fileName) {
        // Unlike the other checks, an empty extension is not replaced by the whole name here.
        return documentExtensions.contains(StringUtils.getExtensionName(fileName).toLowerCase());
    }

    public String[] getAllExtensions() {
        return allExtensions.toArray(new String[0]);
    }

    public boolean isSpreadsheetFile(String fileName) {
        String ext = StringUtils.getExtensionName(fileName);
        // An empty extension makes the whole argument be compared instead.
        if (ext.equals("")) {
            ext = fileName;
        }
        String lowerExt = ext.toLowerCase();
        if (spreadsheetExtensionList.contains(lowerExt)) {
            return true;
        }
        // "bk" is accepted only when VersionManager.isSupported is true, and it is compared before
        // lower-casing, so only the lower-case form matches.
        if (VersionManager.isSupported() && ext.equals(".bk".substring(1))) {
            return true;
        }
        return false;
    }

    /**
     * Each getter builds a new array, so callers may change it without touching the registry's
     * lists.
     */
    public String[] getWriterExtensions() {
        return writerExtensionList.toArray(new String[0]);
    }

    public boolean isPresentationFile(String fileName) {
        String ext = StringUtils.getExtensionName(fileName);
        if (ext.equals("")) {
            ext = fileName;
        }
        ext = ext.toLowerCase();
        return presentationExtensionList.contains(ext);
    }

    public String[] getSpreadsheetExtensions() {
        return spreadsheetExtensionList.toArray(new String[0]);
    }

    public boolean isPdfFile(String fileName) {
        String ext = StringUtils.getExtensionName(fileName);
        if (ext.equals("")) {
            ext = fileName;
        }
        return pdfExtensionList.contains(ext.toLowerCase());
    }

    public String[] getTextExtensions() {
        return textExtensionList.toArray(new String[0]);
    }

    public String[] getCodeExtensions() {
        return codeExtensionList.toArray(new String[0]);
    }

    public String[] getPdfExtensions() {
        return pdfExtensionList.toArray(new String[0]);
    }

    public String[] getPresentationExtensions() {
        return presentationExtensionList.toArray(new String[0]);
    }
}
