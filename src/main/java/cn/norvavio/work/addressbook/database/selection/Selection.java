/*
 * Carries a SQL where clause with ? placeholders and the matching argument values in order, as
 * built by SelectionBuilder and passed to query and update.
 */
package cn.norvavio.work.addressbook.database.selection;

public class Selection {

    /** 要查询的where语句  */
    public String whereClause;
    /** 参数  */
    public String[] selectionArgs;

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public Selection(String whereClause, String[] args) {
        this.whereClause = whereClause;
        selectionArgs = args;
    }
}
