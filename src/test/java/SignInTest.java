import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sign-in form, refusals, sign-in before alerts, alerts on and off, silent sign-in on the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {
    @Test
    public void a_alertsWhileSignedOutAskForSignInThenGoOn() throws Exception {
        Emulator.firstStartToHome();
        Emulator.press('5', 14);
        Emulator.press('2', 70);
        // The command picked while signed out is stored in record 1 before any sign-in, and the
        // last assert expects that record deleted once sign-in succeeds.
        assertArrayEquals(new byte[] {0, 0, 0, 14}, Emulator.record("CommandInfo", 1));
        // The stub refuses an unknown user, or a password whose decrypted token does not match,
        // with exactly this text, so the wording asserted below must follow the server's.
        Emulator.signIn("alice", "wrong");
        Emulator.waitScreen(39);
        assertEquals("The user ID or password is not correct.", Emulator.c.infoText);
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(70);
        Emulator.signIn("", "alice123");
        Emulator.waitScreen(39);
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(70);
        Emulator.signIn("alice", "alice123");
        Emulator.waitScreen(14);
        assertTrue(Emulator.c.isLoggedIn());
        assertNull(Emulator.record("CommandInfo", 1));
    }

    @Test
    public void b_alertsTurnOnWithAreaCodeAndOff() throws Exception {
        Emulator.c.view = 271;
        Emulator.press('2', 31);
        // Area code and number come back as one phone value: 020 and 1234567 give 0201234567, ten
        // digits, within the 6 to 15 digits the stub accepts.
        Emulator.midlet.formScreen.areaCodeField.setString("020");
        Emulator.midlet.formScreen.phoneField.setString("1234567");
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(39);
        assertEquals("Alerts will be sent to 0201234567.", Emulator.c.infoText);
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(14);
        // alertState 1 matches the alerts value the stub returns after turning alerts on, and the
        // menu entry then offers the opposite action.
        assertEquals(1, Emulator.c.summary.alertState);
        assertTrue(Emulator.texts().contains("Turn off alerts"));
        Emulator.press('2', 39);
        assertEquals("Alerts are turned off.", Emulator.c.infoText);
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(14);
        assertTrue(Emulator.texts().contains("Turn on alerts"));
        Emulator.c.view = -99;
    }

    @Test
    public void c_changeUserSignsInAndReturnsHome() throws Exception {
        Emulator.press('1', 70);
        // The form starts with the name left by the sign-in in a_.
        assertEquals("alice", Emulator.midlet.formScreen.userField.getString());
        Emulator.signIn("bob", "bob123");
        Emulator.waitScreen(0);
        assertEquals("bob", Emulator.c.getUserName());
    }

    @Test
    public void d_nextStartSignsInWithoutTheForm() throws Exception {
        // Relies on bob being the stored user from c_; the restart must reach screen 0 signed in
        // without the form.
        Emulator.restart();
        Emulator.waitScreen(0);
        assertTrue(Emulator.c.isLoggedIn());
        assertEquals("bob", Emulator.c.summary.value);
    }

    @Test
    public void e_pendingCommandIsRestoredOnStart() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("CommandInfo", true);
        rs.setRecord(1, new byte[] {0, 0, 0, 14}, 0, 4);
        rs.closeRecordStore();
        Emulator.restart();
        Emulator.waitScreen(14);
        // These are the same bytes a_ saw stored for a command made while signed out, so the start
        // must land on that command's screen with pendingRedirect set.
        assertTrue(Emulator.c.pendingRedirect);
    }

    @Test
    public void f_passwordTokenIsTheAesBase64OfThePasswordUrlEncoded() throws Exception {
        // The +, / and = are chosen because Base64 output and URL decoding both treat them
        // specially. The stub URL-decodes query values, where a raw + would become a space, so the
        // token must survive an encode and decode round trip unchanged.
        String token = TextUtil.encodePassword("p+ss/w=rd");
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        assertEquals("p+ss/w=rd", new String(aes.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8));
        String sent = TextUtil.urlEncodeString(token);
        assertEquals(token, java.net.URLDecoder.decode(sent, StandardCharsets.UTF_8));
    }
}
