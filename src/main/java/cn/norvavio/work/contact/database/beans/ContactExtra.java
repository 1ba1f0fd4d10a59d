/*
 * Holds a kind, a level and a label, which can be set only through the two constructors.
 */
package cn.norvavio.work.contact.database.beans;

public class ContactExtra {
    private int kind;
    private String label;
    private int level;

    public ContactExtra(int kind, int level, String label) {
        this.kind = kind;
        this.label = label;
        this.level = level;
    }

    public ContactExtra(ContactExtra extra){
        // A null source leaves kind and level at 0 and label at null instead of throwing.
        if (extra != null) {
            this.kind = extra.kind;
            this.label = extra.label;
            this.level = extra.level;
        }
    }
}
