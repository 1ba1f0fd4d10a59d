package cn.norvavio.work.base;

/**
 * A contact id split by ContactIdCodec into its type and its value.
 */
public class DecodedId {
    public final int contactType;
    public final String contactValue;

    public DecodedId(int contactType, String contactValue) {
        this.contactType = contactType;
        this.contactValue = contactValue;
    }
}
