/*
 * Runs the MIDlet with no ServerURL in the descriptor. It checks the start message and that the
 * home and More menus leave out entries that need the server. The remaining entries take the freed
 * numbers, so key 4 in More opens country choice.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Started without ServerURL: the start message, then home with the hidden entries skipped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoServerUrlTest {
    @Test
    public void a_startMessageThenHome() throws Exception {
        Emulator.start(false);
        Emulator.waitScreen(47);
        assertTrue(Emulator.texts().contains("No server is set."));
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(0);
        String home = Emulator.texts();
        assertFalse(home.contains("Price Check") || home.contains("What's Hot!"));
    }

    @Test
    public void b_hiddenEntriesAreSkippedAndMenuIndicesPacked() throws Exception {
        Emulator.press('3', 14);
        String more = Emulator.texts();
        assertFalse(more.contains("alerts") || more.contains("View License"));
        Emulator.press('2', 41);
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(14);
        Emulator.press('3', 40);
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(14);
        // Key 4 opens country choice, screen 52, and entry 2 selects site id 3, the second value
        // in LabelUtil.countries.
        Emulator.press('4', 52);
        Emulator.press('2', 0);
        assertEquals(3, Emulator.midlet.strings.siteId);
    }
}
