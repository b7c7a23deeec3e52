/*
 * Tests the signed-in user's list screens in name order on one shared emulator. The first access
 * to the lists asks for sign-in, and later tests navigate from where the previous test left off.
 * Screen 1 is the overview, 2 and 3 the Buying and Selling menus, and 4 to 9 the lists themselves.
 * c checks page clamping and the mapping from a page row to a list index.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The user's lists overview, Buying, Watching and Selling, paging, rows and reload. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ListsTest {
    @Test
    public void a_overviewAfterSignInShowsSummaryAndCounts() throws Exception {
        Emulator.firstStartToHome();
        // From home, key 1 needs a signed-in user, so it shows the sign-in form, screen 70, first.
        Emulator.press('1', 70);
        Emulator.signIn("alice", "alice123");
        Emulator.waitScreen(1);
        String overview = Emulator.texts();
        assertTrue(overview, overview.contains("alice") && overview.contains("(152)"));
        assertTrue(overview, overview.contains("Buying (4)") && overview.contains("Watching (2)") && overview.contains("Selling (15)"));
    }

    @Test
    public void b_buyingListsShowBidsWonAndLost() throws Exception {
        Emulator.press('1', 2);
        assertTrue(Emulator.texts().contains("Didn't Win (1)"));
        Emulator.press('1', 4);
        String bidding = Emulator.texts();
        assertTrue(bidding, bidding.contains("Film camera 35mm vintage") && bidding.contains("Max bid: USD 95.00"));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(2);
        Emulator.press('2', 5);
        assertTrue(Emulator.texts().contains("Garden chairs set of four"));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(2);
        Emulator.press('3', 6);
        assertTrue(Emulator.texts().contains("Lamp with brass stand"));
        Emulator.command(Emulator.midlet.backCommand);
        // Two Backs are needed, from Didn't Win to the Buying menu and then to the overview.
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(1);
        Emulator.press('2', 7);
        assertTrue(Emulator.texts().contains("Toy train set with tracks"));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(1);
    }

    @Test
    public void c_sellingListsPageAndOpenRows() throws Exception {
        Emulator.press('3', 3);
        assertTrue(Emulator.texts().contains("Unsold (1)"));
        Emulator.press('2', 9);
        assertTrue(Emulator.texts().contains("Sold for USD 70.00"));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(3);
        Emulator.press('1', 8);
        assertTrue(Emulator.texts(), Emulator.texts().contains("Sold 0"));
        int pages = Emulator.midlet.mainCanvas.pageCount;
        assertEquals(13, Emulator.c.fourthList.size());
        // LEFT on page 1 stays on page 1.
        Emulator.game(Emulator.LEFT);
        assertEquals(1, Emulator.c.fourthPage);
        // The loop presses # one time more than there are further pages, and the page stops at the
        // last one.
        for (int page = 2; page <= pages + 1; page++) Emulator.key('#');
        assertEquals(pages, Emulator.c.fourthPage);
        int last = Emulator.midlet.mainCanvas.itemsOnPage;
        // The digit one past the rows on the last page does nothing, and the list screen stays up.
        Emulator.key((char) ('1' + last));
        assertEquals(8, Emulator.c.screen);
        Emulator.key('*');
        assertEquals(pages - 1, Emulator.c.fourthPage);
        Emulator.press('2', 15);
        int rows = Emulator.midlet.mainCanvas.rowsPerPage;
        // Row indices are zero-based across pages. With 5 rows per page and 3 pages, row 2 on page
        // 2 is index (3 - 2) * 5 + 1 = 6.
        assertEquals((pages - 2) * rows + 1, Emulator.c.rowIndex);
        assertSame(Emulator.c.fourthList.elementAt(Emulator.c.rowIndex), Emulator.c.currentRecord);
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(8);
    }

    @Test
    public void d_zeroReloadsTheList() throws Exception {
        java.util.Vector before = Emulator.c.fourthList;
        // Key 0 fetches the list again into a new Vector with the same 13 rows.
        Emulator.key('0');
        Emulator.waitScreen(8);
        assertNotSame(before, Emulator.c.fourthList);
        assertEquals(13, Emulator.c.fourthList.size());
    }
}
