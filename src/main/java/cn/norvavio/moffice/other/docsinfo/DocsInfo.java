package cn.norvavio.moffice.other.docsinfo;

/**
 * What the document info sheet shows of one document.
 */
public class DocsInfo {
    /** The file name without its extension. */
    public String name;
    public String suffix;
    public String size;
    public String path;
    public String typeName;
    public int titleColor;
    public String modifiedText;
    public int iconRes;
}
