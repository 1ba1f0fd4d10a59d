package cn.norvavio.moffice.other;

/**
 * The editors' activity slots and the processes they run in, one slot per editor type.
 */
public class MultiActivityNames {
    public static final String[] writerActivities = {"cn.norvavio.moffice.writer.multiactivity.Writer1"};
    public static final String[] writerProcesses = {":writer1"};
    public static final String[] spreadsheetActivities = {"cn.norvavio.moffice.spreadsheet.multiactivity.Spreadsheet1"};
    public static final String[] spreadsheetProcesses = {":spreadsheet1"};
    public static final String[] presentationActivities = {"cn.norvavio.moffice.presentation.multiactivity.Presentation1"};
    public static final String[] presentationProcesses = {":presentation1"};
    public static final String[] pdfActivities = {"cn.norvavio.moffice.pdf.multiactivity.PDFReader1"};
    public static final String[] pdfProcesses = {":pdfreader1"};
}
