/*
 * Base contact whose UI type is 10 for contact types 1, 2 and 3, and 6 for any other type such as
 * 0.
 */
package cn.norvavio.work.contact.database.beans;

public class ExternalContact extends BaseContact {
    @Override
    public int getUIContactType() {
        int type;
        switch (getContactType()) {
            case 1:
            case 2:
            case 3:
                type = 10;
                break;

            default:
                type = 6;
        }
        return type;
    }
}
