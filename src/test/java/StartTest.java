/*
 * Drives one MIDlet run in the emulator through its first start, the More menu, back navigation,
 * dialogs, a start with the server stopped, a damaged store and Exit. The methods run in name
 * order and share state. b_ stores site id 77, which d_ expects after a restart, and e_ and f_ act
 * on the run that d_ restarted.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** With the stand-in running: first start, More and its screens, second start, Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @Test
    public void a_firstStartPagesTermsChoosesCountryAndShowsHome() throws Exception {
        Emulator.start(true);
        Emulator.waitScreen(45);
        assertTrue(Emulator.texts().contains("Welcome"));
        // The asserts pin messagePage at 1 after LEFT and at 3 after '#' and one RIGHT, so a
        // change in the paging keys breaks both.
        Emulator.game(Emulator.LEFT);
        assertEquals(1, Emulator.c.messagePage);
        Emulator.game(Emulator.RIGHT);
        assertTrue(Emulator.texts().contains("Terms of Use"));
        Emulator.key('#');
        Emulator.game(Emulator.RIGHT);
        assertEquals(3, Emulator.c.messagePage);
        assertTrue(Emulator.texts().contains("Privacy"));
        Emulator.command(Emulator.midlet.acceptCommand);
        Emulator.waitScreen(52);
        assertTrue(Emulator.texts().contains("Germany"));
        Emulator.press('1', 0);
        assertEquals(0, Emulator.midlet.strings.siteId);
        String home = Emulator.texts();
        for (String entry : new String[] {"My Lists", "Search", "Price Check", "What's Hot!", "More..."}) assertTrue(home.contains(entry));
    }

    @Test
    public void b_moreMenuHelpAboutLicenseAndCountry() throws Exception {
        Emulator.press('5', 14);
        String more = Emulator.texts();
        for (String entry : new String[] {"Change User", "Turn on alerts", "View License", "Help", "About", "Change Country"}) assertTrue(more.contains(entry));
        Emulator.press('4', 41);
        assertTrue(Emulator.texts().contains("Use keys"));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(14);
        Emulator.press('5', 40);
        String about = Emulator.texts();
        // The stub's hello reply grants no licence, and About is expected to show only name and
        // version with no licence wording.
        assertTrue(about.contains("Mobile Auctions") && about.contains("v3.74"));
        assertFalse(about.contains("Licence"));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(14);
        Emulator.press('3', 45);
        // The license entry opens the paged start screen read-only, so it is left with Back rather
        // than Accept.
        assertTrue(Emulator.c.messageReadOnly);
        Emulator.game(Emulator.RIGHT);
        assertTrue(Emulator.texts().contains("Terms of Use"));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(14);
        Emulator.press('6', 52);
        Emulator.press('4', 14);
        // The new siteId is also checked in record 3 of the user store, so the choice outlives a
        // restart, which d_ relies on.
        assertEquals(77, Emulator.midlet.strings.siteId);
        assertArrayEquals(new byte[] {0, 0, 0, 77}, Emulator.record("eBayUserInfo", 3));
    }

    @Test
    public void c_backStackUnwindsToHome() throws Exception {
        Emulator.press('4', 41);
        Emulator.game(Emulator.DOWN);
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(14);
        Emulator.press('5', 40);
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(14);
        // The first UP leads to screen 0, and a second UP there stays at 0, so going up never
        // passes that screen.
        Emulator.game(Emulator.UP);
        Emulator.waitScreen(0);
        Emulator.game(Emulator.UP);
        Emulator.waitScreen(0);
    }

    @Test
    public void c_dialogCoversTheNextScreenThenReturns() throws Exception {
        // The dialog is shown in front of the next screen reached. This one gives way to that
        // screen without a key, while the one set below with other values waits for OK.
        Emulator.c.showDialog(1, (byte) 1, (byte) -99, "TIP: use * and #");
        Emulator.press('5', 43);
        assertTrue(Emulator.texts().contains("TIP: use * and #"));
        Emulator.waitScreen(14);
        Emulator.c.showDialog(1, (byte) 30, (byte) -99, "TIP");
        Emulator.press('4', 43);
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(41);
        // Two Backs go from the screen behind the dialog through 14 to 0, so the dialog is not
        // left in the way back.
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(14);
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(0);
    }

    @Test
    public void d_secondStartGoesOnWithoutConnection() throws Exception {
        // With the server stopped, the start shows screen 45 again, and after Accept it reaches 0
        // keeping site id 77 from b_.
        Emulator.stopServer();
        Emulator.restart();
        Emulator.waitScreen(45);
        Emulator.command(Emulator.midlet.acceptCommand);
        Emulator.waitScreen(0);
        assertEquals(77, Emulator.midlet.strings.siteId);
    }

    @Test
    public void e_damagedRecordDeletesTheStores() throws Exception {
        // A one-byte record 1 counts as damaged. The asserts expect records 1 and 3 removed and
        // the run back at the first-start screen.
        RecordStore rs = RecordStore.openRecordStore("eBayUserInfo", true);
        rs.setRecord(1, new byte[] {7}, 0, 1);
        rs.closeRecordStore();
        Emulator.restart();
        Emulator.waitScreen(45);
        assertNull(Emulator.record("eBayUserInfo", 1));
        assertNull(Emulator.record("eBayUserInfo", 3));
    }

    @Test
    public void f_exitEndsTheMidlet() throws Exception {
        Emulator.command(Emulator.midlet.exitCommand);
        // Exit gets half a second to finish before the bridge is asked for the current MIDlet,
        // which must no longer be this one.
        Thread.sleep(500);
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
