package cn.norvavio.moffice.other;

/**
 * Lookups keyed either by a type name, a numeric type code or an index.
 */
public interface FileTypeRegistry2 {

    int getCountByName(String name);
    int getFlagsByName(String name);
    int getTypeCode(int index);
    int getTypeCodeByName(String name);
    int getIndexByName(String name);
    String getNameByCode(int code);
    int getIconByCode(int code);
    int getIconByName(String name);
    int getSortOrder(String name);
    int[] getColorsByName(String name);
    String getDisplayName(String name);
}
