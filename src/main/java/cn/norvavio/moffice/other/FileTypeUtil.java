/*
 * Classifies file paths by extension using static tables: a readable format label, a format
 * category and an office-document check. The extension-group map and the office set are each
 * filled lazily, on the first call to getFileType or isOfficeFile that finds them empty. Every
 * lookup takes its extension from StringUtils.getExtensionName.
 */
package cn.norvavio.moffice.other;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileTypeUtil {

	/**
	 * Keyed by one extension per category whose uppercase form is passed to FILETYPE.valueOf; the
	 * value lists every extension in that category.
	 */
	private static HashMap<String, List<String>> extensionGroups = new HashMap<String, List<String>>();
	/**
	 * Office extensions, left empty until isOfficeFile first runs.
	 */
	private static Set<String> officeTypes = new HashSet<String>();

	private static final String[] wordExtensions = new String[]{"wps", "wpt", "doc", "dot"};
	private static final String[] wordXmlExtensions = new String[]{"docx", "dotx", "docm", "dotm"};
	private static final String[] excelExtensions = new String[]{"et", "ett", "xls", "xlt", "csv"};
	private static final String[] excelXmlExtensions = new String[]{"xlsx", "xltx", "xlsm", "xltm"};

	private static final String[] pptExtensions = new String[]{"dps", "dpt", "ppt", "pot", "pps"};
	private static final String[] pptXmlExtensions = new String[]{"pptx", "potx", "ppsx"};

	private static final String[] pdfExtensions = new String[]{"pdf"};
	private static final String[] textExtensions = new String[]{"txt", "log"};

	private static final String[] htmlExtensions = new String[]{"htm", "html", "mht", "enml"};
	private static final String[] rtfExtensions = new String[]{"rtf"};

	/**
	 * Lowercases the extension and swaps in a label for known formats, otherwise returning the
	 * lowercased extension; e.g. "Report.DOCX" gives "MS Word 2007/2010" and "notes.TXT" gives
	 * "txt".
	 */
	public static String getDisplayName(String filePath) {
		String extension = StringUtils.getExtensionName(filePath).toLowerCase();
		if ("doc".equals(extension)) {
			extension = "MS Word 97-2003";
		} else if ("docx".equals(extension)) {
			extension = "MS Word 2007/2010";
		} else if ("xls".equals(extension)) {
			extension = "MS Excel 97-2003";
		} else if ("xlsx".equals(extension)) {
			extension = "MS Excel 2007/2010";
		} else if ("ppt".equals(extension)) {
			extension = "MS PowerPoint 97-2003";
		} else if ("pptx".equals(extension)) {
			extension = "MS PowerPoint 2007/2010";
		} else if ("pdf".equals(extension)) {
			extension = "pdf";
		} else if ("et".equals(extension)) {
			extension = "et";
		} else if ("wps".equals(extension)) {
			extension = "wps";
		} else if ("rtf".equals(extension)) {
			// RTF gets the same label as legacy Word files.
			extension = "MS Word 97-2003";
		}
		return extension;
	}

	private static void initExtensionGroups() {
		extensionGroups.put("doc", Arrays.asList(wordExtensions));
		extensionGroups.put("docx", Arrays.asList(wordXmlExtensions));
		extensionGroups.put("xls", Arrays.asList(excelExtensions));
		extensionGroups.put("xlsx", Arrays.asList(excelXmlExtensions));
		extensionGroups.put("ppt", Arrays.asList(pptExtensions));
		extensionGroups.put("pptx", Arrays.asList(pptXmlExtensions));
		extensionGroups.put("pdf", Arrays.asList(pdfExtensions));
		extensionGroups.put("txt", Arrays.asList(textExtensions));
		extensionGroups.put("html", Arrays.asList(htmlExtensions));
		extensionGroups.put("rtf", Arrays.asList(rtfExtensions));
	}

	public static FILETYPE getFileType(String filePath) {
		// Groups are filled once, when the map is found empty.
		if (extensionGroups.isEmpty()) {
			initExtensionGroups();
		}

		String IGNORE_STR = StringUtils.getExtensionName(filePath);
		// Extensions outside every group fall back to TXT.
		FILETYPE fileType = FILETYPE.TXT;
		// No extension appears in two lists, so HashMap iteration order cannot change the result;
		// e.g. "sheet.CSV" lowercases to "csv", found under "xls", giving FILETYPE.XLS.
		for (String key : extensionGroups.keySet()) {
			List<String> extensions = extensionGroups.get(key);
			if (extensions.contains(IGNORE_STR.toLowerCase())) {
				fileType = FILETYPE.valueOf(key.toUpperCase());
				break;
			}
		}
		return fileType;
	}

	private static void initOfficeTypes() {
		officeTypes.add("doc");
		officeTypes.add("docx");
		officeTypes.add("xls");
		officeTypes.add("xlsx");
		officeTypes.add("ppt");
		officeTypes.add("pptx");
		officeTypes.add("wps");
		officeTypes.add("et");
		officeTypes.add("dps");
	}

	public static boolean isOfficeFile(String filename) {
		String fileExt = StringUtils.getExtensionName(filename);
		// The set holds lowercase entries, and the extension is compared exactly as returned.
		if (officeTypes.isEmpty()) {
			initOfficeTypes();
		}
		return officeTypes.contains(fileExt);
	}
}
