/*
 * Creates a protected document on the server for a native document handle, then stores the
 * server's reply in that handle. Rights build up in a shared static list through addRight and are
 * cleared by init, so init should come before the addRight calls for a new document. callFunc
 * wraps the handle in a WSecurityDocument and reads its key, signature and name. It then runs a
 * CreateDocRequest synchronously through RequestLoader2 and writes back the guid, ticket and
 * document ID.
 */
package wps.cn.security;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;

import java.util.ArrayList;

import wps.cn.security.request.CreateDocRequest;
import wps.cn.security.request.result.WSSInfo;
import wps.cn.security.request.result.WSSInfoDataLoader;
import wps.cn.security.request.result.WSSRight;

@NeededForReflection
public class WSSdkService {

    /**
     * Shared by every callFunc call; entries persist across documents until init clears them.
     */
    private static ArrayList<WSSRight> rights = new ArrayList<WSSRight>();

    public static void addRight(WSSRight right)
    {
        rights.add(right);
    }

    private static  int callFunc(String func ,int gid)
    {
        // Status codes: 4 for any func other than CreateSecurityDoc, 2 when the request brings no
        // data or a non-ok result, and 0 after the reply is stored.
        int nret = 4;
        if (func.equals("CreateSecurityDoc"))
        {
            WSecurityDocument document = new WSecurityDocument(gid);
            String docsecretkey = document.key();
            String docsign = document.cipherSignature();
            String docname = document.name();
            CreateDocRequest securityRequest = new CreateDocRequest(docname,docsign,docsecretkey,rights);

            WSSInfoDataLoader result = RequestLoader2.getInstance().execute(securityRequest);
            if (result.hasData() && result.isOk()) {
                WSSInfo wssInfo = result.getWssInfo();
                document.setGuid(wssInfo.getDocguid());
                document.setTicket("OnlineTicket", wssInfo.getDocencdata());
                document.setDocumentID(wssInfo.getDocid());
                nret = 0;
            } else {
                nret = 2;
            }
        }

        return nret;
    }

    public static void init()
    {
        rights.clear();
    }
}
