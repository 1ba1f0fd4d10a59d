package cn.norvavio.work.contact.loaders.request.serverbeans;

import cn.norvavio.work.base.NeededForReflection;

import java.util.LinkedList;

/**
 * One entry of a user's "contactInformations": a number (phone or mail address) and its data type,
 * which is the mimetype id of the row kept in contacts_data (0 and 1 phones, 2 mail).
 */
@NeededForReflection
public class ContactInformation {
    private int type;
    private String number;

    public int getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Every data type a detail can carry; the caller removes those it wrote and deletes the rest.
     */
    public static LinkedList<Integer> getAllDataType() {
        LinkedList<Integer> types = new LinkedList<Integer>();
        types.add(0);
        types.add(1);
        types.add(2);
        return types;
    }
}
