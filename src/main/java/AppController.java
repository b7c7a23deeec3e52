/*
 * Drives a MIDP application: it turns menu picks, keys and commands into screen changes,
 * HTTP-style requests and saved records, and keeps the state the canvas and form build their
 * screens from. A request shows the splash screen and starts a DownloadThread, whose
 * onDownloadDone call reads the answer by result code, updates the shared fields and moves on with
 * gotoScreen. Screens are numbers kept in a history stack that goBack unwinds. The restore methods
 * read the record stores at start-up and set damaged when a record cannot be read, while the save
 * helpers write fixed record ids so the next start can read them back in the same layout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * joins the screens, the records and the downloads: keeps the state the screens are built from,
 * turns keys and commands into screen changes and requests, and keeps the record stores
 */
public final class AppController implements CommandListener {
  // result codes handed to DownloadThread
  private static final int HELLO = 1;
  private static final int IMAGES = 2;
  private static final int SIGNIN = 3;
  private static final int MYLISTS = 4;
  private static final int SEARCH = 5;
  private static final int PRICECHECK = 6;
  private static final int ITEM = 7;
  private static final int PICTURE = 8;
  private static final int BID = 9;
  private static final int WATCH = 10;
  private static final int ALERTS = 11;

  /**
   * The wiring setters must run before any navigation, since gotoScreen and request use
   * mainCanvas, formScreen and splashScreen without null checks.
   */
  public eBayMidlet midlet;
  public Display display;
  private StatusCanvas splashScreen;
  private MainCanvas mainCanvas;
  private EditForm formScreen;
  private DownloadThread download;

  /**
   * Number of the screen now shown; mainCanvas and formScreen build their content from it.
   */
  public int screen = 0;
  /**
   * -99 means restoreTheme found no DeviceId property; 271 makes the alerts form add the area code
   * field.
   */
  public int view = -99;
  public int mode = 0;
  public String siteCode = null;
  public boolean hasAlerts = false;
  public boolean hasLicense = false;
  public boolean showPriceCheck = false;
  public boolean showHotItems = false;
  public boolean showHint = true;
  public boolean storeFailed = false;
  public int licenseType = -99;
  public long licenseExpiry = -99;

  public ListingRow summary = null;
  public PageRecord currentRecord = null;
  public int rowIndex = 0;
  /**
   * The seven lists from one mylists answer, in the order readLists reads them; firstList being
   * null is what makes gotoScreen download them again.
   */
  public Vector firstList, secondList, thirdList, fourthList, fifthList, sixthList, seventhList;
  /**
   * Page shown per list, set by pageList and reset to 1 whenever the lists are downloaded.
   */
  public int firstPage = 1, secondPage = 1, thirdPage = 1, fourthPage = 1, fifthPage = 1, sixthPage = 1, seventhPage = 1;

  /**
   * One downloaded block of search or price-check rows; searchSubPage is the block number,
   * searchPage the page inside it, and searchSubPageSize the rows per block (0 for a price check,
   * which has one block).
   */
  public Vector searchResults = null;
  public int searchPage = 1;
  public int searchSubPage = 1;
  public int searchSubPageSize = 0;
  public int searchTotal = 0;

  /**
   * Bid in minor units, as stepBidAmount moves it by 100; -99 until an item's bid option sets it.
   */
  public int bidAmount = -99;
  public int typedAmount = 0;
  public String maxPrice = "", medianPrice = "", minPrice = "";
  public String priceSummaryText = "";

  public String infoTitle, infoText;
  public Image infoImage;
  public boolean infoHasBack, infoHasOk;
  public String noticeText;
  public Image noticeImage;
  public int messagePage = 1;
  public int messagePageCount = 1;
  public String messageTitle, messageText;
  public boolean messageReadOnly = false;
  public String rawValue = "";
  public String statusText = null;
  public int targetScreen = 0;
  /**
   * Screen shown once hello or the images download ends.
   */
  public int defaultScreen = 44;
  public boolean pendingRedirect = false;
  public boolean autoLogin = true;
  public boolean showLoginPrompt = false;
  public int returnScreen = 0;
  public String errorMessage = null;
  public String infoLine1, infoLine2, infoLine3;
  public Exception lastError = null;

  private String serverUrl = null;
  private String session = null;
  private String[] termTitles = new String[0];
  private String[] termTexts = new String[0];
  private String userName = "";
  private String passToken = "";
  private String authToken = "";
  private boolean loggedIn = false;
  private boolean damaged = false;
  private int sortOrder = 0;
  /**
   * Size of seenKeys when it was last saved, so screenBuilt writes the history only after it grows
   * or shrinks.
   */
  private int savedHistory = 0;
  private boolean savedHint = true;
  /**
   * Five saved search slots, newest first; "-" marks an unused slot and openSearchForm ignores it.
   */
  private String[] savedSearches = {"-", "-", "-", "-", "-"};
  /**
   * Integer screen numbers to return to, oldest first; transient screens are never pushed.
   */
  private Vector history = new Vector();
  private int infoBackScreen = 0;
  /**
   * -1 makes OK on a notice go back instead of to a fixed screen.
   */
  private int infoOkScreen = -1;
  /**
   * Screen builds left before a queued dialog opens; -99 means none is queued.
   */
  private int dialogBuilds = -99;
  private byte dialogSeconds;
  private byte dialogIcon;
  private String dialogText;
  private int coveredScreen = 0;
  private TimerTask dialogTask = null;
  /**
   * Term to store in the saved searches once its results arrive; null for hot-item lists and
   * paging, which are not saved.
   */
  private String pendingTerm = null;
  /**
   * Query without start and count, kept so pageList can ask for other blocks of the same search.
   */
  private String blockQuery = null;
  /**
   * Block and page that readBlock applies only when the answer arrives, so a failed download
   * leaves the shown page as it was.
   */
  private int pendingBlock = 1;
  private int pendingPage = 1;
  /**
   * List screen to open after the mylists answer, remembered because the download interrupts the
   * navigation.
   */
  private int listScreen = 1;
  /**
   * Shared with the canvas by reference in setMainCanvas; keys are Longs and only the key set is
   * saved.
   */
  private Hashtable seenKeys = new Hashtable();

  public AppController(eBayMidlet midlet) {
    this.midlet = midlet;
  }

  //--------------------------------------------------------------------------------
  // wiring

  public final void setSplashScreen(StatusCanvas s) {
    splashScreen = s;
    s.setCommandListener(this);
  }

  public final void setMainCanvas(MainCanvas c) {
    mainCanvas = c;
    c.setCommandListener(this);
    c.seenKeys = seenKeys;
    // Counts keys restored before the canvas is wired, so the first build does not save them
    // again.
    savedHistory = seenKeys.size();
  }

  public final void setFormScreen(EditForm f) {
    formScreen = f;
    f.setCommandListener(this);
  }

  // called from paint too, so it only records and prints
  public final void reportError(Exception e) {
    lastError = e;
    e.printStackTrace();
  }

  //--------------------------------------------------------------------------------
  // navigation

  private final boolean isTransient(int n) {
    // Screens listed here are never pushed on the history, so goBack skips over them to the screen
    // before.
    return n == 12 || n == 25 || n == 26 || n == 31 || n == 39 || n == 42 || n == 43 || n == 44 || n == 47 || n == 49
        || n == 70 || n == 99;
  }

  public final void gotoScreen(int n) {
    // the user's lists are downloaded first, after sign-in
    if (n >= 1 && n <= 10 && firstList == null) {
      listScreen = n;
      if (needSignIn(n)) {
        return;
      }
      request("mylists?token=" + authToken, MYLISTS, midlet.strings.myEbayLabel);
      return;
    }

    // a screen already in the history unwinds the history to it; home empties it
    int at = history.indexOf(new Integer(n));
    if (n == 0) {
      history.removeAllElements();
    } else if (at != -1) {
      history.setSize(at);
    } else if (screen != n && !isTransient(screen)) {
      history.addElement(new Integer(screen));
    }

    // These screens use the text form; screen 18 does so only for a description over 1000
    // characters, and currentRecord is read only when n is 18, because && binds before ||.
    if (n == 12 || n == 31 || n == 49 || n == 70 || n == 18 && currentRecord.descriptionText().length() > 1000) {
      screen = n;
      // The form is emptied and refilled per state, since one EditForm serves every form screen.
      formScreen.deleteAll();
      formScreen.addCommand(midlet.cancelCommand);
      formScreen.setupForState(n);
      if (n == 70) {
        formScreen.userField.setString(userName);
      }
      display.setCurrent(formScreen);
      return;
    }

    // built before it is shown, so a build from the download thread does not meet a paint
    screen = n;
    mainCanvas.scrollY = 0;
    mainCanvas.rebuildScreen();
    display.setCurrent(mainCanvas);
  }

  public final void goBack() {
    if (history.size() == 0) {
      if (screen != 0) {
        gotoScreen(0);
      }
      return;
    }
    gotoScreen(((Integer) history.lastElement()).intValue());
  }

  public final void navigate(int a) {
    // max is negative when the content is shorter than the screen; the clamp to 0 comes after the
    // clamp to max so that case ends at 0.
    int max = mainCanvas.contentHeight - mainCanvas.screenHeight;
    if (a == Canvas.UP) {
      mainCanvas.scrollY -= mainCanvas.wheelStep;
    }
    if (a == Canvas.DOWN) {
      mainCanvas.scrollY += mainCanvas.wheelStep;
    }
    if (mainCanvas.scrollY > max) {
      mainCanvas.scrollY = max;
    }
    if (mainCanvas.scrollY < 0) {
      mainCanvas.scrollY = 0;
    }
    mainCanvas.repaint();
  }

  // runs at the end of every screen build
  public final void screenBuilt() {
    // Example: showDialog(2, ...) sets 2, the next build leaves 1, the one after reaches 0 and
    // queues the dialog; callSerially runs it after the current build instead of inside it.
    if (dialogBuilds != -99 && --dialogBuilds <= 0) {
      dialogBuilds = -99;
      display.callSerially(new Runnable() {
        public final void run() {
          openDialog();
        }
      });
    }
    if (seenKeys.size() != savedHistory) {
      savedHistory = seenKeys.size();
      saveHistory();
    }
    // The hint flag is written only when it changed since the last save, keeping record writes out
    // of most builds.
    if (showHint != savedHint) {
      savedHint = showHint;
      saveFlag("eBayUserInfo", 5, showHint);
    }
  }

  // screen 44 decides where the start goes on; handed over so that it runs after this build
  public final void resumeAction() {
    display.callSerially(new Runnable() {
      public final void run() {
        // Order matters: a site is chosen first, then an asked-for sign-in form, then a silent
        // sign-in with stored details, and only then the remembered target.
        if (midlet.strings.siteId == -99) {
          gotoScreen(52);
        } else if (showLoginPrompt) {
          showLoginPrompt = false;
          gotoScreen(70);
        } else if (userName.length() > 0 && passToken.length() > 0 && !loggedIn) {
          signIn(userName, passToken);
        } else {
          // The start screen is never a target to return to, so 44 becomes home.
          gotoScreen(targetScreen == 44 ? 0 : targetScreen);
        }
      }
    });
  }

  // true when sign-in comes first; target is where to go after it
  private final boolean needSignIn(int target) {
    if (loggedIn) {
      return false;
    }
    targetScreen = target;
    // Only these targets are saved in CommandInfo, where restoreCommands finds them at the next
    // start; readSignIn empties the record after a sign-in.
    if (target == 1 || target == 14) {
      saveInt("CommandInfo", 1, target);
    }
    if (userName.length() > 0 && passToken.length() > 0 && autoLogin) {
      signIn(userName, passToken);
    } else {
      gotoScreen(70);
    }
    return true;
  }

  private final void signIn(String user, String token) {
    // passToken is already passed through TextUtil.encodePassword, both here and in submitForm, so
    // both values only need URL encoding.
    request("signin?user=" + TextUtil.urlEncodeString(user) + "&pass=" + TextUtil.urlEncodeString(token), SIGNIN,
        midlet.strings.signInTitle);
  }

  //--------------------------------------------------------------------------------
  // menus

  public final void selectMain(int n) {
    // Entries 3 and 4 can be hidden, so n counts only shown entries; example: price check hidden
    // and hot items shown, n = 3 reaches entry 4 and opens screen 46.
    int shown = 0;
    for (int entry = 1; entry <= 5; entry++) {
      if (entry == 3 && !showPriceCheck || entry == 4 && !showHotItems) {
        continue;
      }
      if (++shown == n) {
        int[] targets = {1, 11, 48, 46, 14};
        gotoScreen(targets[entry - 1]);
        return;
      }
    }
  }

  public final void selectListGroup(int n) {
    int[] targets = {2, 7, 3};
    gotoScreen(targets[n - 1]);
  }

  public final void selectBuyingList(int n) {
    // Row n of the buying menu opens screen 3 + n, so row 1 is screen 4.
    gotoScreen(3 + n);
  }

  public final void selectSellingList(int n) {
    gotoScreen(7 + n);
  }

  public final void selectSearchEntry(int n) {
    openSearchForm(n, 12);
  }

  public final void selectPriceCheckEntry(int n) {
    openSearchForm(n, 49);
  }

  private final void openSearchForm(int n, int form) {
    // Row 1 starts a new search, filled with the sort order alone for the search form; later rows
    // reopen saved slot n - 2 with the row text the canvas shows.
    if (n == 1) {
      rawValue = form == 12 ? "" + sortOrder : "";
    } else if (!savedSearches[n - 2].equals("-")) {
      rawValue = mainCanvas.rowTexts[n - 1];
    } else {
      return;
    }
    gotoScreen(form);
  }

  public final void selectCategory(int n) {
    pendingTerm = null;
    // pendingTerm is cleared so a category list is not put into the saved searches.
    blockQuery = "hot?cat=" + n;
    requestBlock(1, 1, midlet.strings.hotLabel);
  }

  public final void selectPriceItems(int n) {
    // The row number is not used; screen 51 always opens at its first page.
    searchPage = 1;
    gotoScreen(51);
  }

  public final void selectMenu(int n) {
    int index = n - 1;
    if (index == mainCanvas.userItemIndex) {
      targetScreen = 0;
      gotoScreen(70);
    } else if (index == mainCanvas.alertsIndex) {
      if (needSignIn(14)) {
        return;
      }
      // Alerts already on (not 0 and not the unset -99) are switched off at once; otherwise the
      // phone form opens to switch them on.
      if (summary != null && summary.alertState != 0 && summary.alertState != -99) {
        request("alerts?on=0&token=" + authToken, ALERTS, midlet.strings.phoneFormTitle);
      } else {
        gotoScreen(31);
      }
    } else if (index == mainCanvas.licenseIndex) {
      messageReadOnly = true;
      messagePage = 1;
      gotoScreen(45);
    } else if (index == mainCanvas.helpIndex) {
      gotoScreen(41);
    } else if (index == mainCanvas.aboutIndex) {
      gotoScreen(40);
    } else if (index == mainCanvas.countryIndex) {
      gotoScreen(52);
    }
  }

  public final void selectCountry(int n) {
    // siteId -99 means no site was ever chosen, so this pick is part of the start and goes on to
    // screen 44.
    boolean firstRun = midlet.strings.siteId == -99;
    midlet.strings.siteId = midlet.strings.countries[n - 1];
    saveInt("eBayUserInfo", 3, midlet.strings.siteId);
    mainCanvas.initLayout();
    // Lists downloaded for the previous site are dropped so the next list screen downloads them
    // again.
    dropLists();
    if (firstRun) {
      gotoScreen(44);
    } else {
      goBack();
    }
  }

  // the welcome page, then the terms pages
  public final void pageTerms(int a) {
    // Page 1 is the welcome page; with three term pages messagePageCount is 4 and page 4 shows
    // termTitles[2].
    if (a == Canvas.RIGHT && messagePage < messagePageCount) {
      messagePage++;
      mainCanvas.scrollDirection = 1;
    } else if (a == Canvas.LEFT && messagePage > 1) {
      messagePage--;
      mainCanvas.scrollDirection = -1;
    } else {
      return;
    }
    mainCanvas.scrollY = 0;
    setTermsPage();
    // Keys past either end return before this, so the screen is rebuilt only when the page
    // changed.
    mainCanvas.rebuildScreen();
  }

  private final void setTermsPage() {
    if (messagePage > 1) {
      messageTitle = termTitles[messagePage - 2];
      messageText = termTexts[messagePage - 2];
    }
  }

  //--------------------------------------------------------------------------------
  // lists

  private final void dropLists() {
    firstList = secondList = thirdList = fourthList = fifthList = sixthList = seventhList = null;
  }

  public final void selectRow(int n) {
    // Row 0 refreshes: the current search block is downloaded again, screen 51 is left as it is,
    // and a list screen drops the lists so gotoScreen downloads them.
    if (n == 0) {
      if (screen == 13) {
        requestBlock(searchSubPage, searchPage, null);
      } else if (screen != 51) {
        dropLists();
        gotoScreen(screen);
      }
      return;
    }
    // Example: page 2 with 5 rows per page and row 3 gives index 5 + 2 = 7 in mainCanvas.rows.
    rowIndex = (mainCanvas.pageIndex - 1) * mainCanvas.rowsPerPage + n - 1;
    currentRecord = (PageRecord) mainCanvas.rows.elementAt(rowIndex);
    gotoScreen(15);
  }

  public final void pageList(int a) {
    int step = a == Canvas.RIGHT ? 1 : -1;
    mainCanvas.scrollDirection = (byte) step;
    int page = mainCanvas.pageIndex + step;
    // Each list screen keeps its own page; screen 7 stores into seventhPage and 8 to 10 into
    // fourthPage to sixthPage, matching the lists those screens show.
    switch (screen) {
      case 4:
        firstPage = page;
        break;
      case 5:
        secondPage = page;
        break;
      case 6:
        thirdPage = page;
        break;
      case 7:
        seventhPage = page;
        break;
      case 8:
        fourthPage = page;
        break;
      case 9:
        fifthPage = page;
        break;
      case 10:
        sixthPage = page;
        break;
      default:
        // crossing the edge of the loaded block downloads the next or previous block
        if (step == 1 && searchPage * mainCanvas.rowsPerPage >= searchResults.size()) {
          requestBlock(searchSubPage + 1, 1, null);
          return;
        }
        if (step == -1 && searchPage == 1) {
          requestBlock(searchSubPage - 1, searchSubPageSize / mainCanvas.rowsPerPage, null);
          return;
        }
        searchPage = page;
        break;
    }
    mainCanvas.rebuildScreen();
  }

  private final void requestBlock(int block, int page, String line) {
    pendingBlock = block;
    pendingPage = page;
    // A block holds four pages; example: block 3 with 5 rows per page asks for start 40 and count
    // 20.
    searchSubPageSize = 4 * mainCanvas.rowsPerPage;
    request(blockQuery + "&start=" + (block - 1) * searchSubPageSize + "&count=" + searchSubPageSize, SEARCH, line);
  }

  //--------------------------------------------------------------------------------
  // item

  public final void scrollList(int a) {
    // elementAt throws when the new index falls outside mainCanvas.rows, so only moves that stay
    // inside it can be handled here.
    rowIndex += a == Canvas.RIGHT ? 1 : -1;
    mainCanvas.scrollDirection = (byte) (a == Canvas.RIGHT ? 1 : -1);
    currentRecord = (PageRecord) mainCanvas.rows.elementAt(rowIndex);
    gotoScreen(15);
  }

  public final void selectItemOption(int k) {
    // The canvas marks which item options are enabled, and a disabled one does nothing.
    if (!mainCanvas.menuEnabled[k]) {
      return;
    }
    switch (k) {
      case 0:
        request("item?id=" + currentRecord.key, ITEM, midlet.strings.refreshItem);
        break;
      case 1:
      case 2:
      case 3:
        // Options 1 to 3 open screens 16 to 18.
        gotoScreen(15 + k);
        break;
      case 4:
        request("picture?id=" + currentRecord.key, PICTURE, midlet.strings.galleryPicture);
        break;
      case 5: {
        // The bid starts at the minimum bid, or at the current price when no minimum was sent
        // (-99); listing types 7 and 9 open screen 24 instead of 20.
        bidAmount = currentRecord.minimumBid != -99 ? currentRecord.minimumBid : currentRecord.currentPrice;
        int target = currentRecord.listingType == 7 || currentRecord.listingType == 9 ? 24 : 20;
        if (needSignIn(target)) {
          return;
        }
        gotoScreen(target);
        break;
      }
      case 6:
        if (needSignIn(15)) {
          return;
        }
        request("watch?id=" + currentRecord.key + "&token=" + authToken, WATCH, midlet.strings.watchItem);
        break;
      default:
        break;
    }
  }

  // bid amount one currency unit down or up, never below the minimum bid
  public final void stepBidAmount(int a) {
    if (a == Canvas.RIGHT) {
      bidAmount += 100;
    } else if (bidAmount - 100 >= currentRecord.minimumBid) {
      bidAmount -= 100;
    } else {
      return;
    }
    mainCanvas.rebuildScreen();
  }

  public final void selectBidOption(int k) {
    int type = currentRecord.listingType;
    // Option 0 confirms a bid on types 1 and 2 (screen 25), option 1 buys at a fixed price (screen
    // 26) where the listing allows it, and option 6 opens amount entry with a cleared number.
    if (k == 0 && (type == 1 || type == 2)) {
      gotoScreen(25);
    } else if (k == 1 && (type == 1 && currentRecord.buyNowFlag == 1 || type == 7 || type == 9)) {
      gotoScreen(26);
    } else if (k == 6) {
      typedAmount = 0;
      gotoScreen(42);
    }
  }

  public final void selectAmountDigit(int d) {
    // Digits append on the right; example: 12 then 5 gives 125.
    typedAmount = typedAmount * 10 + d;
    mainCanvas.rebuildScreen();
  }

  public final void scrollAmount(int a) {
    // Only RIGHT, also used by OK on screen 42, takes the typed amount; any other key leaves
    // bidAmount and just goes back.
    if (a == Canvas.RIGHT) {
      bidAmount = typedAmount;
    }
    goBack();
  }

  //--------------------------------------------------------------------------------
  // notices

  public final void showNotice(String title, String text, int backScreen, int okScreen, boolean hasBack, boolean hasOk, byte icon) {
    // These fields feed screens 39 and 47; backScreen is where Back goes, and okScreen -1 makes OK
    // go back.
    infoTitle = title;
    infoText = text;
    infoBackScreen = backScreen;
    infoOkScreen = okScreen;
    infoHasBack = hasBack;
    infoHasOk = hasOk;
    infoImage = iconImage(icon);
  }

  private final Image iconImage(byte icon) {
    Image strip;
    // -99 means no icon; a strip not yet loaded also gives no image instead of failing.
    if (icon == -99 || (strip = mainCanvas.getIcon(mainCanvas.iconGroupOf[icon])) == null) {
      return null;
    }
    // Crops one glyph out of the icon strip named by iconGroupOf, at its x offset and size.
    return Image.createImage(strip, mainCanvas.iconOffsetX[icon], 0, mainCanvas.glyphWidths[icon], mainCanvas.glyphHeights[icon], 0);
  }

  public final void showDialog(int builds, byte seconds, byte icon, String text) {
    dialogBuilds = builds;
    dialogSeconds = seconds;
    dialogIcon = icon;
    dialogText = text;
  }

  private final void openDialog() {
    // The covered screen is remembered so closing returns to it, whether the timer or OK closes
    // it.
    coveredScreen = screen;
    noticeText = dialogText;
    noticeImage = iconImage(dialogIcon);
    gotoScreen(43);
    dialogTask = new TimerTask() {
      public final void run() {
        closeDialog();
      }
    };
    // Seconds become milliseconds as a long; the task runs on the midlet's timer thread.
    midlet.timer.schedule(dialogTask, dialogSeconds * 1000L);
  }

  private final void closeDialog() {
    // Cancelling stops a pending timer once OK closed the dialog first.
    if (dialogTask != null) {
      dialogTask.cancel();
      dialogTask = null;
    }
    // Only a dialog still shown returns, so a user who already moved elsewhere is not pulled back.
    if (screen == 43) {
      gotoScreen(coveredScreen);
    }
  }

  public final void showNextScreen() {
    // A status text is shown first on screen 47, whose Back and OK both lead to targetScreen; it
    // is cleared so it shows once.
    if (statusText != null) {
      showNotice(null, statusText, targetScreen, targetScreen, false, true, (byte) -99);
      statusText = null;
      gotoScreen(47);
    } else {
      gotoScreen(targetScreen);
    }
  }

  //--------------------------------------------------------------------------------
  // commands

  public final void commandAction(Command c, Displayable d) {
    if (c == midlet.exitCommand) {
      midlet.destroyApp(true);
      midlet.notifyDestroyed();
    } else if (c == midlet.menuCommand) {
      gotoScreen(11);
    } else if (c == midlet.acceptCommand) {
      gotoScreen(targetScreen);
    } else if (c == midlet.backCommand) {
      // A notice on screen 39 sends Back to its own screen, not to the history.
      if (screen == 39) {
        gotoScreen(infoBackScreen);
      } else {
        goBack();
      }
    } else if (c == midlet.cancelCommand) {
      if (d == splashScreen) {
        // Cancel on the splash stops the download and forgets it, so its late end fails the thread
        // check in onDownloadDone.
        if (download != null) {
          download.cancelDownload();
          download = null;
        }
        gotoScreen(returnScreen);
      } else if (screen == 45) {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
      } else {
        goBack();
      }
    } else if (c == midlet.okCommand) {
      if (d == formScreen) {
        submitForm();
      } else if (screen == 39 || screen == 47) {
        if (infoOkScreen == -1) {
          goBack();
        } else {
          gotoScreen(infoOkScreen);
        }
      } else if (screen == 43) {
        closeDialog();
      } else if (screen == 99) {
        gotoScreen(15);
      } else if (screen == 42) {
        scrollAmount(Canvas.RIGHT);
      } else if (screen == 25) {
        // OK on screen 25 sends the bid and on 26 the purchase; both answers are read by the BID
        // case.
        request("bid?id=" + currentRecord.key + "&amount=" + bidAmount + "&token=" + authToken, BID, midlet.strings.bidHeader);
      } else if (screen == 26) {
        request("buy?id=" + currentRecord.key + "&token=" + authToken, BID, midlet.strings.buyNowHeader);
      }
    }
  }

  private final void submitForm() {
    if (screen == 12 || screen == 49) {
      // Screen 12 is a search, 49 a price check, 70 sign-in, 31 alerts, and 18 the long
      // description, whose OK goes back to the item.
      String term = formScreen.termField.getString().trim();
      if (screen == 12) {
        sortOrder = formScreen.choiceGroup.getSelectedIndex();
        // The sort order is appended to the term for the saved search; example: "lamp" with order
        // 2 is saved as "lamp2", and reopening that slot hands the same text back as rawValue.
        rawValue = term + sortOrder;
        saveInt("eBayUserInfo", 7, sortOrder);
        pendingTerm = rawValue;
        blockQuery = "search?q=" + TextUtil.urlEncodeString(term) + "&sort=" + sortOrder;
        requestBlock(1, 1, term);
      } else {
        pendingTerm = term;
        request("pricecheck?q=" + TextUtil.urlEncodeString(term), PRICECHECK, term);
      }
    } else if (screen == 70) {
      // Only the encoded password is sent; readSignIn reads the same fields again while screen 70
      // is still current.
      signIn(formScreen.userField.getString().trim(), TextUtil.encodePassword(formScreen.passwordField.getString()));
    } else if (screen == 31) {
      String phone = formScreen.phoneField.getString();
      // View 271 has a separate area code field, which goes before the number.
      if (view == 271) {
        phone = formScreen.areaCodeField.getString() + phone;
      }
      request("alerts?on=1&phone=" + TextUtil.escapePlus(phone) + "&token=" + authToken, ALERTS, midlet.strings.phoneFormTitle);
    } else if (screen == 18) {
      gotoScreen(15);
    }
  }

  // keeps a term at the top of the saved searches, without duplicates, five at most
  private final void saveSearch(String term) {
    // Example: slots [a, b, c, d, e] with term c become [c, a, b, d, e]; a new term f gives [f, a,
    // b, c, d], dropping e.
    Vector terms = new Vector();
    terms.addElement(term);
    for (int i = 0; i < savedSearches.length; i++) {
      if (!savedSearches[i].equals(term) && terms.size() < 5) {
        terms.addElement(savedSearches[i]);
      }
    }
    for (int i = 0; i < 5; i++) {
      // All five records are rewritten each time, each as one writeUTF string read back by
      // restoreSavedSearches.
      savedSearches[i] = i < terms.size() ? (String) terms.elementAt(i) : "-";
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try {
        out.writeUTF(savedSearches[i]);
      } catch (Exception e) {
      }
      saveRecord("SearchInfo", i + 1, bytes.toByteArray());
    }
  }

  //--------------------------------------------------------------------------------
  // start-up

  public final boolean storesIntact() {
    return !damaged;
  }

  public final boolean hasSession() {
    return session != null;
  }

  public final boolean isConfigured() {
    return serverUrl != null && serverUrl.length() > 0;
  }

  public final String getUserName() {
    return userName;
  }

  public final boolean isLoggedIn() {
    return loggedIn;
  }

  public final void setLoginPrompt(boolean b) {
    showLoginPrompt = b;
  }

  public final void prepareLogin() {
    // The sign-in form is asked for when no password token is stored or automatic sign-in is off.
    showLoginPrompt = passToken.length() == 0 || !autoLogin;
  }

  // without a stored session the hello runs once runStartup has set defaultScreen
  public final void prepareScreens() {
    // The timer runs the hello outside the caller's thread after 10 ms; a stored session skips it.
    if (session == null && isConfigured()) {
      midlet.timer.schedule(new TimerTask() {
        public final void run() {
          request("hello?device=" + view, HELLO, midlet.strings.splashTitle);
        }
      }, 10L);
    }
  }

  //--------------------------------------------------------------------------------
  // downloads

  private final void request(String command, int code, String line) {
    // Cancel and errors return here; the start screen 44 is replaced by home.
    returnScreen = screen == 44 ? 0 : screen;
    infoLine1 = line;
    infoLine2 = null;
    infoLine3 = null;
    errorMessage = null;
    // Example: "images" becomes serverUrl + "images?site=" + siteId + "&session=" + session, while
    // a command that already has '?' gets "&" instead; a missing session is sent empty.
    String url = serverUrl + command + (command.indexOf('?') == -1 ? "?" : "&") + "site=" + midlet.strings.siteId
        + "&session=" + (session == null ? "" : session);
    display.setCurrent(splashScreen);
    // Each request replaces download, and only this newest thread's end is handled.
    download = new DownloadThread(this, splashScreen, url, code);
    download.start();
  }

  // runs on the download thread while download.dataStream is valid
  public final void onDownloadDone(int code) {
    // a cancelled download's end is dropped
    if (Thread.currentThread() != download) {
      return;
    }
    DataInputStream in = download.dataStream;
    // A null stream means the transfer failed; a message the thread put in errorMessage wins over
    // the general network text.
    if (in == null) {
      showNotice(midlet.strings.errorPrefix, errorMessage != null ? errorMessage : midlet.strings.networkErrorText, returnScreen, -1, true, false, (byte) -99);
      gotoScreen(39);
      return;
    }
    try {
      // Every answer starts with a status byte; a non-zero byte is followed by the server's
      // message, and a failed sign-in sends Back to the sign-in form.
      if (in.readByte() != 0) {
        pendingTerm = null;
        showNotice(midlet.strings.errorPrefix, in.readUTF(), code == SIGNIN ? 70 : returnScreen, -1, true, false, (byte) -99);
        gotoScreen(39);
        return;
      }
      switch (code) {
        case HELLO:
          readHello(in);
          break;
        case IMAGES:
          mainCanvas.readImages(in, splashScreen);
          gotoScreen(defaultScreen);
          break;
        case SIGNIN:
          readSignIn(in);
          break;
        case MYLISTS:
          readLists(in);
          break;
        case SEARCH:
          readBlock(in);
          break;
        case PRICECHECK:
          readPriceCheck(in);
          break;
        case ITEM: {
          PageRecord item = new PageRecord(midlet);
          item.read(in, summary);
          // currentRecord is updated in place instead of replaced, so the element held in
          // mainCanvas.rows stays the same object.
          currentRecord.assignFrom(item);
          gotoScreen(15);
          break;
        }
        case PICTURE: {
          // The picture comes as a length then PNG bytes; a length of 0 leaves no picture.
          byte[] png = new byte[in.readInt()];
          in.readFully(png);
          mainCanvas.pictureImage = png.length > 0 ? Image.createImage(png, 0, png.length) : null;
          mainCanvas.pictureTime = System.currentTimeMillis();
          gotoScreen(19);
          break;
        }
        case BID: {
          mainCanvas.pendingText = in.readUTF();
          PageRecord item = new PageRecord(midlet);
          item.read(in, summary);
          currentRecord.assignFrom(item);
          // A bid or purchase changes the user's lists, so they are dropped and downloaded again
          // on the next list screen.
          dropLists();
          gotoScreen(99);
          break;
        }
        case WATCH:
          dropLists();
          showNotice(midlet.strings.watchItem, in.readUTF(), 15, 15, false, true, (byte) -99);
          gotoScreen(39);
          break;
        case ALERTS:
          showNotice(midlet.strings.phoneFormTitle, in.readUTF(), 14, 14, false, true, (byte) -99);
          // The message is read before the new alert state, following the answer's order, and the
          // state is saved with the user record.
          summary.alertState = in.readInt();
          saveUser();
          gotoScreen(39);
          break;
        default:
          break;
      }
    } catch (Exception e) {
      reportError(e);
      showNotice(midlet.strings.errorPrefix, midlet.strings.networkErrorText, returnScreen, -1, true, false, (byte) -99);
      gotoScreen(39);
    }
  }

  // the hello answer is kept as it came, as the session record
  private final void readHello(DataInputStream in) throws Exception {
    // available() takes the rest of the answer, which is stored as it came so restoreSession can
    // parse the same layout at the next start.
    byte[] answer = new byte[in.available()];
    in.readFully(answer);
    saveRecord("eBayUserInfo", 4, answer);
    readSession(new DataInputStream(new ByteArrayInputStream(answer)));
    mainCanvas.loadMainMenuLabels();
    // A non-zero result means icons are missing, so the images download runs before the default
    // screen.
    if (mainCanvas.checkIconsLoaded() != 0) {
      request("images", IMAGES, midlet.strings.loadingText);
    } else {
      gotoScreen(defaultScreen);
    }
  }

  private final void readSession(DataInputStream in) throws Exception {
    // Layout: session id, license type and expiry, three flags, a page count byte, then a title
    // and text per page.
    String id = in.readUTF();
    licenseType = in.readInt();
    licenseExpiry = in.readLong();
    hasAlerts = in.readBoolean();
    showPriceCheck = in.readBoolean();
    showHotItems = in.readBoolean();
    int pages = in.readByte();
    termTitles = new String[pages];
    termTexts = new String[pages];
    for (int i = 0; i < pages; i++) {
      termTitles[i] = in.readUTF();
      termTexts[i] = in.readUTF();
    }
    hasLicense = pages > 0;
    messagePageCount = pages + 1;
    // The id is set last, so an answer that fails partway leaves hasSession false.
    session = id;
  }

  private final void readSignIn(DataInputStream in) throws Exception {
    // Layout: the token, then the user summary that the list and item readers use.
    authToken = in.readUTF();
    summary = new ListingRow();
    summary.readFrom(in);
    if (screen == 70) {
      userName = formScreen.userField.getString().trim();
      passToken = TextUtil.encodePassword(formScreen.passwordField.getString());
    }
    loggedIn = true;
    autoLogin = true;
    dropLists();
    saveUser();
    saveFlag("eBayUserInfo", 2, autoLogin);
    // An empty record clears the saved target; loadRecord reports empty data as absent, so the
    // next start has no pending redirect.
    saveRecord("CommandInfo", 1, new byte[0]);
    pendingRedirect = false;
    showNextScreen();
  }

  private final void readLists(DataInputStream in) throws Exception {
    // Layout: the summary, then seven lists read into the titles below in this order.
    summary.readFrom(in);
    Vector[] lists = new Vector[7];
    String[] titles = {midlet.strings.buyingLabel, midlet.strings.wonLabel, midlet.strings.didntWinLabel,
        midlet.strings.sellingLabel, midlet.strings.soldLabel, midlet.strings.unsoldLabel, midlet.strings.watchingLabel};
    for (int i = 0; i < 7; i++) {
      lists[i] = new Vector();
      PageRecord.readList(in, lists[i], summary, splashScreen, titles[i], midlet);
    }
    firstList = lists[0];
    secondList = lists[1];
    thirdList = lists[2];
    fourthList = lists[3];
    fifthList = lists[4];
    sixthList = lists[5];
    seventhList = lists[6];
    firstPage = secondPage = thirdPage = fourthPage = fifthPage = sixthPage = seventhPage = 1;
    saveUser();
    gotoScreen(listScreen);
  }

  private final void readBlock(DataInputStream in) throws Exception {
    searchTotal = in.readInt();
    Vector block = new Vector();
    // Paging requests pass a null line, so the rows then get the general search title.
    PageRecord.readList(in, block, summary, splashScreen, infoLine1 == null ? midlet.strings.searchLabel : infoLine1, midlet);
    searchResults = block;
    searchSubPage = pendingBlock;
    searchPage = pendingPage;
    if (pendingTerm != null) {
      saveSearch(pendingTerm);
      pendingTerm = null;
    }
    gotoScreen(13);
  }

  private final void readPriceCheck(DataInputStream in) throws Exception {
    // Layout: count, maximum, median and minimum prices, currency, summary text, then the rows.
    int count = in.readInt();
    int max = in.readInt();
    int median = in.readInt();
    int min = in.readInt();
    String currency = in.readUTF();
    priceSummaryText = in.readUTF();
    maxPrice = TextUtil.formatMoney(currency, max, midlet.strings.siteId);
    medianPrice = TextUtil.formatMoney(currency, median, midlet.strings.siteId);
    minPrice = TextUtil.formatMoney(currency, min, midlet.strings.siteId);
    Vector items = new Vector();
    PageRecord.readList(in, items, summary, splashScreen, midlet.strings.priceCheckLabel, midlet);
    searchResults = items;
    searchTotal = count;
    searchSubPage = 1;
    searchPage = 1;
    // A price check arrives as one block, so there are no further blocks to page to.
    searchSubPageSize = 0;
    saveSearch(pendingTerm);
    pendingTerm = null;
    gotoScreen(50);
  }

  //--------------------------------------------------------------------------------
  // record stores

  // the record's data, null when the store or record is absent or empty
  private final DataInputStream loadRecord(String store, int id) {
    try {
      RecordStore rs = RecordStore.openRecordStore(store, true);
      // Ids at or above the next record id were never written, so they count as absent instead of
      // throwing.
      byte[] data = rs.getNextRecordID() > id ? rs.getRecord(id) : null;
      rs.closeRecordStore();
      // Any failure to open or read marks the stores damaged and returns null, so callers only
      // check for null.
      return data == null || data.length == 0 ? null : new DataInputStream(new ByteArrayInputStream(data));
    } catch (Exception e) {
      damaged = true;
      return null;
    }
  }

  // writes a record, adding empty ones before it where the store is shorter
  private final void saveRecord(String store, int id, byte[] data) {
    try {
      RecordStore rs = RecordStore.openRecordStore(store, true);
      // Example: an empty store with id 4 adds four empty records, making ids 1 to 4, then sets
      // record 4.
      while (rs.getNextRecordID() <= id) {
        rs.addRecord(new byte[0], 0, 0);
      }
      rs.setRecord(id, data, 0, data.length);
      rs.closeRecordStore();
    } catch (Exception e) {
      reportError(e);
    }
  }

  // a record of one int, as DataOutputStream.writeInt writes it
  private final void saveInt(String store, int id, int value) {
    // The four bytes are high byte first, so readInt in the restore methods reads the value back.
    saveRecord(store, id, new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
  }

  private final void saveFlag(String store, int id, boolean value) {
    // One byte of 1 or 0, as readBoolean reads it in restoreSettings and restorePrefs.
    saveRecord(store, id, new byte[] {(byte) (value ? 1 : 0)});
  }

  private final void saveUser() {
    // Layout: name, password token, a flag, and the summary when the flag is true; restoreUser
    // reads the same order.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeUTF(userName);
      out.writeUTF(passToken);
      out.writeBoolean(summary != null);
      if (summary != null) {
        summary.writeTo(out);
      }
    } catch (Exception e) {
    }
    saveRecord("eBayUserInfo", 1, bytes.toByteArray());
  }

  private final void saveHistory() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      // A count then each key; enumeration order does not matter since restoreHistory puts them
      // back into a Hashtable.
      out.writeInt(seenKeys.size());
      for (Enumeration keys = seenKeys.keys(); keys.hasMoreElements();) {
        out.writeLong(((Long) keys.nextElement()).longValue());
      }
    } catch (Exception e) {
    }
    saveRecord("eBayUserInfo", 6, bytes.toByteArray());
  }

  public final void restoreUser(eBayMidlet m) {
    // A record that fails partway keeps whatever fields were already read and marks the stores
    // damaged.
    DataInputStream in = loadRecord("eBayUserInfo", 1);
    try {
      if (in != null) {
        userName = in.readUTF();
        passToken = in.readUTF();
        if (in.readBoolean()) {
          summary = new ListingRow();
          summary.readFrom(in);
        }
      }
    } catch (Exception e) {
      damaged = true;
    }
  }

  public final void restoreSettings(eBayMidlet m) {
    DataInputStream in = loadRecord("eBayUserInfo", 2);
    try {
      if (in != null) {
        autoLogin = in.readBoolean();
      }
    } catch (Exception e) {
      damaged = true;
    }
    // The server address comes from the application property ServerURL; without it isConfigured is
    // false and prepareScreens sends no hello.
    serverUrl = m.getAppProperty("ServerURL");
  }

  public final void restoreLocale(eBayMidlet m) {
    DataInputStream in = loadRecord("eBayUserInfo", 3);
    try {
      if (in != null) {
        m.strings.siteId = in.readInt();
      }
    } catch (Exception e) {
      damaged = true;
    }
    siteCode = m.getAppProperty("SiteCode");
  }

  public final void restoreSession(eBayMidlet m) {
    DataInputStream in = loadRecord("eBayUserInfo", 4);
    try {
      if (in != null) {
        // The saved hello answer is parsed the same way as a fresh one, which restores the session
        // and terms.
        readSession(in);
      }
    } catch (Exception e) {
      damaged = true;
    }
  }

  public final void restorePrefs(eBayMidlet m) {
    DataInputStream in = loadRecord("eBayUserInfo", 5);
    try {
      if (in != null) {
        showHint = in.readBoolean();
        savedHint = showHint;
      }
    } catch (Exception e) {
      damaged = true;
    }
  }

  public final void restoreHistory(eBayMidlet m) {
    DataInputStream in = loadRecord("eBayUserInfo", 6);
    try {
      if (in != null) {
        for (int count = in.readInt(); count > 0; count--) {
          // Only the keys carry data; every value is the same TextUtil.emptyRecord.
          seenKeys.put(new Long(in.readLong()), TextUtil.emptyRecord);
        }
      }
    } catch (Exception e) {
      damaged = true;
    }
  }

  public final void restoreFilters(eBayMidlet m) {
    DataInputStream in = loadRecord("eBayUserInfo", 7);
    try {
      if (in != null) {
        sortOrder = in.readInt();
      }
    } catch (Exception e) {
      damaged = true;
    }
  }

  public final void restoreTheme(eBayMidlet m) {
    try {
      String id = m.getAppProperty("DeviceId");
      // A missing property leaves the default; a value that does not parse is reported and leaves
      // the fields as set before.
      view = id == null ? -99 : Integer.parseInt(id.trim());
      String layout = m.getAppProperty("LayoutMode");
      mode = layout == null ? 0 : Integer.parseInt(layout.trim());
    } catch (Exception e) {
      reportError(e);
    }
  }

  // the search menu needs five records, "-" while unused
  public final void restoreSearch(eBayMidlet m) {
    try {
      RecordStore rs = RecordStore.openRecordStore("SearchInfo", true);
      // Fewer than five records means the store is new or short, so the five slots are written
      // before anything reads them.
      int count = rs.getNumRecords();
      rs.closeRecordStore();
      if (count < 5) {
        // savedSearches are all "-" until restoreSavedSearches, so this writes five "-" records
        saveSearch("-");
      }
    } catch (Exception e) {
      damaged = true;
    }
  }

  public final void restoreSavedSearches(eBayMidlet m) {
    for (int i = 0; i < 5; i++) {
      DataInputStream in = loadRecord("SearchInfo", i + 1);
      try {
        if (in != null) {
          savedSearches[i] = in.readUTF();
        }
      } catch (Exception e) {
        damaged = true;
      }
    }
  }

  public final void restoreCommands(eBayMidlet m) {
    DataInputStream in = loadRecord("CommandInfo", 1);
    try {
      if (in != null) {
        // A saved target means a sign-in was started but not completed; pendingRedirect marks it
        // for the start-up code.
        targetScreen = in.readInt();
        pendingRedirect = true;
      }
    } catch (Exception e) {
      damaged = true;
    }
  }

  // every strip record starts with 0 (blank) or 1 (filled)
  public final void restoreImages(eBayMidlet m) {
    try {
      RecordStore rs = RecordStore.openRecordStore("Images", true);
      for (int id = 1; id < rs.getNextRecordID(); id++) {
        byte[] data = rs.getRecord(id);
        // A record with no data also marks the stores damaged: a null result is caught here, and
        // an empty array throws into the catch below.
        if (data == null || data[0] != 0 && data[0] != 1) {
          damaged = true;
        }
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      damaged = true;
    }
  }
}
