/*
 * Tests search, saved searches, price check and What's Hot on one shared emulator, in name order.
 * Results arrive in blocks of four canvas pages, so paging past the last page of a block loads the
 * next block. Each search is stored in the SearchInfo record store, newest first, and test d shows
 * that at most five are kept there.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Search with blocks, saved searches, refusal, price check, What's Hot. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {
    /**
     * Sort index 0 is lowest price first and index 1 is highest first. The screen that follows is
     * 13 for results or 39 for a refusal.
     */
    static void search(String term, int sort, int expectedScreen) throws Exception {
        Emulator.midlet.formScreen.termField.setString(term);
        Emulator.midlet.formScreen.choiceGroup.setSelectedIndex(sort, true);
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(expectedScreen);
    }

    static String saved(int id) throws Exception {
        // Each saved search is a UTF string: the search term followed by the sort index, as
        // "lens0".
        return new DataInputStream(new ByteArrayInputStream(Emulator.record("SearchInfo", id))).readUTF();
    }

    @Test
    public void a_descendingSearchPagesAcrossBlocks() throws Exception {
        Emulator.firstStartToHome();
        Emulator.press('2', 11);
        Emulator.press('1', 12);
        search("camera", 1, 13);
        // One block holds four pages of rows, so only that many of the 29 results are loaded at
        // first.
        int block = 4 * Emulator.midlet.mainCanvas.rowsPerPage;
        assertEquals(29, Emulator.c.searchTotal);
        assertEquals(block, Emulator.c.searchResults.size());
        assertTrue(Emulator.texts().startsWith("1 ") && Emulator.texts().contains("Camera collection box"));
        for (int page = 2; page <= 4; page++) Emulator.game(Emulator.RIGHT);
        assertEquals(4, Emulator.c.searchPage);
        // RIGHT from page 4 loads block 2 and shows its page 1 with the remaining 29 - block rows.
        // LEFT from there reloads block 1 at page 4.
        Emulator.game(Emulator.RIGHT);
        Emulator.waitScreen(13);
        assertEquals(2, Emulator.c.searchSubPage);
        assertEquals(1, Emulator.c.searchPage);
        assertEquals(29 - block, Emulator.c.searchResults.size());
        assertTrue(Emulator.texts().startsWith("5 "));
        Emulator.game(Emulator.LEFT);
        Emulator.waitScreen(13);
        assertEquals(1, Emulator.c.searchSubPage);
        assertEquals(4, Emulator.c.searchPage);
    }

    @Test
    public void b_savedSearchIsListedAndPrefillsTheForm() throws Exception {
        Emulator.command(Emulator.midlet.menuCommand);
        Emulator.waitScreen(11);
        assertTrue(Emulator.texts().contains("camera (desc)"));
        // Key 3 leaves the saved-search screen, 11, unchanged in this state. Key 2 opens the form
        // filled with the saved camera search, sort index 1.
        Emulator.key('3');
        assertEquals(11, Emulator.c.screen);
        Emulator.press('2', 12);
        assertEquals("camera", Emulator.midlet.formScreen.termField.getString());
        assertEquals(1, Emulator.midlet.formScreen.choiceGroup.getSelectedIndex());
    }

    @Test
    public void c_emptyTermIsRefused() throws Exception {
        search("", 0, 39);
        assertEquals("Please enter a search term.", Emulator.c.infoText);
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(12);
    }

    @Test
    public void d_fiveSavedSearchesKeptWithoutDuplicates() throws Exception {
        // After these six searches only five are kept, newest in record 1. lamp, the oldest, is
        // gone, and camera is stored once, with its new sort index 0 in place of the earlier 1.
        for (String term : new String[] {"lamp", "toy", "stamp", "camera", "tripod", "lens"}) {
            search(term, 0, 13);
            Emulator.show(12);
        }
        Emulator.command(Emulator.midlet.cancelCommand);
        Emulator.waitScreen(13);
        Emulator.command(Emulator.midlet.menuCommand);
        assertEquals("lens0", saved(1));
        assertEquals("tripod0", saved(2));
        assertEquals("camera0", saved(3));
        assertEquals("stamp0", saved(4));
        assertEquals("toy0", saved(5));
        Emulator.press('1', 12);
        assertEquals(0, Emulator.midlet.formScreen.choiceGroup.getSelectedIndex());
        Emulator.command(Emulator.midlet.cancelCommand);
    }

    @Test
    public void e_priceCheckShowsSummaryThenItems() throws Exception {
        Emulator.show(0);
        // With a server set, home key 3 is Price Check: screen 48, then form 49, then summary 50.
        Emulator.press('3', 48);
        Emulator.press('1', 49);
        Emulator.midlet.formScreen.termField.setString("strap model 2");
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(50);
        String summary = Emulator.texts();
        assertTrue(summary, summary.contains("Max: USD 22.25") && summary.contains("Median: USD 20.87") && summary.contains("Min: USD 5.75"));
        assertTrue(summary.contains("Prices of 6 matching items."));
        Emulator.press('1', 51);
        Emulator.game(Emulator.RIGHT);
        assertEquals(2, Emulator.c.searchPage);
        assertEquals(6 - Emulator.midlet.mainCanvas.rowsPerPage, Emulator.midlet.mainCanvas.itemsOnPage);
        // The price-check term is saved in record 1 of SearchInfo as the plain term, without a
        // sort index.
        assertEquals("strap model 2", saved(1));
    }

    @Test
    public void f_whatsHotShowsACategoryByBids() throws Exception {
        Emulator.show(0);
        // Home key 4 opens What's Hot, screen 46. Key 6 there lists a category's items as search
        // results, where the test finds two items with the toy train first.
        Emulator.press('4', 46);
        Emulator.key('6');
        Emulator.waitScreen(13);
        assertEquals(2, Emulator.c.searchTotal);
        assertEquals("Toy train set with tracks", ((PageRecord) Emulator.c.searchResults.elementAt(0)).title);
    }
}
