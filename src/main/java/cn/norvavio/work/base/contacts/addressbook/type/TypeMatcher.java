/*
 * Tests whether an int type equals 2; no other value matches.
 */
package cn.norvavio.work.base.contacts.addressbook.type;

public class TypeMatcher {
    public static boolean isSecondType(final int type){
        return type == 2;
    }
}
