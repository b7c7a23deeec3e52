/*
 * Tests item detail, its option screens, watching, bidding and Buy It Now against the auction
 * server. The tests run in name order and share one emulator, so each test starts where the
 * previous one left off. For example, b refreshes the item a opened, and f bids on the item e left
 * open. Screen numbers passed to press and waitScreen are the controller's screen ids: 15 is the
 * item, 20 the bid screen and 39 an info notice.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Item detail, its options, watch, bid and buy. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemTest {
    /**
     * Opens the search form, runs an ascending search, then key 1 opens the first result row as
     * the item screen.
     */
    static void openFirst(String term) throws Exception {
        Emulator.show(12);
        SearchTest.search(term, 0, 13);
        Emulator.press('1', 15);
    }

    @Test
    public void a_itemShowsItsRowsAndSteps() throws Exception {
        Emulator.firstStartToHome();
        openFirst("camera");
        PageRecord first = Emulator.c.currentRecord;
        // # steps to the next search row without leaving the item screen, and * steps back to the
        // same PageRecord object.
        Emulator.key('#');
        assertEquals(1, Emulator.c.rowIndex);
        assertNotSame(first, Emulator.c.currentRecord);
        Emulator.key('*');
        assertSame(first, Emulator.c.currentRecord);
        openFirst("digital");
        String detail = Emulator.texts();
        for (String part : new String[] {"Digital camera 8MP with case", "USD 25.00", "USD 60.00", "bob", "(37)", "Payment Terms", "Watch this Item"})
            assertTrue(detail, detail.contains(part));
        // Viewing an item leaves record 6 of eBayUserInfo non-empty.
        assertNotNull(Emulator.record("eBayUserInfo", 6));
        // Only the second space-separated token of the end date has to appear on screen.
        assertTrue(detail.contains(Emulator.c.currentRecord.timeLeft) && detail.contains(Emulator.c.currentRecord.endDateText.split(" ")[1]));
    }

    @Test
    public void b_refreshPaymentShippingDescriptionPicture() throws Exception {
        PageRecord item = Emulator.c.currentRecord;
        long before = item.serverTime;
        // The pause makes the server time of the refresh strictly greater than the earlier one.
        Thread.sleep(20);
        Emulator.key('0');
        Emulator.waitScreen(15);
        // Key 0 updates the same PageRecord in place rather than replacing it.
        assertSame(item, Emulator.c.currentRecord);
        assertTrue(item.serverTime > before);
        Emulator.press('1', 16);
        assertTrue(Emulator.texts(), Emulator.texts().contains("Online payment, Money order, Electronic"));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.press('2', 17);
        assertTrue(Emulator.texts(), Emulator.texts().contains("Shipping costs USD 5.00 for one item.  Optional insurance for USD 1.50."));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.press('3', 18);
        assertSame(Emulator.midlet.mainCanvas, Emulator.midlet.display.getCurrent());
        assertTrue(Emulator.texts().contains("A compact camera"));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.press('4', 19);
        assertNotNull(Emulator.midlet.mainCanvas.pictureImage);
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(15);
    }

    @Test
    public void c_longDescriptionOpensInTheForm() throws Exception {
        openFirst("collection box");
        Emulator.press('3', 18);
        assertSame(Emulator.midlet.formScreen, Emulator.midlet.display.getCurrent());
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(15);
    }

    @Test
    public void d_watchAsksForSignInThenAddsToWatching() throws Exception {
        openFirst("digital");
        // Watching needs a signed-in user, so key 6 first opens sign-in, screen 70. After sign-in
        // the item returns, and a second key 6 adds it to Watching.
        Emulator.press('6', 70);
        Emulator.signIn("alice", "alice123");
        Emulator.waitScreen(15);
        Emulator.press('6', 39);
        assertEquals("The item is now in your watching list.", Emulator.c.infoText);
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(15);
        Emulator.show(7);
        assertTrue(Emulator.texts().contains("Digital camera 8MP"));
    }

    @Test
    public void e_bidWithArrowsNeverBelowMinimum() throws Exception {
        openFirst("digital");
        Emulator.press('5', 20);
        // Amounts are in cents. The bid screen opens at the minimum, 2500 or USD 25.00.
        assertEquals(2500, Emulator.c.bidAmount);
        // Each RIGHT adds 100 and each LEFT takes 100 off: 2500, 2600, 2700, then back to 2600.
        Emulator.game(Emulator.RIGHT);
        Emulator.game(Emulator.RIGHT);
        Emulator.game(Emulator.LEFT);
        assertEquals(2600, Emulator.c.bidAmount);
        // The first * brings 2600 down to 2500. The second stays at 2500 because the amount never
        // goes below the minimum.
        Emulator.key('*');
        Emulator.key('*');
        assertEquals(2500, Emulator.c.bidAmount);
        Emulator.key('#');
        // # makes the amount 2600 again. Key 0 opens confirmation on screen 25, and OK sends the
        // bid, which ends on result screen 99.
        Emulator.press('0', 25);
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(99);
        assertTrue(Emulator.texts().contains("Your bid of USD 26.00 was placed."));
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(15);
        assertEquals(2600, Emulator.c.currentRecord.currentPrice);
        assertEquals(1, Emulator.c.currentRecord.bidCount);
        // After a successful bid the controller's first list is expected to be null.
        assertNull(Emulator.c.firstList);
    }

    @Test
    public void f_typedAmountIsBidAndBelowMinimumRefused() throws Exception {
        Emulator.press('5', 20);
        // Key 6 opens typed entry on screen 42. The typed digits are cents, so "3000" shows as USD
        // 30.00.
        Emulator.press('6', 42);
        for (char digit : "3000".toCharArray()) Emulator.key(digit);
        assertTrue(Emulator.texts().contains("USD 30.00"));
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(20);
        assertEquals(3000, Emulator.c.bidAmount);
        Emulator.press('6', 42);
        // LEFT leaves typed entry without applying the 5, so the amount stays 3000.
        Emulator.key('5');
        Emulator.game(Emulator.LEFT);
        Emulator.waitScreen(20);
        assertEquals(3000, Emulator.c.bidAmount);
        Emulator.press('6', 42);
        Emulator.key('5');
        // RIGHT applies the typed 5. Because e raised the price to 2600, the minimum is now 2700,
        // and the server refuses the bid.
        Emulator.game(Emulator.RIGHT);
        Emulator.waitScreen(20);
        Emulator.press('0', 25);
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(39);
        assertEquals("Your bid is below the minimum bid of USD 27.00.", Emulator.c.infoText);
        // Back from the refusal returns to confirmation, and two Cancels lead back through the bid
        // screen to the item.
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(25);
        Emulator.command(Emulator.midlet.cancelCommand);
        Emulator.waitScreen(20);
        Emulator.command(Emulator.midlet.cancelCommand);
        Emulator.waitScreen(15);
    }

    @Test
    public void g_buyNowOnFixedPriceItemLandsInWon() throws Exception {
        openFirst("tripod");
        // This fixed-price item opens the Buy It Now screen 24 instead of the bid screen, and key
        // 0 does nothing there.
        Emulator.press('5', 24);
        Emulator.key('0');
        assertEquals(24, Emulator.c.screen);
        Emulator.press('1', 26);
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(99);
        assertTrue(Emulator.texts().contains("You bought this item for USD 35.00."));
        Emulator.command(Emulator.midlet.okCommand);
        Emulator.waitScreen(15);
        Emulator.show(5);
        assertTrue(Emulator.texts().contains("Camera tripod aluminium"));
    }

    @Test
    public void h_endedAndPictureLessItemsDisableOptions() throws Exception {
        openFirst("lamp");
        // For an ended item without a picture, entries 1 to 3 stay on while 4 to 6 (picture, bid
        // and buy, watch) are off. Their keys leave the item screen as it is.
        boolean[] enabled = Emulator.midlet.mainCanvas.menuEnabled;
        assertTrue(enabled[1] && enabled[2] && enabled[3]);
        assertFalse(enabled[4] || enabled[5] || enabled[6]);
        Emulator.key('4');
        Emulator.key('5');
        assertEquals(15, Emulator.c.screen);
    }
}
