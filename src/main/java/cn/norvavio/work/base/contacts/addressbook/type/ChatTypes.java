/*
 * Integer chat type constants and preset arrays of them. Some arrays list literal values, while
 * TYPES_ALL, TYPES_FIRST and TYPES_2_3 copy TYPE_1 to TYPE_3 when the class initializes.
 */
package cn.norvavio.work.base.contacts.addressbook.type;

public class ChatTypes {
    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;
    public static int[] TYPES_1_2 = new int[]{1, 2};
    public static int[] TYPES_2 = new int[]{2};
    public static int[] TYPES_1 = new int[]{1};
    /**
     * The values are copied when the class initializes, so later assignments to TYPE_1, TYPE_2 or
     * TYPE_3 do not change this array.
     */
    public static int[] TYPES_ALL = new int[]{TYPE_1, TYPE_2, TYPE_3};
    public static int[] TYPES_FIRST = new int[]{TYPE_1};
    public static int[] TYPES_2_3 = new int[]{TYPE_2, TYPE_3};
}
