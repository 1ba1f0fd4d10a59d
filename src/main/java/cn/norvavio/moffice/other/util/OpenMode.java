package cn.norvavio.moffice.other.util;

public enum OpenMode {
    Normal,
    ReadOnly,
    ReadMode,
    SaveOnly,
    EditMode;

    public static final OpenMode fromString(String str) {
        OpenMode mode = Normal;
        if (str != null && str.length() >= 1) {
            if (str.equalsIgnoreCase("ReadOnly")) {
                return ReadOnly;
            }
            if (str.equalsIgnoreCase("ReadMode")) {
                return ReadMode;
            }
            if (str.equalsIgnoreCase("SaveOnly")) {
                return SaveOnly;
            }
            if (str.equalsIgnoreCase("EditMode")) {
                mode = EditMode;
            }
        }
        return mode;
    }
}
