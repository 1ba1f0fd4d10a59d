/*
 * Java view of a document object held on the native side and identified only by the integer m_gid.
 * Each public getter and setter forwards to a private native method with that id. The object
 * therefore keeps no state besides the id, and every read reflects the current native value.
 * WSSdkService uses it to read the key, signature and name and to store the guid, ticket and
 * document ID assigned by the server.
 */
package wps.cn.security;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class WSecurityDocument {
    private int m_gid;

    static {
        // Loaded here as well, so these natives resolve even when WSSecurity has never been
        // initialised.
        System.loadLibrary("securitysdk");
    }

    // 不允许外部实例化
    WSecurityDocument(int gid) {
        m_gid = gid;
    }
    // 成员函数
    private native String cipherSignature(int nID);
    private native long documentID(int nID);
    private native String guid(int nID);
    private native String key(int nID);
    private native String name(int nID);
    private native String ticket(int nID, String guid);
    private native void setDocumentID(int nID, long documentid);
    private native void setGuid(int nID, String strguid);
    private native void setKey(int nID, String strkey);
    private native void setTicket(int nID, String guid, String strticket);

    public String cipherSignature()
    {
        return cipherSignature(m_gid);
    }

    public long documentID()
    {
        return documentID(m_gid);
    }

    public String guid()
    {
        return guid(m_gid);
    }

    public String key()
    {
        return key(m_gid);
    }

    public String name()
    {
        return name(m_gid);
    }

    public String ticket(String guid)
    {
        return ticket(m_gid,guid);
    }

    public void setDocumentID(long documentid)
    {
        setDocumentID(m_gid,documentid);
    }

    public void setGuid(String strguid)
    {
        setGuid(m_gid,strguid);
    }

    public void setKey(String strkey)
    {
        setKey(m_gid,strkey);
    }

    public void setTicket(String guid, String strticket)
    {
        setTicket(m_gid,guid,strticket);
    }
}
