/*
 * Base for message extras that encode themselves to bytes; both constructors do nothing, so each
 * subclass parses its own data.
 */
package cn.norvavio.work.echat.message.receipt;

/**
 * 必须包含的方法
 * JsonExtra()
 * JsonExtra(byte[] jsonString)
 * encode()
 */
public abstract class JsonExtra {
    public abstract byte[] encode();
    public JsonExtra(byte[] jsonString){

    }
    public JsonExtra(){

    }
}
