package wps.cn.security;

import cn.norvavio.moffice.OfficeTestApp;
import cn.norvavio.stub.backend.OfficeModule;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.data.Session;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import wps.cn.security.request.result.WSSRight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * A document encrypted as the chat does before it sends a security file: the native stand-in
 * registers it with the security-doc server named by the company settings, writes the encrypted
 * copy and hands back the document's guid.
 */
@RunWith(RobolectricTestRunner.class)
public class WSSecurityTest {

    @Test
    public void documentIsEncryptedAndRegistered() throws Exception {
        Session alice = OfficeTestApp.signIn("alice", "alice123");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File plain = new File(dir, "plan.docx");
        byte[] content = "quarterly plan".getBytes(StandardCharsets.UTF_8);
        Files.write(plain.toPath(), content);
        File secured = new File(dir, "plan.sdoc");

        WSSdkService.init();
        WSSRight right = new WSSRight();
        right.setPrincipalid("2");
        right.setPrincipaltype(3);
        right.setOperationids(new int[]{3, 4});
        WSSdkService.addRight(right);
        WSSecurity.SetTemplateDir(dir.getPath() + File.separator);
        JNIStringOut guid = new JNIStringOut();
        assertEquals(0, WSSecurity.EncryptDoc(plain.getPath(), secured.getPath(), guid));

        JsonObject registered = OfficeModule.SECURITY_DOCS.get(guid.getString());
        assertNotNull(registered);
        assertEquals("plan.sdoc", registered.get("docname").getAsString());
        assertEquals(alice.userid, registered.get("owner").getAsString());
        assertEquals(3, registered.getAsJsonArray("docrights").get(0).getAsJsonObject().get("principaltype").getAsInt());
        assertFalse(new String(Files.readAllBytes(secured.toPath()), StandardCharsets.ISO_8859_1).contains("quarterly plan"));

        assertEquals(0, WSSecurity.DecryptDoc(secured.getPath(), ".plain"));
        assertArrayEquals(content, Files.readAllBytes(new File(secured.getPath() + ".plain").toPath()));

        SessionHolder.setLoggedIn(false);
        File refused = new File(dir, "refused.sdoc");
        assertEquals(2, WSSecurity.EncryptDoc(plain.getPath(), refused.getPath(), new JNIStringOut()));
        assertFalse(refused.exists());
    }
}
