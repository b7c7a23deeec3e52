/*
 * Builds, lays out and paints every screen of the MIDlet on one LCDUI Canvas, and turns key
 * presses into calls on the shared AppController. rebuildScreen clears the widget Vector, removes
 * all commands and calls one builder picked by controller.screen; each builder appends TextItem,
 * IconItem and BorderItem widgets at absolute positions and usually sets contentHeight. paint then
 * picks a background for that screen and draws the widgets that meet the clip through
 * paintItemsAt. Icons are cut from 14 horizontal strips read from the jar or the "Images" record
 * store; initLayout derives each icon's group, x offset and height and sizes the list rows, so it
 * runs in the constructor and again after readImages stores strips. A screen change can slide in:
 * rebuildScreen sets scrollDelta to a full screen width and a Timer task steps it toward zero,
 * repainting only the box the sliding widgets cover.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends Canvas {

  /**
   * Read once from getWidth and getHeight in the constructor; every builder and painter measures
   * against these two values.
   */
  public int screenWidth;
  public int screenHeight;

  public int minHeight = 60;  // below this height no scroll arrows are drawn
  public int minWidth = 96;   // at or below this width the compact pager is used
  public int canvasWidth;     // layout width, never less than minWidth

  public int textColor = 0x000000;    //normal black text
  public int backColor = 0xffffff;    //background color of our chrome
  public int accentColor = 0x003300;
  public int alertColor = 0xff0000;
  public int altColor = 0x0000ff;     //blue text color
  public int dimColor = 0x990099;     //text color for items whose detail was already seen

  public AppController controller;        // shared reference to controller for access to model
  private eBayMidlet midlet;              // shared reference to the MIDlet application
  public RecordStore imageStore = null;   // persistent store for downloaded icon strips

  /**
   * The four fonts are picked in the constructor, and the wide layout (mode 5 on a large screen)
   * replaces three of them with smaller sizes.
   */
  public Font smallFont;    // reference to the smallest font
  public Font boldFont;     // reference to a bold font
  public Font largeFont;    // reference to the font used for menu items
  public Font baseFont;     // font used for the item title on the detail screen

  /**
   * paintHeader subtracts this from every widget's y before drawing, and shows the up arrow only
   * while it is above 0 and the down arrow only while scrollY + screenHeight < contentHeight.
   */
  public int scrollY = 0;       //offset of the list viewer 0 at the top
  public int wheelStep = 25;

  // virtual height of the laid out content
  public int contentHeight = 0;

  /**
   * Set by buildListScreen to one of the controller's lists; keyPressed on screen 15 reads
   * rows.size() to bound stepping to the next or previous item.
   */
  public Vector rows = null;        //the items of the list screen currently shown

  /**
   * rebuildScreen resets this to 1, and buildListScreen then replaces it with the page saved for
   * that list in the controller.
   */
  public int pageIndex = 1;         //1-based pager index. Set this before calling build screen
  public int pageCount = 0;         //number of pages. Set when the list screen is built

  /**
   * keyPressed ignores a row digit larger than this, so only the rows actually drawn can be
   * chosen.
   */
  public int itemsOnPage = 0;       //how many rows fill the pager area

  /**
   * The page number shown is pageIndex + (subPage - 1) * subPageSize / rowsPerPage; with subPage
   * 2, subPageSize 20 and rowsPerPage 5, page 1 of the loaded block is shown as page 5.
   */
  public int subPage = 1;           //1 based index of the loaded block of search results
  /**
   * Stays 0 for every list except the search results, which makes the block term of the page
   * formula vanish.
   */
  public int subPageSize = 0;       //the number of items in one loaded block -- for building pagers
  /**
   * For search screens this is the server's total from controller.searchTotal, which can be larger
   * than the number of rows loaded.
   */
  public int itemCount = 0;         //the total number of items

  public Vector widgets = new Vector();   //widget objects for the current display

  /**
   * Indexed by group number, not icon id; a null slot makes getIcon load the strip again from the
   * jar or the store on every call.
   */
  public Image[] icons = new Image[14];   //loaded icon strips, one per icon group
  public boolean lowMemory;               //true if all icon strips are kept in memory

  /**
   * Both arrays are indexed by icon id; 73 slots cover ids 0x00 to 0x48, the largest id used.
   */
  public int[] glyphWidths = new int[73];   //how many pixels wide each icon is
  public int[] glyphHeights = new int[73];  //how many pixels tall each icon is

  //--------------------------------------------------------------------------------
  // Icon ids -- icons are stored in strips, one strip per icon group

  public static byte iconCurrency    = 0x01;
  public static byte iconBids        = 0x02;
  public static byte iconCount       = 0x03;
  public static byte iconTimeLeft    = 0x04;
  public static byte iconPrice       = 0x05;
  public static byte iconQuantity    = 0x06;
  public static byte iconShipping    = 0x07;
  public static byte iconLocation    = 0x08;
  public static byte iconDescription = 0x09;
  public static byte iconScrollUp    = 0x0a;
  public static byte iconGallery     = 0x0b;
  public static byte iconScrollDown  = 0x0c;
  public static byte iconRowMarkerA  = 0x0e;
  public static byte iconWatch       = 0x0f;
  public static byte iconBidNow      = 0x10;
  public static byte iconBuyNow      = 0x11;
  public static byte iconSeller      = 0x12;
  public static byte iconFeedback    = 0x13;
  public static byte iconReturns     = 0x14;
  public static byte iconPayment     = 0x15;
  public static byte iconPhoto       = 0x16;
  public static byte iconEmail       = 0x17;
  public static byte iconStar        = 0x18;
  public static byte iconRating      = 0x19;
  public static byte iconLogo        = 0x1a;
  public static byte iconHome        = 0x00;
  public static byte iconSearch      = 0x1b;
  public static byte iconCategory    = 0x1c;
  public static byte iconSort        = 0x1d;

  /**
   * iconBack and iconForward hold the largest ids, which is what the arrays of 73 entries are
   * sized for.
   */
  public static byte iconBack        = 0x47;
  public static byte iconForward     = 0x48;

  public static byte iconMyEbay      = 0x1e;

  public static byte iconSelling     = 0x1f;
  public static byte iconBuying      = 0x20;
  public static byte iconWon         = 0x21;
  /**
   * Holds the same value as iconSelling, so the two names address one width slot and one strip
   * region.
   */
  public static byte iconSellingAlt  = 0x1f;

  public static byte iconWatching    = 0x22;
  public static byte iconOffers      = 0x23;
  /**
   * Holds the same value as iconWon, so it draws that same icon.
   */
  public static byte iconBidHistory  = 0x21;

  public static byte iconAccount     = 0x25;
  public static byte iconStoreSearch = 0x26;

  public static byte iconSearchAlt   = 0x27;
  public static byte iconClock       = 0x28;
  public static byte iconMenu        = 0x29;
  public static byte iconTruck       = 0x2a;
  public static byte iconCart        = 0x2b;
  public static byte iconInfo        = 0x2c;
  public static byte iconHelp        = 0x2d;
  public static byte iconAlert       = 0x2e;
  public static byte iconListing     = 0x2f;

  public static byte iconChevronLeft  = 0x30;
  public static byte iconChevronRight = 0x31;

  public static byte iconTag          = 0x32;
  public static byte iconPinLocation  = 0x33;
  public static byte iconBox          = 0x34;
  public static byte iconBoxAlt       = 0x35;
  public static byte iconHeart        = 0x36;
  public static byte iconPageLeft     = 0x37;
  public static byte iconPageRight    = 0x38;

  /**
   * These aliases hold the same ids as the icons they name, so any width written through an alias
   * lands in the original's slot.
   */
  public static byte iconCurrencyAlt  = iconCurrency;
  public static byte iconPriceAlt     = iconPrice;

  public static byte iconPriceBox     = 0x39;
  public static byte iconCheckmark    = 0x3a;

  public static byte iconCountAlt     = iconCount;
  public static byte iconTimer        = 0x3b;
  public static byte iconPayAlt       = 0x3c;

  /**
   * Id 0x0d sits between the scroll-down and row-marker ids but is drawn from strip 8, as the
   * group table lists it there.
   */
  public static byte iconSellerAlt    = 0x0d;

  public static byte iconBidIcon      = iconBids;

  public static byte iconPageBar      = 0x3d;

  public static byte iconFlag         = 0x3e;
  public static byte iconHelpAlt      = 0x3f;
  public static byte iconMore         = 0x40;

  public static byte iconThumb        = 0x41;

  public static byte iconLink         = 0x42;

  public static byte iconRowMarkerB   = 0x43;
  public static byte iconRowMarkerC   = 0x44;
  public static byte iconRowMarkerD   = 0x45;
  public static byte iconExtra        = 0x46;

  /**
   * Numbered menus draw entry n with id iconFirst + n, so the entries use 0x31 to 0x36, which all
   * lie in strip 7 after iconChevronLeft.
   */
  public static byte iconFirst = iconChevronRight; // first of the numbered menu icons

  // the icons of each group in the order they sit in the group's strip
  public byte[][] iconGroups = {
    {iconHome},
    {iconCurrency, iconBids, iconCount, iconTimeLeft, iconPrice, iconQuantity, iconShipping, iconLocation, iconDescription, iconGallery},
    {iconScrollUp, iconScrollDown, iconPageLeft, iconPageRight},
    {iconWatch, iconBidNow, iconBuyNow, iconFeedback, iconPayment, iconEmail, iconRating},
    {iconSeller, iconReturns, iconPhoto, iconStar},
    {iconSearch, iconCategory, iconSort, iconMyEbay, iconSelling, iconBuying, iconWon, iconWatching, iconOffers, iconAccount, iconStoreSearch, iconBack, iconForward},
    {iconSearchAlt, iconMenu, iconTruck, iconCart, iconInfo, iconHelp, iconAlert, iconListing},
    {iconChevronLeft, iconChevronRight, iconTag, iconPinLocation, iconBox, iconBoxAlt, iconHeart},
    {iconSellerAlt, iconPriceBox, iconCheckmark, iconTimer, iconPayAlt, iconFlag},
    {iconRowMarkerA, iconRowMarkerB, iconRowMarkerC, iconRowMarkerD},
    {iconLogo},
    {iconClock},
    {iconPageBar},
    {iconHelpAlt, iconMore, iconThumb, iconLink}
  };
  /**
   * Filled by initLayout by searching the group table; an id listed in no group, such as
   * iconExtra, keeps group 0 and offset 0.
   */
  public byte[] iconGroupOf = new byte[73];   //given an icon id returns the icon group that it belongs to
  /**
   * The x offset is the sum of the widths of the icons before it in the same strip, so it stays
   * correct only while glyphWidths matches the strip image.
   */
  public int[] iconOffsetX = new int[73];     //given an icon id returns the x offset of the icon in its group strip

  //--------------------------------------------------------------------------------
  //top level menu

  public static final String defaultValues[] = {"0","0","0","0","0"};
  /**
   * Filled from the localized strings by loadCategoryLabels; the six entries become the six rows
   * of the category menu.
   */
  public String categoryLabels[] = {"","","","","",""};

  /**
   * Slot 0 holds the menu title, and slots 1 to 5 hold the saved searches read from the
   * "SearchInfo" store.
   */
  public String rowTexts[] = new String[6];    // texts of the search menu rows

  /**
   * The English defaults are replaced in the constructor by loadItemMenuLabels; slot 0 is never
   * drawn as a row, but key '0' still reaches it.
   */
  public String itemMenuLabels[] = {"Refresh Item","Payment Terms","Shipping Terms","Description","Gallery Picture","Bid/Buy Item","Watch this Item"};

  /**
   * Recomputed for each option every time buildItemDetail runs; a disabled option is drawn small
   * and grey.
   */
  public boolean menuEnabled[] = {true,true,true,true,true,true,true};

  /**
   * Packed by loadMainMenuLabels so that the entries shown take consecutive slots and the unused
   * tail is null.
   */
  public String mainMenuLabels[] = {"Change User","Turn on alerts","View License","Help","About","Change Country"};
  /**
   * Each index records the slot where its entry landed; 100, 101 and 102 mark an entry that is
   * absent, and buildMainOptions tests alertsIndex < 10 for that.
   */
  public int userItemIndex = 0;
  public int alertsIndex = 1;
  public int licenseIndex = 2;
  public int helpIndex = 3;
  public int aboutIndex = 4;
  public int countryIndex = 5;

  /**
   * Cleared each time screen 15 is built; screen 19 shows this picture when it is set and a
   * no-picture message when it is null.
   */
  public Image pictureImage;
  public long pictureTime;

  /**
   * Each value picks one case of the switch in buildItemDetail, and the rows stack top to bottom
   * in this order; a row whose data is missing takes no height.
   */
  public int rowTypes[] = {0,1,2,3,4,5,6,7,9,10,11};     // rows of the item detail screen

  /**
   * Read the same way by buildBidBuyScreen, one switch case per entry.
   */
  public int detailRowTypes[] = {0,1,2,3,4,5,6};         // rows of the bid/buy screen

  /**
   * These finals copy the color fields once when the object is built, so later changes to
   * backColor or altColor do not reach them.
   */
  public final int whiteColor = backColor;
  public final int activeColor = altColor;       //title color for unseen items
  public final int inactiveColor = dimColor;     //title color for previously seen items
  public final int linkColor = altColor;

  /**
   * initLayout sets this to 10, 13, 14 or 15 depending on mode, screen size and view, and derives
   * rowSpan from it.
   */
  public int rowLines;        // height of one text line in a list row
  /**
   * Three text lines plus four one-pixel gaps: 4 + 3 * rowLines.
   */
  private int rowSpan;        // minimum pixel height of a list row
  /**
   * Computed by initLayout from the space under the header, forced to 3 for view 8 and capped at 6
   * because only six numbered row icons exist.
   */
  public int rowsPerPage;
  /**
   * The free height divided evenly by rowsPerPage, so rows stretch to fill the list area rather
   * than keep rowSpan.
   */
  private int rowHeight;      // how many pixels to allocate for each row

  /**
   * Twice the bold font height, clamped to 50..54; the embedded seller, high bidder and summary
   * boxes are all laid out at this height.
   */
  public static int rowPitch = 0;  // height of the embedded picture boxes

  /**
   * Static and set per site in initLayout; the default site branch leaves it unchanged, so it
   * keeps its last value, 110 at start.
   */
  private static int valueWidth = 110; // x position of the values on the item detail screen

  /**
   * initLayout only ever lowers this to 18 and never sets 22 again, so once lowered it stays 18
   * for later layouts.
   */
  private static int labelRowHeight = 22; // line height of the value rows on the item detail screen

  // remembers which items we have seen the detail for so that the list can show them dimmed
  public Hashtable seenKeys = new Hashtable();

  /**
   * 0 turns the slide off; 3 or more also passes the animate flag to most list and detail widgets;
   * initLayout reads it from the AnimationLevel property or picks it by view.
   */
  public int animationLevel;  //0 no animation

  public Timer timer = null;             //shared reference to the timer object for animation
  public TimerTask scrollTask = null;    //the running slide animation

  public int scrollDelta = 0;            // current horizontal offset of the sliding widgets
  public byte scrollDirection = 0;       // 0 for no animation 1 for move items to the right -1 for move items to the left

  /**
   * Body text of the pending-action screen 99; set outside this class and only read when that
   * screen is built.
   */
  public String pendingText;
  /**
   * Turned off in the constructor on screens shorter than minHeight, where paintHeader then draws
   * no arrow bars.
   */
  public boolean showScrollBars = true;
  public boolean showPageNumbers = true;
  public boolean useLargeIcons = false;

  /**
   * Set for the whole span of paint, even when a builder threw and the error was reported.
   */
  public boolean painting = false;       //true while the canvas is being painted

  public MainCanvas(AppController controller, eBayMidlet midlet, Timer timer) {
    super();
    this.midlet = midlet;
    this.timer = timer;
    this.controller = controller;

    // Sizes are read before the layout flags are set, because the flags and canvasWidth are
    // derived from them.
    screenHeight = getHeight();
    screenWidth = getWidth();

    if (screenHeight < minHeight) {
      showScrollBars = false;
    }

    // Narrow screens use the compact "n/m" pager and lay out as if they were minWidth wide, so
    // content may run past the right edge.
    if (screenWidth <= minWidth) {
      showPageNumbers = false;
      canvasWidth = minWidth;      //pretend we are minWidth
      useLargeIcons = false;
    } else {
      canvasWidth = screenWidth;
    }

    // The labels must be loaded before initLayout and before any screen is built, because every
    // builder reads these arrays.
    loadItemMenuLabels();
    loadCategoryLabels();
    loadMainMenuLabels();

    smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    boldFont  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    baseFont  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    // Only controller.mode 5 on a large screen shrinks the fonts; every later height in this class
    // is measured from the fonts chosen here.
    if (isWideLayout()) {
      largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      boldFont  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      baseFont  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    // With a bold font 22 pixels tall, 44 is raised to 50; with 28, 56 is lowered to 54.
    rowPitch = boldFont.getHeight() * 2;
    if (rowPitch < 50) rowPitch = 50;
    if (rowPitch > 54) rowPitch = 54;

    // initLayout reads midlet.strings and controller, so the fields set above must already hold
    // their values.
    initLayout();
  }

  public final void loadItemMenuLabels() {
    // The order of these slots has to match the option cases in buildItemDetail and the numbers
    // passed to controller.selectItemOption: 4 is the gallery, 5 bid or buy, 6 watch.
    itemMenuLabels[0] = midlet.strings.refreshItem;
    itemMenuLabels[1] = midlet.strings.paymentTerms;
    itemMenuLabels[2] = midlet.strings.shippingTerms;
    itemMenuLabels[3] = midlet.strings.description;
    itemMenuLabels[4] = midlet.strings.galleryPicture;
    itemMenuLabels[5] = midlet.strings.bidBuyItem;
    itemMenuLabels[6] = midlet.strings.watchItem;
  }

  public final void loadCategoryLabels() {
    // Straight copy of the six localized category labels; buildCategoryMenu draws them in this
    // order.
    categoryLabels[0] = midlet.strings.categoryLabel0;
    categoryLabels[1] = midlet.strings.categoryLabel1;
    categoryLabels[2] = midlet.strings.categoryLabel2;
    categoryLabels[3] = midlet.strings.categoryLabel3;
    categoryLabels[4] = midlet.strings.categoryLabel4;
    categoryLabels[5] = midlet.strings.categoryLabel5;
  }

  public final void loadMainMenuLabels() {
    // Packs the entries that apply into consecutive slots and records where each landed. With no
    // alerts, a license and several countries the result is Change User 0, View License 1, Help 2,
    // About 3, Change Country 4, and slot 5 null.
    int index = 0;   // next free slot of the menu
    mainMenuLabels[index] = midlet.strings.changeUser;
    userItemIndex = 0;
    index++;

    if (controller.hasAlerts) {
      // index is always 1 at this point, so the fixed slot 1 is the next free slot.
      mainMenuLabels[1] = midlet.strings.turnOnAlerts;
      alertsIndex = 1;
      index++;
    } else {
      // 100 can never be a valid slot, so the controller and buildMainOptions can tell that alerts
      // are not offered.
      alertsIndex = 100;
    }

    if (controller.hasLicense) {
      mainMenuLabels[index] = midlet.strings.viewLicense;
      licenseIndex = index;
      index++;
    } else {
      licenseIndex = 101;
    }

    mainMenuLabels[index] = midlet.strings.help;
    helpIndex = index;
    index++;

    mainMenuLabels[index] = midlet.strings.about;
    aboutIndex = index;
    index++;

    // The country entry appears only when more than one country is configured.
    if (midlet.strings.countries.length > 1) {
      mainMenuLabels[index] = midlet.strings.changeCountry;
      countryIndex = index;
      index++;
    } else {
      countryIndex = 102;
    }

    // Clears the tail so buildMainOptions skips it; without this, a shorter menu after reloading
    // the labels would still show entries from an earlier build.
    for (int rest = index; rest <= 5; rest++) {
      mainMenuLabels[rest] = null;
    }
  }

  /**
   * sets the per-site icon widths, loads the strips, derives each icon's group, offset and
   * height, sizes the list rows and picks the animation level; run again after readImages stores
   * new strips
   */
  public final void initLayout() {
    // the group 6 widths depend on siteId; offsets are summed from these widths, so they have
    // to match that site's strip image
    switch (midlet.strings.siteId) {
      // These four sites use wider widths for the group 6 header icons, so their strip image has
      // to be laid out with these same widths.
      case 71:
      case 77:
      case 101:
      case 186:
        glyphWidths[iconSearchAlt] = 85;
        glyphWidths[iconMenu] = 60;
        glyphWidths[iconTruck] = 69;
        glyphWidths[iconCart] = 76;
        glyphWidths[iconInfo] = 75;
        glyphWidths[iconHelp] = 85;
        glyphWidths[iconAlert] = 73;
        glyphWidths[iconListing] = 84;
        break;
      default:
        glyphWidths[iconSearchAlt] = 69;
        glyphWidths[iconMenu] = 49;
        glyphWidths[iconTruck] = 46;
        glyphWidths[iconCart] = 54;
        glyphWidths[iconInfo] = 62;
        glyphWidths[iconHelp] = 44;
        glyphWidths[iconAlert] = 50;
        glyphWidths[iconListing] = 53;
        break;
    }

    // Per-site widths of the strip 1 value labels and the strip 8 bid labels, plus the x where
    // detail values start; each site ships strips of different widths.
    switch (midlet.strings.siteId) {
      // Site 3 differs from the default only in iconLocation's width (90 against 83) and in
      // setting valueWidth to 110.
      case 3:
        valueWidth = 110;
        glyphWidths[iconCurrency] = 69;
        glyphWidths[iconBids] = 54;
        glyphWidths[iconCount] = 77;
        glyphWidths[iconTimeLeft] = 79;
        glyphWidths[iconPrice] = 72;
        glyphWidths[iconQuantity] = 81;
        glyphWidths[iconShipping] = 81;
        glyphWidths[iconLocation] = 90;
        glyphWidths[iconDescription] = 51;
        glyphWidths[iconGallery] = 105;
        glyphWidths[iconClock] = 9;
        // The Alt ids equal the originals, so each of these lines copies a slot onto itself.
        glyphWidths[iconCurrencyAlt] = glyphWidths[iconCurrency];
        glyphWidths[iconPriceAlt] = glyphWidths[iconPrice];
        glyphWidths[iconPriceBox] = 93;
        glyphWidths[iconCheckmark] = 72;
        glyphWidths[iconCountAlt] = glyphWidths[iconCount];
        glyphWidths[iconTimer] = 110;
        glyphWidths[iconPayAlt] = 81;
        glyphWidths[iconSellerAlt] = 129;
        glyphWidths[iconBidIcon] = glyphWidths[iconBids];
        glyphWidths[iconFlag] = 156;
        break;
      case 71:
        valueWidth = 128;
        glyphWidths[iconCurrency] = 120;
        glyphWidths[iconBids] = 55;
        glyphWidths[iconCount] = 61;
        glyphWidths[iconTimeLeft] = 103;
        glyphWidths[iconPrice] = 42;
        glyphWidths[iconQuantity] = 66;
        glyphWidths[iconShipping] = 19;
        glyphWidths[iconLocation] = 105;
        glyphWidths[iconDescription] = 60;
        glyphWidths[iconGallery] = 159;
        glyphWidths[iconClock] = 9;
        glyphWidths[iconCurrencyAlt] = glyphWidths[iconCurrency];
        glyphWidths[iconPriceAlt] = glyphWidths[iconPrice];
        glyphWidths[iconPriceBox] = 74;
        glyphWidths[iconCheckmark] = 136;
        glyphWidths[iconCountAlt] = glyphWidths[iconCount];
        glyphWidths[iconTimer] = 139;
        glyphWidths[iconPayAlt] = 61;
        glyphWidths[iconSellerAlt] = 124;
        glyphWidths[iconBidIcon] = glyphWidths[iconBids];
        glyphWidths[iconFlag] = 150;
        break;
      case 77:
        valueWidth = 128;
        glyphWidths[iconCurrency] = 120;
        glyphWidths[iconBids] = 51;
        glyphWidths[iconCount] = 59;
        glyphWidths[iconTimeLeft] = 58;
        glyphWidths[iconPrice] = 119;
        glyphWidths[iconQuantity] = 69;
        glyphWidths[iconShipping] = 112;
        glyphWidths[iconLocation] = 82;
        glyphWidths[iconDescription] = 75;
        glyphWidths[iconGallery] = 126;
        glyphWidths[iconClock] = 15;
        glyphWidths[iconCurrencyAlt] = glyphWidths[iconCurrency];
        glyphWidths[iconPriceAlt] = glyphWidths[iconPrice];
        glyphWidths[iconPriceBox] = 59;
        glyphWidths[iconCheckmark] = 102;
        glyphWidths[iconCountAlt] = glyphWidths[iconCount];
        glyphWidths[iconTimer] = 120;
        glyphWidths[iconPayAlt] = 43;
        glyphWidths[iconSellerAlt] = 122;
        glyphWidths[iconBidIcon] = glyphWidths[iconBids];
        glyphWidths[iconFlag] = 136;
        break;
      case 101:
        valueWidth = 128;
        glyphWidths[iconCurrency] = 96;
        glyphWidths[iconBids] = 63;
        glyphWidths[iconCount] = 67;
        glyphWidths[iconTimeLeft] = 119;
        glyphWidths[iconPrice] = 95;
        glyphWidths[iconQuantity] = 71;
        glyphWidths[iconShipping] = 46;
        glyphWidths[iconLocation] = 80;
        glyphWidths[iconDescription] = 77;
        glyphWidths[iconGallery] = 136;
        glyphWidths[iconClock] = 6;
        glyphWidths[iconCurrencyAlt] = glyphWidths[iconCurrency];
        glyphWidths[iconPriceAlt] = glyphWidths[iconPrice];
        glyphWidths[iconPriceBox] = 83;
        glyphWidths[iconCheckmark] = 120;
        glyphWidths[iconCountAlt] = glyphWidths[iconCount];
        glyphWidths[iconTimer] = 79;
        glyphWidths[iconPayAlt] = 97;
        glyphWidths[iconSellerAlt] = 120;
        glyphWidths[iconBidIcon] = glyphWidths[iconBids];
        glyphWidths[iconFlag] = 151;
        break;
      case 186:
        valueWidth = 128;
        glyphWidths[iconCurrency] = 95;
        glyphWidths[iconBids] = 60;
        glyphWidths[iconCount] = 64;
        glyphWidths[iconTimeLeft] = 119;
        glyphWidths[iconPrice] = 71;
        glyphWidths[iconQuantity] = 56;
        glyphWidths[iconShipping] = 70;
        glyphWidths[iconLocation] = 42;
        glyphWidths[iconDescription] = 70;
        glyphWidths[iconGallery] = 123;
        glyphWidths[iconClock] = 9;
        glyphWidths[iconCurrencyAlt] = glyphWidths[iconCurrency];
        glyphWidths[iconPriceAlt] = glyphWidths[iconPrice];
        glyphWidths[iconPriceBox] = 80;
        glyphWidths[iconCheckmark] = 103;
        glyphWidths[iconCountAlt] = glyphWidths[iconCount];
        glyphWidths[iconTimer] = 131;
        glyphWidths[iconPayAlt] = 49;
        glyphWidths[iconSellerAlt] = 87;
        glyphWidths[iconBidIcon] = glyphWidths[iconBids];
        glyphWidths[iconFlag] = 150;
        break;
      default:
        glyphWidths[iconCurrency] = 69;
        glyphWidths[iconBids] = 54;
        glyphWidths[iconCount] = 77;
        glyphWidths[iconTimeLeft] = 79;
        glyphWidths[iconPrice] = 72;
        glyphWidths[iconQuantity] = 81;
        glyphWidths[iconShipping] = 81;
        glyphWidths[iconLocation] = 83;
        glyphWidths[iconDescription] = 51;
        glyphWidths[iconGallery] = 105;
        glyphWidths[iconClock] = 9;
        glyphWidths[iconCurrencyAlt] = glyphWidths[iconCurrency];
        glyphWidths[iconPriceAlt] = glyphWidths[iconPrice];
        glyphWidths[iconPriceBox] = 93;
        glyphWidths[iconCheckmark] = 72;
        glyphWidths[iconCountAlt] = glyphWidths[iconCount];
        glyphWidths[iconTimer] = 110;
        glyphWidths[iconPayAlt] = 81;
        glyphWidths[iconSellerAlt] = 129;
        glyphWidths[iconBidIcon] = glyphWidths[iconBids];
        glyphWidths[iconFlag] = 156;
        break;
    }

    // Widths that are the same for every site follow; the strips for these groups share one
    // layout.
    glyphWidths[iconHome]        = 150;
    glyphWidths[iconPageBar]     = 150;

    glyphWidths[iconScrollUp]    = 9;
    glyphWidths[iconScrollDown]  = 9;

    glyphWidths[iconChevronLeft]    = 18;
    glyphWidths[iconChevronRight]   = 18;

    glyphWidths[iconTag]          = 18;
    glyphWidths[iconPinLocation]  = 18;
    glyphWidths[iconBox]          = 18;
    glyphWidths[iconBoxAlt]       = 18;
    glyphWidths[iconHeart]        = 18;
    glyphWidths[iconPageLeft]     = 9;
    glyphWidths[iconPageRight]    = 9;

    glyphWidths[iconRowMarkerA] = 7;

    glyphWidths[iconWatch] = 16;
    glyphWidths[iconBidNow] = 16;
    glyphWidths[iconBuyNow] = 16;
    glyphWidths[iconSeller] = 16;
    glyphWidths[iconFeedback] = 16;
    glyphWidths[iconReturns] = 16;
    glyphWidths[iconPayment] = 16;
    glyphWidths[iconPhoto] = 16;
    glyphWidths[iconEmail] = 16;
    glyphWidths[iconStar] = 16;
    glyphWidths[iconRating] = 15;

    glyphWidths[iconLogo] = 50;

    glyphWidths[iconHelpAlt] = 40;
    glyphWidths[iconMore] = 40;
    glyphWidths[iconThumb] = 40;
    glyphWidths[iconLink] = 40;

    glyphWidths[iconRowMarkerB] = 7;
    glyphWidths[iconRowMarkerC] = 7;
    glyphWidths[iconRowMarkerD] = 7;

    // iconExtra is in no group, so this width is set but no strip offset is ever derived for it.
    glyphWidths[iconExtra] = 180;

    // Clears the cache so the getIcon calls below read each strip again from the jar or the store;
    // this matters when readImages has just stored new strips.
    for (byte groupIndex = 0; groupIndex < 14; groupIndex++) {
      icons[groupIndex] = null;
    }

    // A NullPointerException anywhere in the layout is reported and skips the rest of this block,
    // leaving rowsPerPage and rowHeight at their previous values.
    try {
      // compute for every icon its group and its x offset inside the group strip
      for (byte iconIndex = 0; iconIndex < 73; iconIndex++) {
        // For every id, every group is scanned and x restarts at 0 per group. In strip 2 the four
        // 9-pixel icons get offsets 0, 9, 18 and 27; in strip 7 ChevronLeft is at 0, ChevronRight
        // at 18 and Tag at 36.
        for (byte groupIndex = 0; groupIndex < 14; groupIndex++) {
          int x = 0;
          for (byte offsetIndex = 0; offsetIndex < iconGroups[groupIndex].length; offsetIndex++) {
            if (iconGroups[groupIndex][offsetIndex] == iconIndex) {
              iconGroupOf[iconIndex] = groupIndex;
              iconOffsetX[iconIndex] = x;
            }
            x += glyphWidths[iconGroups[groupIndex][offsetIndex]];
          }
        }
      }

      // The strips are left uncached (lowMemory false) only when a 24x24 image costs at least 200
      // bytes, free memory after gc is at most 270000 bytes, and the view or mode is none of those
      // listed; in every other case they are kept in icons.
      Runtime runtime = Runtime.getRuntime();
      runtime.gc();
      long freeMem = runtime.freeMemory();
      long imageCost;
      if ((imageCost = measureImageCost()) >= 200L && freeMem <= 270000L && controller.view != 2 && controller.view != 35
          && controller.view != 29 && controller.view != 73 && controller.view != 71 && controller.mode != 1
          && controller.view != 159) {
        lowMemory = false;
      } else {
        lowMemory = true;
      }

      // Every strip is loaded once here to learn its height; each icon in a strip gets the strip's
      // height, and a missing strip leaves its icons' heights unchanged, 0 on first run.
      for (int groupIndex = 0; groupIndex < 14; groupIndex++) {
        Image image;
        if ((image = getIcon(groupIndex)) != null) {
          for (byte offsetIndex = 0; offsetIndex < iconGroups[groupIndex].length; offsetIndex++) {
            glyphHeights[iconGroups[groupIndex][offsetIndex]] = image.getHeight();
          }
        }
        // Following the field's meaning, true keeps the just-loaded strip and false drops it so
        // drawIcon reloads it on each use.
        if (lowMemory) {
          icons[groupIndex] = image;
        } else {
          icons[groupIndex] = null;
        }
      }

      // these strips are always kept loaded
      icons[1] = getIcon(1);
      // Strips 1, 7 and 2 hold the detail labels, the numbered row icons and the arrows, which
      // most screens draw.
      icons[7] = getIcon(7);
      icons[2] = getIcon(2);
      if (useLargeIcons) {
        icons[5] = getIcon(5);
      }

      // The checks run in this order and the last matching one wins: 15 for mode 1 on a 176x182
      // screen, 14 for the compact layout, 13 for views 33 and 90.
      rowLines = 10;
      if (controller.mode == 1 && screenWidth == 176 && screenHeight == 182) {
        rowLines = 15;
        labelRowHeight = 18;
      }
      if (isCompactLayout()) {
        rowLines = 14;
      }
      if (controller.view == 33 || controller.view == 90) {
        rowLines = 13;
        labelRowHeight = 18;
      }

      // With rowLines 10 this is 1 + 10 + 1 + 10 + 1 + 10 + 1 = 34 pixels.
      rowSpan = 1 + rowLines + 1 + rowLines + 1 + rowLines + 1;
      // Rows fill the space under the header strip minus 2 separator pixels. With screenHeight 208
      // and a header 20 tall, 186 / 34 gives 5 rows.
      rowsPerPage = (screenHeight - glyphHeights[iconMenu] - 2) / rowSpan;
      if (controller.view == 8) {
        rowsPerPage = 3;
      }
      if (rowsPerPage > 6) {
        rowsPerPage = 6;
      }
      // In the same example rowHeight becomes 186 / 5 = 37, stretching each row past its 34-pixel
      // minimum.
      rowHeight = (screenHeight - glyphHeights[iconMenu] - 2) / rowsPerPage;
    } catch (NullPointerException e) {
      controller.reportError(e);
    }

    String animationLevelStr;
    // A non-empty AnimationLevel application property overrides the choice by view;
    // Integer.parseInt throws NumberFormatException for a non-numeric value, and nothing here
    // catches it.
    if ((animationLevelStr = midlet.getAppProperty("AnimationLevel")) != null && animationLevelStr.length() > 0) {
      animationLevel = Integer.parseInt(animationLevelStr);
      return;
    }

    // Without the property, the views listed get level 3, views 9 and 23 get level 2, and all
    // others get 0, which disables sliding.
    animationLevel = 0;
    switch (controller.view) {
      case 2:
      case 29:
      case 35:
      case 38:
      case 63:
      case 70:
      case 71:
      case 73:
      case 77:
      case 78:
      case 83:
      case 85:
      case 92:
      case 93:
      case 95:
      case 159:
      case 236:
      case 237:
      case 269:
      case 276:
        animationLevel = 3;
        break;
      case 9:
      case 23:
        animationLevel = 2;
        return;
      default:
        break;
    }
  }

  public final void openImageStore() {
    // Opens the store lazily and only once; later calls return at once while imageStore is set.
    if (imageStore != null) {
      return;
    }

    // buildSearchMenu sets storeFailed when the record store cannot be read, and from then on no
    // open is attempted, so getIcon falls back to jar images only.
    if (controller.storeFailed) {
      return; //the record store is unavailable
    }

    try {
      // The true flag creates the "Images" store when it does not exist; on failure the error is
      // reported and imageStore stays null.
      imageStore = RecordStore.openRecordStore("Images", true);
      return;
    } catch (Exception e) {
      controller.reportError(e);
      return;
    }
  }

  // reads a batch of icon strips from the stream and stores them in the image store;
  // record n+1 holds strip n, the first byte of a record is 1 for a filled and 0 for a blank record
  public final int readImages(DataInputStream fileInput, StatusCanvas update) {
    // The stream holds an int count, then for each strip an int group id, an int length and that
    // many bytes; the returned count is the header value even when an exception stops the loop
    // early.
    int count = 0;
    byte[] blank = new byte[1];
    try {
      count = fileInput.readInt();
      for (int index = 0; index < count; index++) {
        int imageId = fileInput.readInt();
        int len = fileInput.readInt();

        // The progress line shows the 1-based strip number out of count, for example "3/7".
        update.setMessage(midlet.strings.loadingTitle, midlet.strings.loadingText,
            midlet.strings.pageWord + (index + 1) + "/" + count, null, null, null, false, false);

        // The data is shifted one byte to make room for the filled marker that getIcon checks
        // before decoding.
        byte[] bytes = new byte[len + 1];
        bytes[0] = 1;
        fileInput.readFully(bytes, 1, len);

        if (imageStore == null) {
          openImageStore();
        }

        int rec;
        // Record ids from addRecord run 1, 2, 3 and so on, so strip n must land at record n + 1.
        // With 2 records and id 4, padding is 4 + 1 - 2 - 1 = 2 blanks (records 3 and 4), and the
        // strip becomes record 5.
        if ((rec = imageStore.getNumRecords()) < imageId + 1) {
          //add the blank ones
          int padding = imageId + 1 - rec - 1;
          for (int i = 0; i < padding; i++) {
            imageStore.addRecord(blank, 0, 1);
          }
          // When the jar or the cache already supplies this strip, a one-byte blank is stored
          // instead, which keeps the record numbering in step without duplicating the image.
          if (getIcon(imageId) == null) {
            imageStore.addRecord(bytes, 0, len + 1);
          } else {
            imageStore.addRecord(blank, 0, 1);
          }
        } else if (getIcon(imageId) == null) {
          imageStore.setRecord(imageId + 1, bytes, 0, len + 1);
        }
      }
    } catch (Exception e) {
      controller.reportError(e);
    }

    // Re-runs the layout so the new strips' heights, the row sizes and the cache reflect what was
    // just stored.
    initLayout();

    return count;
  }

  //will return an icon strip from the jar or from the image store
  public final Image getIcon(int groupIndex) {
    // Tries the cache, then the jar file fs_<group>.png, then record group + 1 of the image store;
    // every failure is swallowed and gives null. An image found here is not put into the cache;
    // initLayout decides that.
    if (icons[groupIndex] != null) {
      return icons[groupIndex];
    }

    Image img = null;

    //look for a file of name fs_{groupIndex}.png in the midlet root
    try {
      img = midlet.strings.loadImage("fs_" + groupIndex + ".png");
    } catch (Exception e) {
    }

    if (img != null) {
      return img;
    }

    if (imageStore == null) {
      openImageStore();
    }

    if (imageStore != null) {
      try {
        // A store with fewer records than group + 1 has never received this strip.
        if (imageStore.getNumRecords() < groupIndex + 1) {
          return null;
        }
        byte[] imageData;
        // Skips the marker byte; a blank record starts with 0 and gives no image.
        if ((imageData = imageStore.getRecord(groupIndex + 1)) != null && imageData[0] != 0) {
          img = Image.createImage(imageData, 1, imageData.length - 1);
        }
      } catch (Exception je) {
      }
    }

    return img;
  }

  public final void drawIcon(Graphics g, byte icon, int x, int y, int anchor) {
    // Saves the caller's clip, because setClip replaces the clip rather than narrowing it, and the
    // caller's clip has to come back afterwards.
    int newClipX = g.getClipX();
    int newClipY = g.getClipY();
    int newClipWidth = g.getClipWidth();
    int newClipHeight = g.getClipHeight();

    Image strip;
    // A missing strip draws nothing and leaves the clip as it was.
    if ((strip = getIcon(iconGroupOf[icon])) != null) {
      // clip to the icon so that only its part of the strip is drawn
      g.setClip(x, y, glyphWidths[icon], glyphHeights[icon]);
      // The strip is drawn shifted left by the icon's offset so the icon lands at x. For
      // iconScrollDown at x = 50 the strip starts at 41 and the clip 50..59 shows strip pixels
      // 9..17. The shift assumes a TOP|LEFT anchor, which the two calls in this class pass.
      g.drawImage(strip, x - iconOffsetX[icon], y, anchor);
      g.setClip(newClipX, newClipY, newClipWidth, newClipHeight);
    }
  }

  private final void paintListBackground(Graphics g) {
    // The list screens' fixed chrome: a white header as tall as the header strip, three separator
    // pixels, alternating row stripes, a closing line, then the widgets at their own positions
    // without scrolling.
    int y = glyphHeights[iconMenu];            //start at the top of the scrolling list

    g.setColor(backColor);
    g.fillRect(0, 0, screenWidth, y);

    // Search result screens 13 and 51 use a yellow pair of separator colors; the other list
    // screens use grey and blue.
    g.setColor(controller.screen != 13 && controller.screen != 51 ? 0xcbccc7 : 0xd9af0c);
    g.fillRect(0, y - 3, screenWidth, 1);

    g.setColor(controller.screen != 13 && controller.screen != 51 ? 0xd4defc : 0xfcce04);
    g.fillRect(0, y - 2, screenWidth, 2);

    for (int rowIndex = 0; rowIndex < rowsPerPage; rowIndex++) {
      // Even rows get grey and odd rows white, the same choice buildListScreen makes for each row
      // text's background, so text and stripe match.
      g.setColor(rowIndex % 2 == 0 ? 0xdfdfdf : backColor);
      g.fillRect(0, y, screenWidth, rowHeight);
      y += rowHeight;
    }

    g.setColor(controller.screen != 13 && controller.screen != 51 ? 0xd4defc : 0xfcce04);
    g.fillRect(0, y, screenWidth, 2);

    paintItems(g);
  }

  private final void paintHeader(Graphics g, int headerColor) {
    // Scrollable screens fill the whole screen, draw the widgets shifted up by scrollY, then draw
    // the arrow bars on top of the content.
    g.setColor(headerColor);
    g.fillRect(0, 0, screenWidth, screenHeight);

    paintItemsAt(g, 0, scrollY);

    if (showScrollBars) {
      int arrowPosX = (screenWidth - glyphWidths[iconScrollDown]) / 2;

      g.setColor(0xdfdfdf);
      // The 11-pixel bar at the bottom edge is filled first and the arrow is centered in it.
      int downArrowY = screenHeight - 11 + (11 - glyphHeights[iconScrollDown]) / 2;
      // With contentHeight 300 and screenHeight 200, the down arrow shows at scrollY 0 and
      // disappears at scrollY 100, where the up arrow appears instead.
      if (scrollY + screenHeight < contentHeight) {
        g.fillRect(0, screenHeight - 11, screenWidth, 11);
        drawIcon(g, iconScrollDown, arrowPosX, downArrowY, Graphics.TOP | Graphics.LEFT);
      }

      int upArrowY = (11 - glyphHeights[iconScrollDown]) / 2;
      if (scrollY > 0) {
        g.fillRect(0, 0, screenWidth, 11);
        drawIcon(g, iconScrollUp, arrowPosX, upArrowY, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  public final void paint(Graphics g) {
    painting = true;

    // Restarts a slide that still has distance left but no running task, for example after
    // hideNotify cancelled it while the canvas was hidden.
    if (scrollDelta != 0 && scrollTask == null && scrollDirection != 0 && animationLevel != 0) {
      startScrolling();
    }

    try {
      // Scrollable message and menu screens get the white page; list screens get the striped list
      // background; any other screen, such as 44, paints nothing.
      switch (controller.screen) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 11:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 24:
        case 25:
        case 26:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 45:
        case 46:
        case 47:
        case 48:
        case 50:
        case 52:
        case 99:
          paintHeader(g, whiteColor);
          break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 13:
        case 51:
          paintListBackground(g);
          break;
        default:
          break;
      }
    } catch (Exception e) {
      controller.reportError(e);
    }

    painting = false;
  }

  public final void keyPressed(int keyCode) {
    // The game action is looked up first because most screens treat UP and DOWN alike however the
    // device maps them. Digit keys become numbers with keyCode - '1' + 1, so '1' gives 1 and '0'
    // gives 0.
    int a = getGameAction(keyCode);

    // Each screen block consumes its keys and returns; keys it does not handle fall through to the
    // general handling below.
    if (controller.screen == 0) {
      if (keyCode >= '1' && keyCode <= '9') {
        controller.selectMain(keyCode - '1' + 1);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.goBack();
        return;
      }
    }

    if (controller.screen == 1) {
      // My-lists screens 1 to 3 offer three numbered tabs, so only 1 to 3 are taken; UP or DOWN
      // goes back.
      if (keyCode >= '1' && keyCode <= '3') {
        controller.selectListGroup(keyCode - '1' + 1);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.goBack();
        return;
      }
    }

    if (controller.screen == 2) {
      if (keyCode >= '1' && keyCode <= '3') {
        controller.selectBuyingList(keyCode - '1' + 1);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.goBack();
        return;
      }
    }

    if (controller.screen == 3) {
      if (keyCode >= '1' && keyCode <= '3') {
        controller.selectSellingList(keyCode - '1' + 1);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.goBack();
        return;
      }
    }

    if (controller.screen == 11) {
      if (keyCode >= '1' && keyCode <= '6') {
        controller.selectSearchEntry(keyCode - '1' + 1);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.goBack();
        return;
      }
    }

    if (controller.screen == 48) {
      if (keyCode >= '1' && keyCode <= '6') {
        controller.selectPriceCheckEntry(keyCode - '1' + 1);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.navigate(a);
        return;
      }
    }

    if (controller.screen == 50) {
      // Only key '1' is taken here, for the single link row of the price summary.
      if (keyCode >= '1' && keyCode <= '1') {
        controller.selectPriceItems(keyCode - '1' + 1);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.navigate(a);
        return;
      }
    }

    if (controller.screen == 46) {
      if (keyCode >= '1' && keyCode <= '6') {
        controller.selectCategory(keyCode - '1' + 1);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.goBack();
        return;
      }
    }

    if (controller.screen == 14) {
      // Accepts 1 up to the slot count, 6, even when fewer entries are shown; absent entries hold
      // indexes of 100 and above, so the controller can ignore those numbers.
      if (keyCode >= '1' && keyCode <= '1' + mainMenuLabels.length - 1) {
        controller.selectMenu(keyCode - '1' + 1);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.goBack();
        return;
      }
    }

    if (controller.screen == 15) {
      // Keys '0' to '6' pass 0 to 6; 0 selects option 0 (refresh), which the detail screen does
      // not draw as a row.
      if (keyCode >= '0' && keyCode <= '0' + itemMenuLabels.length - 1) {
        controller.selectItemOption(keyCode - '1' + 1);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.navigate(a);
        return;
      }
      // '#' and '*' act as right and left so phones without a usable joystick can still step
      // between items.
      if (keyCode == '#') {
        a = RIGHT;
      }
      if (keyCode == '*') {
        a = LEFT;
      }
      // Steps to the previous or next item only while one exists in rows.
      if (a == LEFT && controller.rowIndex > 0 || a == RIGHT && controller.rowIndex < rows.size() - 1) {
        controller.scrollList(a);
        return;
      }
    }

    if (controller.screen == 20 || controller.screen == 24) {
      // Only keys 0, 1 and 6 are options on the bid and buy screens; left and right change the
      // amount step by step.
      if (keyCode == '0' || keyCode == '1' || keyCode == '6') {
        controller.selectBidOption(keyCode - '1' + 1);
        return;
      }
      if (keyCode == '#') {
        a = RIGHT;
      }
      if (keyCode == '*') {
        a = LEFT;
      }
      if (a == RIGHT || a == LEFT) {
        controller.stepBidAmount(a);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.navigate(a);
        return;
      }
    }

    if (controller.screen == 45) {
      if (keyCode == '#') {
        a = RIGHT;
      }
      if (keyCode == '*') {
        a = LEFT;
      }
      if (a == RIGHT || a == LEFT) {
        controller.pageTerms(a);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.navigate(a);
        return;
      }
    }

    if (controller.screen == 42) {
      if (keyCode >= '0' && keyCode <= '9') {
        // All ten digits are passed on as typed digits of the amount.
        controller.selectAmountDigit(keyCode - '1' + 1);
        return;
      }
      if (keyCode == '#') {
        a = RIGHT;
      }
      if (keyCode == '*') {
        a = LEFT;
      }
      if (a == RIGHT || a == LEFT) {
        controller.scrollAmount(a);
        return;
      }
      if (a == UP || a == DOWN) {
        controller.navigate(a);
        return;
      }
    }

    // on the text screens up and down leave the screen
    if (controller.screen != 16 && controller.screen != 17 && controller.screen != 18 && controller.screen != 19
        && controller.screen != 39 && controller.screen != 47 && controller.screen != 40 && controller.screen != 41
        && controller.screen != 43 && controller.screen != 99 || a != UP && a != DOWN) {
      // List screens: a digit selects that row when it is on the page, any other digit is still
      // consumed; UP and DOWN are turned into LEFT and RIGHT, so the joystick flips pages.
      if (controller.screen == 4 || controller.screen == 5 || controller.screen == 6 || controller.screen == 7
          || controller.screen == 8 || controller.screen == 9 || controller.screen == 10 || controller.screen == 13
          || controller.screen == 51) {
        if (keyCode >= '0' && keyCode <= '9') {
          int digit = keyCode - '1' + 1;
          if (digit <= itemsOnPage) {
            controller.selectRow(digit);
          }
          return;
        }
        if (keyCode == '#') {
          a = RIGHT;
        }
        if (keyCode == '*') {
          a = LEFT;
        }
        if (a == UP) {
          a = LEFT;
        }
        if (a == DOWN) {
          a = RIGHT;
        }
        // Left is allowed unless this is page 1 of block 1; right is allowed while the shown page
        // number is below pageCount. With pageIndex 2, subPage 1 and pageCount 4, right pages on.
        if (a == LEFT && (pageIndex > 1 || subPage > 1)
            || a == RIGHT && pageIndex + (subPage - 1) * subPageSize / rowsPerPage < pageCount) {
          controller.pageList(a);
          return;
        }
      }
      if (controller.screen == 52) {
        // Each configured country gets one digit, starting at 1.
        if (keyCode >= '1' && keyCode <= '1' + midlet.strings.countries.length - 1) {
          controller.selectCountry(keyCode - '1' + 1);
          return;
        }
        if (a == UP || a == DOWN) {
          controller.navigate(a);
          return;
        }
      }
      // Every key not handled above is dropped; only UP or DOWN on the text screens listed above
      // reaches navigate at the end.
      return;
    }
    controller.navigate(a);
  }

  public final void keyRepeated(int keyCode) {
    // Held keys repeat only scrolling: UP and DOWN on the listed screens, and on bid screens 20
    // and 24 also left and right to keep stepping the amount; all other repeats are ignored.
    int a = getGameAction(keyCode);
    int screen = controller.screen;
    if (screen != 15 && screen != 11 && screen != 48 && screen != 0 && screen != 1 && screen != 2 && screen != 3
        && screen != 16 && screen != 17 && screen != 18 && screen != 19 && screen != 39 && screen != 47 && screen != 14
        && screen != 40 && screen != 41 && screen != 45 && screen != 99 || a != UP && a != DOWN) {
      if (screen != 20 && screen != 24) {
        return;
      }
      if (keyCode == '#') {
        a = RIGHT;
      }
      if (keyCode == '*') {
        a = LEFT;
      }
      if (a != RIGHT && a != LEFT) {
        if (a != UP && a != DOWN) {
          return;
        }
        controller.navigate(a);
        return;
      }
      controller.stepBidAmount(a);
      return;
    }
    controller.navigate(a);
  }

  /**
   * Releases do nothing; every action fires on press or repeat.
   */
  public final void keyReleased(int keyCode) {
  }

  public final void removeMenuCommands() {
    // Every rebuild starts with no commands and lets the builder add its own; removing a command
    // that is not attached is ignored by LCDUI.
    removeCommand(midlet.backCommand);
    removeCommand(midlet.okCommand);
    removeCommand(midlet.cancelCommand);
    removeCommand(midlet.acceptCommand);
    removeCommand(midlet.exitCommand);
    removeCommand(midlet.menuCommand);
  }

  // slides the sliding widgets 30 pixels every 25 ms until scrollDelta reaches 0
  public final void startScrolling() {
    // Only one slide task may run; a new slide replaces the old one and keeps the current
    // scrollDelta.
    if (scrollTask != null) {
      scrollTask.cancel();
    }

    scrollTask = new TimerTask() {
      public final void run() {
        // The old delta is kept so the repaint box can cover the widgets at both the old and the
        // new position.
        int lastDelta = scrollDelta;

        // Moves 30 pixels toward 0 on each tick. With width 176 and direction 1 the delta runs
        // 176, 146, 116, 86, 56, 26, then -4, which ends the slide at 0 after six ticks.
        scrollDelta -= scrollDirection == -1 ? -30 : 30;

        // Crossing zero in the slide direction, or a direction of 0, pins the delta at 0 and
        // cancels this task.
        if (scrollDirection == -1 && scrollDelta >= 0 || scrollDirection == 1 && scrollDelta <= 0 || scrollDirection == 0) {
          scrollDelta = 0;
          cancel();   //turn off the animation
          scrollDirection = 0;
        }

        // find the box covering the old and new positions of all sliding widgets
        int left = screenWidth;
        // the box covers each visible widget at both its old and its new x; a widget spans x to
        // x + width across and y to y + height down, as in paintItemsAt
        int top = screenHeight;
        int right = 0;
        int bottom = 0;
        for (int idx = 0; idx < widgets.size(); idx++) {
          Widget temp = (Widget) widgets.elementAt(idx);
          // Only widgets with visible set are shifted by paintItemsAt, so only those can have
          // moved.
          if (temp.visible) {
            int lowY = temp.y;
            int hiY = lowY + temp.height;
            int lowX;
            int hiX;
            // The span starts at the smaller of the two x positions and reaches the larger plus
            // the width. For x 10, width 50, old delta 56 and new delta 26 it runs from 36 to 116.
            if (lastDelta > scrollDelta) {
              lowX = temp.x + scrollDelta;
              hiX = lowX + lastDelta - scrollDelta + temp.width;
            } else {
              lowX = temp.x + lastDelta;
              hiX = lowX + scrollDelta - lastDelta + temp.width;
            }

            if (lowY < top) {
              top = lowY;
            }
            if (hiY > bottom) {
              bottom = hiY;
            }
            if (lowX < left) {
              left = lowX;
            }
            if (hiX > right) {
              right = hiX;
            }
          }
        }

        // The box is clamped to the screen so repaint receives on-screen coordinates.
        if (left < 0) {
          left = 0;
        }
        if (top < 0) {
          top = 0;
        }
        if (right > screenWidth) {
          right = screenWidth;
        }
        if (bottom > screenHeight) {
          bottom = screenHeight;
        }

        // serviceRepaints makes the frame paint before this timer tick returns, so frames do not
        // pile up between ticks.
        repaint(left, top, right - left, bottom - top);
        serviceRepaints();
      }
    };

    // The first frame comes 25 ms after scheduling and the next ones every 25 ms.
    timer.schedule(scrollTask, 25L, 25L);
  }

  //clears, creates and attaches the widgets for the current screen
  public final synchronized void rebuildScreen() {
    // Synchronized so two rebuilds cannot interleave their widget lists. Each screen number
    // selects one builder; most builders set contentHeight, and the ones that do not leave the
    // full screen height set here.
    widgets.removeAllElements();
    contentHeight = screenHeight;

    removeMenuCommands();

    if (controller.screen == 0) {
      buildHomeMenu(widgets);
    }

    if (controller.screen == 1) {
      // -99 marks a count that is unknown because a list has not been loaded; buildTabMenu then
      // omits the "(n)" suffix. The first tab here sums three lists.
      int size;
      if (controller.firstList != null && controller.secondList != null && controller.thirdList != null) {
        size = controller.firstList.size() + controller.secondList.size() + controller.thirdList.size();
      } else {
        size = -99;
      }

      int size2;
      if (controller.seventhList != null) {
        size2 = controller.seventhList.size();
      } else {
        size2 = -99;
      }

      int size3;
      if (controller.fourthList != null && controller.fifthList != null && controller.sixthList != null) {
        size3 = controller.fourthList.size() + controller.fifthList.size() + controller.sixthList.size();
      } else {
        size3 = -99;
      }
      buildTabMenu(widgets, midlet.strings.buyingLabel, midlet.strings.watchingLabel, midlet.strings.sellingLabel,
          iconSelling, iconBuying, iconWon, size, size2, size3, glyphWidths[iconBuying]);
    }

    if (controller.screen == 2) {
      int size = -99;
      int size2 = -99;
      int size3 = -99;
      if (controller.firstList != null) {
        size = controller.firstList.size();
      }
      if (controller.secondList != null) {
        size2 = controller.secondList.size();
      }
      if (controller.thirdList != null) {
        size3 = controller.thirdList.size();
      }
      buildTabMenu(widgets, midlet.strings.buyingLabel, midlet.strings.wonLabel, midlet.strings.didntWinLabel,
          iconSellingAlt, iconWatching, iconOffers, size, size2, size3, glyphWidths[iconOffers]);
    }

    if (controller.screen == 3) {
      int size = -99;
      int size2 = -99;
      int size3 = -99;
      if (controller.fourthList != null) {
        size = controller.fourthList.size();
      }
      if (controller.fifthList != null) {
        size2 = controller.fifthList.size();
      }
      if (controller.sixthList != null) {
        size3 = controller.sixthList.size();
      }
      buildTabMenu(widgets, midlet.strings.sellingLabel, midlet.strings.soldLabel, midlet.strings.unsoldLabel,
          iconBidHistory, iconAccount, iconStoreSearch, size, size2, size3, glyphWidths[iconBidHistory]);
    }

    if (controller.screen == 4 || controller.screen == 5 || controller.screen == 6 || controller.screen == 7
        || controller.screen == 8 || controller.screen == 9 || controller.screen == 10 || controller.screen == 13
        || controller.screen == 51) {
      // buildListScreen replaces this with the saved page of the list being shown.
      pageIndex = 1;
      buildListScreen(widgets);
    }

    if (controller.screen == 15) {
      // Clears the previous item's picture so screen 19 shows the no-picture message until a new
      // picture is set.
      pictureImage = null;
      pictureTime = 0L;
      // Only the key is used later, by buildListScreen's containsKey check, to dim titles of items
      // already opened.
      seenKeys.put(controller.currentRecord.itemId, TextUtil.emptyRecord);
      buildItemDetail(widgets);
    }

    if (controller.screen == 11 || controller.screen == 48) {
      buildSearchMenu(widgets);
    }

    if (controller.screen == 46) {
      buildCategoryMenu(widgets);
    }

    if (controller.screen == 16) {
      addMessage(whiteColor, midlet.strings.paymentTitle, controller.currentRecord.paymentText(), altColor, alertColor, null, false, widgets);
      addCommand(midlet.backCommand);
    }

    if (controller.screen == 17) {
      addMessage(whiteColor, midlet.strings.shippingTitle, controller.currentRecord.shippingText(), altColor, alertColor, null, false, widgets);
      addCommand(midlet.backCommand);
    }

    if (controller.screen == 18) {
      addMessage(whiteColor, midlet.strings.descriptionTitle, controller.currentRecord.descriptionText(), altColor, textColor, null, false, widgets);
      addCommand(midlet.backCommand);
    }

    if (controller.screen == 19) {
      if (pictureImage != null) {
        addMessage(whiteColor, null, controller.currentRecord.title, altColor, altColor, pictureImage, false, widgets);
      } else {
        addMessage(whiteColor, midlet.strings.noPictureText, null, altColor, altColor, null, false, widgets);
      }
      addCommand(midlet.backCommand);
    }

    if (controller.screen == 42) {
      buildBidScreen(widgets);
    }

    if (controller.screen == 40) {
      buildAboutScreen(widgets);
    }

    if (controller.screen == 41) {
      buildHelpScreen(widgets);
    }

    if (controller.screen == 99) {
      addMessage(textColor, midlet.strings.pendingTitle, pendingText, alertColor, alertColor, null, false, widgets);
      addCommand(midlet.okCommand);
    }

    if (controller.screen == 20 || controller.screen == 24) {
      buildBidBuyScreen(widgets);
    }

    if (controller.screen == 25) {
      buildConfirm(widgets, midlet.strings.confirmBidText, controller.bidAmount);
    }

    if (controller.screen == 26) {
      // The confirmed buy amount is buyNowPrice for listing type 1 and currentPrice for every
      // other type.
      int amount = controller.currentRecord.listingType == 1 ? controller.currentRecord.buyNowPrice : controller.currentRecord.currentPrice;
      buildConfirm(widgets, midlet.strings.confirmBuyText, amount);
    }

    if (controller.screen == 14) {
      buildMainOptions(widgets);
    }

    if (controller.screen == 39 || controller.screen == 47) {
      addMessage(whiteColor, controller.infoTitle, controller.infoText, altColor, textColor, controller.infoImage, false, widgets);
      if (controller.infoHasBack) {
        addCommand(midlet.backCommand);
      }
      if (controller.infoHasOk) {
        addCommand(midlet.okCommand);
      }
    }

    if (controller.screen == 43) {
      addMessage(whiteColor, null, controller.noticeText, altColor, textColor, controller.noticeImage, false, widgets);
      addCommand(midlet.okCommand);
    }

    if (controller.screen == 44) {
      // Screen 44 builds no widgets; control goes straight back to the controller.
      controller.resumeAction();
    }

    if (controller.screen == 45) {
      buildMessagePager(widgets);
      if (controller.messageReadOnly) {
        addCommand(midlet.backCommand);
      } else {
        addCommand(midlet.acceptCommand);
        addCommand(midlet.cancelCommand);
      }
    }

    if (controller.screen == 50) {
      buildPriceSummary(widgets);
    }

    if (controller.screen == 52) {
      buildCountryMenu(widgets);
    }

    // The repaint is queued before the controller is told the screen is ready.
    repaint();
    if (controller != null) {
      controller.screenBuilt();
    }

    // start the new screen off screen and let it slide in
    if (scrollDirection != 0 && animationLevel != 0) {
      // The new screen starts a full width off screen: to the left for direction -1, to the right
      // for 1. callSerially starts the timer only after the queued repaint has been serviced, so
      // the first frame is drawn off screen.
      scrollDelta = scrollDirection == -1 ? -screenWidth : screenWidth;
      controller.display.callSerially(new Runnable() {
        public final void run() {
          startScrolling();
        }
      });
      return;
    }
    // Without a slide every widget is drawn at its final place.
    scrollDelta = 0;
  }

  // true unless the box left,top,right,bottom lies completely outside the clip box
  public final boolean overlaps(int clipLeft, int clipTop, int clipRight, int clipBottom, int left, int top, int right, int bottom) {
    // Edges that only touch count as overlapping, because only strict comparisons reject; a box
    // ending at x 20 still meets a clip starting at 20.
    if (right < clipLeft) {
      return false;
    }
    if (bottom < clipTop) {
      return false;
    }
    if (left > clipRight) {
      return false;
    }
    if (top > clipBottom) {
      return false;
    }
    return true;
  }

  public final void paintItems(Graphics g) {
    // The list screens never scroll vertically, so their widgets are drawn at their own
    // coordinates.
    paintItemsAt(g, 0, 0);
  }

  /**
   * paints every widget whose box meets the clip, shifted by offsetX and offsetY; the box runs
   * from x, y to x + width, y + height
   */
  public final void paintItemsAt(Graphics g, int offsetX, int offsetY) {
    // The clip is read once so each widget can be culled against it; the partial repaints of a
    // slide then draw only the widgets inside the changed box.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();

    for (int index = 0; index < widgets.size(); index++) {
      Widget at = (Widget) widgets.elementAt(index);
      int wX = at.x - offsetX;
      int wY = at.y - offsetY;

      if (at.visible) {
        // Visible widgets are moved by the slide offset; the others, such as headers, stay fixed.
        wX += scrollDelta;
      }

      if (overlaps(clipX, clipY, clipX + clipW, clipY + clipH, wX, wY, wX + at.width, wY + at.height)) {
        at.paint(g, wX, wY);
      }
    }
  }

  // Home Menu - logo and up to 5 numbered entries
  public final void buildHomeMenu(Vector widgets) {
    // logo and the main entries; entries 2 and 3 appear only with showPriceCheck and showHotItems
    int iHeight = glyphHeights[iconHome];
    // The logo is centered at the top, then the entries are stacked one largeFont line plus 3
    // pixels apart, each with a numbered icon.
    int iWidth = glyphWidths[iconHome];
    int lineStep = largeFont.getHeight() + 3;
    // the compact layout reduces the label height by 8
    int labelHeight = largeFont.getHeight();

    // These literals are only placeholders; every slot is replaced by the localized label below.
    String labels[] = {"My eBay", "Search", "Price Check", "What's Hot!", "More..."};

    labels[0] = midlet.strings.myEbayLabel;
    labels[1] = midlet.strings.searchLabel;
    labels[2] = midlet.strings.priceCheckLabel;
    labels[3] = midlet.strings.hotLabel;
    labels[4] = midlet.strings.moreLabel;

    // Exit is the only command on the home screen.
    addCommand(midlet.exitCommand);

    if (isCompactLayout()) {
      labelHeight -= 8;
    }

    int startLeft = (canvasWidth - iWidth) / 2;
    new IconItem(this, startLeft, 8, iconHome, false, widgets);

    // The column is centered on the width of the hot-items label plus an icon and the gap, and
    // every entry starts at that same x.
    int columnX = (canvasWidth - largeFont.stringWidth(midlet.strings.hotLabel) - glyphWidths[iconChevronRight] - 8) / 2;
    int rowY = 8 + (iHeight + 8);
    // Each cell is as tall as the taller of the label and the number icon, so both are centered in
    // it.
    int cellHeight = labelHeight > glyphHeights[iconFirst] ? labelHeight : glyphHeights[iconFirst];

    // Entries that are hidden do not take an icon, so the shown entries stay numbered 1, 2, 3
    // without gaps; with price check hidden, the third shown entry gets icon 3.
    byte iconId = iconChevronRight;   // the shown entries take the numbered icons in order
    for (byte idx = 0; idx < labels.length; idx++) {
      if ((idx != 2 || controller.showPriceCheck) && (idx != 3 || controller.showHotItems)) {
        addIconText(columnX, rowY + (cellHeight - glyphHeights[iconId]) / 2, columnX + glyphWidths[iconId] + 8,
            rowY + (cellHeight - labelHeight) / 2, iconId, labels[idx], textColor, whiteColor, largeFont, true, widgets);
        rowY += lineStep;
        iconId++;
      }
    }

    // The bottom of the last entry becomes the scroll extent.
    contentHeight = rowY;

    if (!isCompactLayout()) {
      addPressHint(widgets);
    }
  }

  public final void addPressHint(Vector widgets) {
    // The hint appears only once, because showHint is cleared here; later menus are built without
    // it.
    if (controller.showHint) {
      String prompt = "Press a # on your keypad";
      new TextItem(this, (screenWidth - smallFont.stringWidth(prompt)) / 2, screenHeight - smallFont.getHeight() - 1,
          prompt, smallFont, alertColor, whiteColor, true, widgets);
      controller.showHint = false;
    }
  }

  public final void buildHelpScreen(Vector widgets) {
    // The page consists of a bold title, a line of arrow icons, wrapped help text, a line of
    // numbered icons and a second block of wrapped text, each placed below the previous one.
    addCommand(midlet.backCommand);

    new TextItem(this, (screenWidth - boldFont.stringWidth(midlet.strings.help)) / 2, 1, midlet.strings.help,
        boldFont, altColor, whiteColor, false, widgets);
    int y = 1 + (boldFont.getHeight() + 2);
    // Lifts a number icon so it centers on the small text line; the value is negative when the
    // icon is shorter than the font.
    int iconLift = (glyphHeights[iconChevronRight] - smallFont.getHeight()) / 2;

    String prefix = midlet.strings.useKeysLabel + " ";
    new TextItem(this, 4, y, prefix, smallFont, textColor, whiteColor, true, widgets);
    int x = 4 + smallFont.stringWidth(prefix);
    new IconItem(this, x, y + 3, iconScrollDown, true, widgets);
    x += glyphWidths[iconScrollDown] + 2;
    new IconItem(this, x, y + 3, iconScrollUp, true, widgets);
    x += glyphWidths[iconScrollUp] + 2;
    new IconItem(this, x, y + 3, iconPageLeft, true, widgets);
    x += glyphWidths[iconPageLeft] + 2;
    new IconItem(this, x, y + 3, iconPageRight, true, widgets);
    x += glyphWidths[iconPageRight] + 2;
    new TextItem(this, x, y, "...", smallFont, textColor, whiteColor, true, widgets);
    y += smallFont.getHeight() + 2;

    // addWrappedText returns the bottom of its last line, and 2 pixels are added as the gap to the
    // next line.
    y = addWrappedText(smallFont, midlet.strings.helpText1, textColor, whiteColor, 4, y, 2, true, widgets) + 2;

    String prefix2 = midlet.strings.useKeysLabel + " ";
    new TextItem(this, 4, y, prefix2, smallFont, textColor, whiteColor, true, widgets);
    x = 4 + smallFont.stringWidth(prefix2);
    new IconItem(this, x, y - iconLift, iconChevronRight, true, widgets);
    x += glyphWidths[iconChevronRight] + 2;
    new IconItem(this, x, y - iconLift, iconTag, true, widgets);
    x += glyphWidths[iconTag] + 2;
    new IconItem(this, x, y - iconLift, iconPinLocation, true, widgets);
    x += glyphWidths[iconPinLocation] + 2;
    new TextItem(this, x, y, "...", smallFont, textColor, whiteColor, true, widgets);
    y += smallFont.getHeight() + 2;

    contentHeight = addWrappedText(smallFont, midlet.strings.helpText2, textColor, whiteColor, 4, y, 2, true, widgets) + 2;
  }

  public final void buildAboutScreen(Vector widgets) {
    addCommand(midlet.backCommand);

    int gap;
    // The spare height is split evenly above and below the logo bar; the block is 5 text lines
    // with a license and 4 without, plus 11 pixels. With screenHeight 208, a 40-pixel bar and a
    // 14-pixel font it gives (208 - 110 - 11) / 2 = 43, and anything at or below 0 becomes 1.
    if ((gap = (screenHeight - (glyphHeights[iconPageBar] + smallFont.getHeight() * (controller.licenseType != -99 ? 5 : 4)) - 11) / 2) <= 0) {
      gap = 1;
    }

    int y = gap;
    new IconItem(this, (screenWidth - glyphWidths[iconPageBar]) / 2, y, iconPageBar, true, widgets);
    y += glyphHeights[iconPageBar] + gap;

    String title = midlet.strings.appTitle;
    new TextItem(this, (screenWidth - smallFont.stringWidth(title)) / 2, y, title, smallFont, altColor, whiteColor, true, widgets);
    y += smallFont.getHeight();

    String site = "developer.example";
    new TextItem(this, (screenWidth - smallFont.stringWidth(site)) / 2, y, site, smallFont, altColor, whiteColor, true, widgets);
    y += smallFont.getHeight();

    String copyright = "Copyright 2003-2006";
    new TextItem(this, (screenWidth - smallFont.stringWidth(copyright)) / 2, y, copyright, smallFont, altColor, whiteColor, true, widgets);
    y += smallFont.getHeight();

    String version = "v" + 3 + "." + 7 + 4;
    new TextItem(this, (screenWidth - smallFont.stringWidth(version)) / 2, y, version, smallFont, altColor, whiteColor, true, widgets);
    y += smallFont.getHeight();

    if (controller.licenseType != -99) {
      long now = new Date().getTime();
      // Milliseconds to whole days, truncated, plus one, so 36 hours remaining shows as 2 days.
      long days = (controller.licenseExpiry - now) / 86400000L + 1L;
      String expiry = midlet.strings.licenseExpiresLabel + " " + days + " " + midlet.strings.daysLabel;
      new TextItem(this, (screenWidth - smallFont.stringWidth(expiry)) / 2, y, expiry, smallFont, altColor, whiteColor, true, widgets);
      y += smallFont.getHeight();
    }

    contentHeight = y;
  }

  public final void buildPriceSummary(Vector widgets) {
    // Title, then max, median and min stacked, with the median in bold, then a numbered link row
    // and the optional summary text below it.
    addCommand(midlet.backCommand);

    String title = "Price Summary";
    new TextItem(this, (screenWidth - smallFont.stringWidth(title)) / 2, 0, title, smallFont, accentColor, whiteColor, true, widgets);
    int y = smallFont.getHeight() + 8;

    String max = "Max: " + controller.maxPrice;
    new TextItem(this, (screenWidth - smallFont.stringWidth(max)) / 2, y, max, smallFont, textColor, whiteColor, true, widgets);
    y += smallFont.getHeight() + 3;

    String median = "Median: " + controller.medianPrice;
    new TextItem(this, (screenWidth - boldFont.stringWidth(median)) / 2, y, median, boldFont, textColor, whiteColor, true, widgets);
    y += smallFont.getHeight() + 3;

    String min = "Min: " + controller.minPrice;
    new TextItem(this, (screenWidth - smallFont.stringWidth(min)) / 2, y, min, smallFont, textColor, whiteColor, true, widgets);
    y += smallFont.getHeight() + 9;

    addIconText(4, y + (5 - glyphHeights[iconChevronRight]) / 2, 4 + glyphWidths[iconChevronRight] + 2, y + (5 - rowLines) / 2,
        iconChevronRight, "See the items", textColor, whiteColor, boldFont, true, widgets);

    if (controller.priceSummaryText.length() > 0) {
      // The summary text starts one text line plus 5 pixels below the link row.
      y = addWrappedText(smallFont, controller.priceSummaryText, textColor, whiteColor, 4, y + (rowLines + 5), 2, true, widgets);
    }
    y += 3;
    contentHeight = y;
  }

  public final void buildCategoryMenu(Vector widgets) {
    // Six numbered rows from categoryLabels; contentHeight is not set, so it stays the full screen
    // height from rebuildScreen.
    addCommand(midlet.backCommand);

    int y = 8;
    int lineHeight = largeFont.getHeight();
    if (isCompactLayout()) {
      lineHeight -= 8;
    }

    // six rows, one per category label, numbered from iconFirst
    for (int index = 0; index < 6; index++) {
      String label = categoryLabels[index];
      new TextItem(this, 6 + glyphHeights[index + iconFirst] + 8, y, label, largeFont, alertColor, whiteColor, true, widgets);
      new IconItem(this, 6, y + (lineHeight - glyphHeights[index + iconFirst]) / 2, (byte) (index + iconFirst), true, widgets);
      y = y + lineHeight + 4;
    }

    addPressHint(widgets);
  }

  // menu of the saved searches; a trailing '0' or '1' on a stored search is its sort order
  public final void buildSearchMenu(Vector widgets) {
    // Screen 48 reuses this menu for price checks with its own title and accent color; otherwise
    // it lists the search menu.
    addCommand(midlet.backCommand);

    int lineHeight = largeFont.getHeight();
    if (isCompactLayout()) {
      lineHeight -= 8;
    }

    if (controller.screen == 48) {
      rowTexts[0] = midlet.strings.priceCheckMenuTitle;
    } else {
      rowTexts[0] = midlet.strings.searchMenuTitle;
    }

    RecordStore store = null;
    try {
      // records 1 to 5 must exist and each hold one writeUTF string; any error falls to the catch,
      // which closes the store
      store = RecordStore.openRecordStore("SearchInfo", true);
      for (int index = 1; index <= 5; index++) {
        byte[] record = store.getRecord(index);
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
        rowTexts[index] = input.readUTF();
        // An entry shorter than 2 characters is replaced by "0".
        if (rowTexts[index] == null || rowTexts[index].length() < 2) {
          rowTexts[index] = "0";
        }
        rowTexts[index] = rowTexts[index].trim();
      }
      store.closeRecordStore();
    } catch (Exception e) {
      // Any failure marks the store as failed, which also stops openImageStore from trying to open
      // the image store later, and fills the five rows with "0".
      controller.storeFailed = true;
      for (int index = 1; index <= 5; index++) {
        rowTexts[index] = "0";
      }
      try {
        if (store != null) {
          store.closeRecordStore();
        }
      } catch (Exception ignored) {
      }
    }

    int y = 8;
    for (byte index = 0; index < 6; index++) {
      int color = textColor;
      if (index == 0) {
        color = controller.screen == 48 ? accentColor : altColor;
      }
      // A row holding "-" is skipped and takes no height, but later rows keep their own numbers,
      // so the numbering shows a gap.
      if (rowTexts[index].compareTo("-") != 0) {
        int sortOrder = -1;
        // A trailing '1' means descending: "camera1" shows as "camera (desc)", "camera0" as
        // "camera". A stored "0" alone leaves an empty label next to its number.
        if (rowTexts[index].lastIndexOf('0') == rowTexts[index].length() - 1) {
          sortOrder = 0;
        }
        if (rowTexts[index].lastIndexOf('1') == rowTexts[index].length() - 1) {
          sortOrder = 1;
        }
        String text;
        if (sortOrder != -1) {
          text = rowTexts[index].substring(0, rowTexts[index].length() - 1);
        } else {
          text = rowTexts[index];
        }
        if (sortOrder == 1) {
          text = text + " (desc)";
        }
        new TextItem(this, 6 + glyphHeights[index + iconFirst] + 8, y, text, largeFont, color, whiteColor, true, widgets);
        new IconItem(this, 6, y + (lineHeight - glyphHeights[index + iconFirst]) / 2, (byte) (index + iconFirst), true, widgets);
        y = y + lineHeight + 4;
      }
    }

    contentHeight = y;
    addPressHint(widgets);
  }

  public final void buildBidScreen(Vector widgets) {
    // Screen 42 shows the amount being typed, formatted in the item's currency for this site, with
    // a row explaining how to leave.
    PageRecord item = controller.currentRecord;
    addCommand(midlet.okCommand);
    addCommand(midlet.cancelCommand);

    String price = TextUtil.formatMoney(item.currency, controller.typedAmount, midlet.strings.siteId);
    new TextItem(this, 3, 3, midlet.strings.currentBidLabel, boldFont, altColor, whiteColor, true, widgets);
    int cursor = 3 + boldFont.getHeight();
    new TextItem(this, 3, cursor, price, boldFont, textColor, whiteColor, true, widgets);
    cursor += boldFont.getHeight() * 2;
    addIconText(3, cursor + (boldFont.getHeight() - glyphHeights[iconPageLeft]) / 2, 3 + glyphWidths[iconPageLeft] + 2, cursor,
        iconPageLeft, midlet.strings.exitLabel, textColor, whiteColor, boldFont, true, widgets);
    contentHeight = cursor + boldFont.getHeight();
  }

  // centered title, optional picture and wrapped text
  public final void addMessage(int background, String title, String text, int titleColor, int bodyColor, Image image, boolean animate, Vector widgets) {
    // contentHeight is set only when there is body text; a title or picture alone keeps the height
    // from rebuildScreen.
    int y = 1;
    if (title != null) {
      new TextItem(this, (screenWidth - largeFont.stringWidth(title)) / 2, 1, title, largeFont, titleColor, whiteColor, true, widgets);
      y = 1 + (largeFont.getHeight() + 4);
    }
    if (image != null) {
      new IconItem(this, (screenWidth - image.getWidth()) / 2, y, image, true, widgets);
      y += image.getHeight() + 4;
    }
    if (text != null) {
      contentHeight = addWrappedText(smallFont, text, bodyColor, background, 4, y, 2, animate, widgets);
    }
  }

  public final void buildMessagePager(Vector widgets) {
    // Shows one page of a multi-page message with next and previous links on one line at the
    // bottom.
    int y = 1;
    int titleColor = altColor;
    int bodyColor = textColor;
    int background = whiteColor;

    // Page 1 always shows the welcome text and ignores whatever the controller supplied.
    if (controller.messagePage == 1) {
      controller.messageTitle = midlet.strings.welcomeTitle;
      controller.messageText = midlet.strings.welcomeText;
    }

    if (controller.messageTitle != null) {
      new TextItem(this, (screenWidth - boldFont.stringWidth(controller.messageTitle)) / 2, 1, controller.messageTitle,
          boldFont, titleColor, whiteColor, false, widgets);
      y = 1 + (boldFont.getHeight() + 4);
    }

    if (controller.messageText != null) {
      contentHeight = addWrappedText(smallFont, controller.messageText, bodyColor, background, 4, y, 2, false, widgets);
      y = contentHeight + 4;
    }

    if (controller.messagePage < controller.messagePageCount) {
      new TextItem(this, screenWidth - glyphWidths[iconPageRight] - boldFont.stringWidth(midlet.strings.nextLabel) - 1, y,
          midlet.strings.nextLabel, boldFont, textColor, whiteColor, false, widgets);
      new IconItem(this, screenWidth - glyphWidths[iconPageRight], y, iconPageRight, true, widgets);
    }

    if (controller.messagePage > 1) {
      new TextItem(this, glyphWidths[iconPageLeft] + 1, y, midlet.strings.previousLabel, boldFont, textColor, whiteColor, false, widgets);
      new IconItem(this, 0, y, iconPageLeft, true, widgets);
    }

    // Adds the link line; without body text this is added to the screen height set by
    // rebuildScreen.
    contentHeight += boldFont.getHeight() + 4;
    // Title and text are consumed, so the controller has to supply them again for the next page.
    controller.messageText = null;
    controller.messageTitle = null;
  }

  // centered title, optional icon and wrapped text
  public final void addIconMessage(int background, String title, String text, int titleColor, int bodyColor, byte icon, boolean animate, Vector widgets) {
    // An icon id of -99 means no icon; otherwise the icon is centered between the title and the
    // text.
    int y = 1;
    if (title != null) {
      new TextItem(this, (screenWidth - largeFont.stringWidth(title)) / 2, 1, title, largeFont, titleColor, background, animate, widgets);
      y = 1 + (largeFont.getHeight() + 4);
    }
    if (icon != -99) {
      new IconItem(this, (screenWidth - glyphWidths[icon]) / 2, y, icon, true, widgets);
      y += glyphHeights[icon] + 4;
    }
    if (text != null) {
      contentHeight = addWrappedText(smallFont, text, bodyColor, background, 4, y, 2, animate, widgets);
    }
  }

  public final void buildMainOptions(Vector widgets) {
    // Numbered rows from mainMenuLabels, spaced 4 pixels apart, or 16 in the spaced layout.
    addCommand(midlet.backCommand);

    int spacing = 4;
    int lineHeight = largeFont.getHeight();
    if (isCompactLayout()) {
      lineHeight -= 8;
    }
    if (isSpacedLayout()) {
      spacing += 12;
    }

    // The alerts entry is present only when its index is a real slot; its label shows "turn off"
    // when the summary reports an alert state other than 0 or -99.
    if (alertsIndex < 10) {
      if (controller.summary != null && controller.summary.alertState != 0 && controller.summary.alertState != -99) {
        mainMenuLabels[alertsIndex] = midlet.strings.turnOffAlerts;
      } else {
        mainMenuLabels[alertsIndex] = midlet.strings.enableAlerts;
      }
    }

    int y = 8;
    int cellHeight = lineHeight > glyphHeights[iconFirst] ? lineHeight : glyphHeights[iconFirst];
    // Null slots are skipped; since loadMainMenuLabels packs the entries, the icons drawn are
    // consecutive numbers.
    for (byte index = 0; index < mainMenuLabels.length; index++) {
      if (mainMenuLabels[index] != null) {
        addIconText(6, y + (cellHeight - glyphHeights[index + iconFirst]) / 2, 6 + glyphWidths[index + iconFirst] + 4,
            y + (cellHeight - lineHeight) / 2, (byte) (index + iconFirst), mainMenuLabels[index], textColor, whiteColor,
            largeFont, true, widgets);
        y = y + cellHeight + spacing;
      }
    }

    contentHeight = y;
    addPressHint(widgets);
  }

  public final void buildBidBuyScreen(Vector widgets) {
    // Each entry of detailRowTypes builds one block and sets step; a block that does not apply
    // leaves step at 0 and takes no height.
    PageRecord item = controller.currentRecord;
    addCommand(midlet.cancelCommand);

    int y = 0;
    for (int row = 0; row < detailRowTypes.length; row++) {
      int step = 0;
      String priceText = "";
      int color = textColor;
      switch (detailRowTypes[row]) {
        case 0: {
          // The bid header, price, bid amount and extra icon blocks apply only to listing types 1
          // and 2.
          if (item.listingType != 1 && item.listingType != 2) {
            break;
          }
          new BorderItem(this, 0, y, screenWidth, boldFont.getHeight() + 4, 0xcccefc, true, true, true, true, 2, 0xbbbbbb, false, widgets);
          new TextItem(this, 5 + (screenWidth - 4 - boldFont.stringWidth(midlet.strings.bidHeader)) / 2, y + 2,
              midlet.strings.bidHeader, boldFont, textColor, whiteColor, false, widgets);
          step = boldFont.getHeight() + 4 + 8;
          break;
        }
        case 1: {
          if (item.listingType != 1 && item.listingType != 2) {
            break;
          }
          byte icon;
          // Items that already have bids get one price label, items without bids another.
          if (item.bidCount > 0) {
            icon = iconCurrencyAlt;
          } else {
            icon = iconPriceAlt;
          }
          String price;
          // -99 marks an unknown price, which is shown as the localized no-price text.
          if (item.currentPrice != -99) {
            price = TextUtil.formatMoney(item.currency, item.currentPrice, midlet.strings.siteId);
          } else {
            price = midlet.strings.noPriceText;
          }
          addIconText(3, y + (boldFont.getHeight() - glyphHeights[icon] + 1) / 2 + 1, 3 + glyphWidths[icon] + 8, y, icon,
              price, color, whiteColor, boldFont, true, widgets);
          step = boldFont.getHeight() + 8;
          break;
        }
        case 2:
          // The minimum-bid line appears only for listing type 1 once there are bids.
          if (item.listingType == 1 && item.bidCount > 0) {
            String price = TextUtil.formatMoney(item.currency, item.minimumBid, midlet.strings.siteId);
            addIconText(3, y + (boldFont.getHeight() - glyphHeights[iconPriceBox] + 1) / 2 + 1, 3 + glyphWidths[iconPriceBox] + 8,
                y, iconPriceBox, price, color, whiteColor, boldFont, true, widgets);
            step = boldFont.getHeight() + 8;
          }
          break;
        case 3: {
          if (item.listingType != 1 && item.listingType != 2) {
            break;
          }
          String price = TextUtil.formatMoney(item.currency, controller.bidAmount, midlet.strings.siteId);
          byte icon;
          if (rowTypes[row] == 3) {
            icon = iconCheckmark;
          } else {
            icon = iconTimer;
          }
          // Leaves room at the left for the label icon, the left arrow and two 8-pixel gaps.
          int textX = 3 + glyphWidths[icon] + glyphWidths[iconPageLeft] + 8 + 8;
          new IconItem(this, 3, y + (boldFont.getHeight() - glyphHeights[icon] + 1) / 2 + 1, icon, true, widgets);
          int arrowX;
          // wrap the amount with its arrows onto the next line when it does not fit
          if (textX + boldFont.stringWidth(price) + glyphWidths[iconPageRight] + 8 > canvasWidth) {
            textX = 3 + glyphWidths[iconPageLeft] + 8;
            step = boldFont.getHeight() + 8;
            arrowX = 3;
          } else {
            arrowX = 3 + glyphWidths[icon] + 8;
          }
          new TextItem(this, textX, y + step, price, boldFont, color, whiteColor, true, widgets);
          int extra = 0;
          // View 20 pushes the right arrow 4 pixels further from the amount.
          if (controller.view == 20) {
            extra = 4;
          }
          int rightX = textX + boldFont.stringWidth(price) + 8 + extra;
          new IconItem(this, arrowX, y + step + (boldFont.getHeight() - glyphHeights[iconPageLeft]) / 2, iconPageLeft, true, widgets);
          new IconItem(this, rightX, y + step + (boldFont.getHeight() - glyphHeights[iconPageLeft]) / 2, iconPageRight, true, widgets);
          step += boldFont.getHeight() + 8;
          break;
        }
        case 4: {
          if (item.listingType != 1 && item.listingType != 2) {
            break;
          }
          // Two icon pairs stacked one line apart, each a small icon followed by a label strip.
          new IconItem(this, 3, y + 8 + (glyphHeights[iconPayAlt] - glyphHeights[iconChevronLeft]) / 2, iconChevronLeft, true, widgets);
          new IconItem(this, 3 + glyphWidths[iconChevronLeft] + 8, y + 8 + 1, iconPayAlt, true, widgets);
          int offset = 8 + (boldFont.getHeight() + 8);
          new IconItem(this, 3, y + offset + (glyphHeights[iconFlag] - glyphHeights[iconHeart]) / 2, iconHeart, true, widgets);
          new IconItem(this, 3 + glyphWidths[iconHeart] + 8, y + offset + 1, iconFlag, true, widgets);
          step = offset + (boldFont.getHeight() + 8);
          break;
        }
        case 5:
          // The buy-now block shows for type 1 with buyNowFlag set and for types 7 and 9; type 1
          // shows buyNowPrice and the others currentPrice.
          if (item.listingType == 1 && item.buyNowFlag == 1 || item.listingType == 7 || item.listingType == 9) {
            new BorderItem(this, 0, y, screenWidth, boldFont.getHeight() + 4, 0xcccefc, true, true, true, true, 2, 0xbbbbbb, false, widgets);
            new TextItem(this, 5 + (screenWidth - 4 - boldFont.stringWidth(midlet.strings.buyNowHeader)) / 2, y + 2,
                midlet.strings.buyNowHeader, boldFont, textColor, whiteColor, false, widgets);
            int offset = boldFont.getHeight() + 4 + 8;
            int amount;
            if ((amount = item.listingType == 1 ? item.buyNowPrice : item.currentPrice) != -99) {
              priceText = TextUtil.formatMoney(item.currency, amount, midlet.strings.siteId);
            }
            new IconItem(this, 3, y + offset + (boldFont.getHeight() - glyphHeights[iconSellerAlt]) / 2 + 1, iconSellerAlt, true, widgets);
            int textX;
            // The price drops below its label when label and price together are wider than
            // canvasWidth.
            if (3 + glyphWidths[iconSellerAlt] + 8 + boldFont.stringWidth(" " + priceText) > canvasWidth) {
              textX = 3;
              offset += boldFont.getHeight() + 8;
            } else {
              textX = 3 + glyphWidths[iconSellerAlt] + 8;
            }
            new TextItem(this, textX, y + offset, " " + priceText, boldFont, color, whiteColor, true, widgets);
            offset += boldFont.getHeight() + 8;
            new IconItem(this, 3, y + offset + (glyphHeights[iconBidIcon] - glyphHeights[iconChevronRight]) / 2, iconChevronRight, true, widgets);
            new IconItem(this, 3 + glyphWidths[iconChevronRight] + 8, y + offset + 2, iconBidIcon, true, widgets);
            step = offset + (boldFont.getHeight() + 8);
          }
          break;
        default:
          break;
      }
      y += step;
    }
    contentHeight = y;
  }

  public final void buildConfirm(Vector widgets, String title, int amount) {
    // A bordered box holds the title and the formatted amount; the question is centered in the
    // height left under it. contentHeight is not set.
    String price = TextUtil.formatMoney(controller.currentRecord.currency, amount, midlet.strings.siteId);
    addCommand(midlet.okCommand);
    addCommand(midlet.cancelCommand);

    int boxHeight = largeFont.getHeight() * 2 + 4 + 1;
    new BorderItem(this, 0, 0, screenWidth, boxHeight, 0xcccefc, true, true, true, true, 2, 0xbbbbbb, true, widgets);
    new TextItem(this, 2 + (screenWidth - 4 - largeFont.stringWidth(title)) / 2, 2, title, largeFont, textColor, whiteColor, true, widgets);
    int y = 2 + (largeFont.getHeight() + 1);
    new TextItem(this, 2 + (screenWidth - 4 - largeFont.stringWidth(price)) / 2, y, price, largeFont, textColor, whiteColor, true, widgets);
    y += largeFont.getHeight() + 2 + 1;
    String question = midlet.strings.confirmQuestion + "?";
    new TextItem(this, 2 + (screenWidth - 4 - largeFont.stringWidth(question)) / 2,
        y + (screenHeight - y - largeFont.getHeight()) / 2, question, boldFont, textColor, whiteColor, true, widgets);
  }

  public final void buildItemDetail(Vector widgets) {
    // Stacks the rows named by rowTypes under a bordered title; each case sets step to its height
    // or leaves 0 to skip the row.
    addCommand(midlet.menuCommand);
    addCommand(midlet.backCommand);

    int y = 0;
    // The title is wrapped to the screen width less 15 pixels with no line limit; row 0 draws at
    // most the first 6 lines.
    Vector titleLines = wrapText(controller.currentRecord.title, baseFont, screenWidth - 3 - 3 - 9, -99);
    int x = 4;
    int valueX = valueWidth;
    PageRecord item = controller.currentRecord;
    // Icons and values are centered vertically in each labelRowHeight line.
    int iconY = (labelRowHeight - glyphHeights[iconCurrency]) / 2;
    int textY = (labelRowHeight - boldFont.getHeight()) / 2 - 1;

    for (int row = 0; row < rowTypes.length; row++) {
      int step = 0;
      int color = textColor;
      switch (rowTypes[row]) {
        case 0: {
          // The border is created before its height is known and resized with setSize once the
          // title lines are placed.
          BorderItem border = new BorderItem(this, 0, y, screenWidth, y, 0xcccefc, true, true, true, animationLevel >= 3, 2, 0xbbbbbb, false, widgets);
          int lineY = 2;
          for (int line = 0; line < 6; line++) {
            if (line < titleLines.size()) {
              new TextItem(this, x, y + lineY, (String) titleLines.elementAt(line), baseFont, textColor, 0xcccefc, animationLevel >= 3, widgets);
              lineY = lineY + baseFont.getHeight();
            }
          }
          lineY += 4;
          border.setSize(screenWidth, lineY);
          step = lineY + 1;
          break;
        }
        case 1: {
          // Current price shows for listing types 1, 2, 5 and 6 when it is not -99.
          if (item.listingType != 1 && item.listingType != 2 && item.listingType != 6 && item.listingType != 5 || item.currentPrice == -99) {
            break;
          }
          String price = TextUtil.formatMoney(item.currency, item.currentPrice, midlet.strings.siteId);
          addIconText(x, y + iconY, valueX, y + textY, iconCurrency, price, color, whiteColor, boldFont, true, widgets);
          step = labelRowHeight;
          break;
        }
        case 2: {
          int amount;
          // The buy price is buyNowPrice for type 1, otherwise fixedPrice when set, otherwise
          // currentPrice; the row is skipped when that amount is -99.
          if ((item.listingType == 1 && item.buyNowFlag == 1 || item.listingType == 7 || item.listingType == 9)
              && (amount = item.listingType == 1 ? item.buyNowPrice : item.fixedPrice != -99 ? item.fixedPrice : item.currentPrice) != -99) {
            String price = TextUtil.formatMoney(item.currency, amount, midlet.strings.siteId);
            addIconText(x, y + iconY, valueX, y + textY, iconBids, price, color, whiteColor, boldFont, true, widgets);
            step = labelRowHeight;
          }
          break;
        }
        case 3: {
          // Types other than 1, 2, 5 and 6 show the remaining quantity: 10 listed with 3 sold
          // shows 7.
          int count = item.listingType != 1 && item.listingType != 2 && item.listingType != 6 && item.listingType != 5
              ? item.quantity - item.quantitySold : item.quantity;
          if (item.quantity != -99) {
            String text = String.valueOf(count);
            addIconText(x, y + iconY, valueX, y + textY, iconCount, text, color, whiteColor, boldFont, true, widgets);
            step = labelRowHeight;
          }
          break;
        }
        case 4: {
          String timeText;
          // Less than a day left (86400000 ms) switches to the short time text in the alert color;
          // an item past its end or with no end time shows the ended text.
          if (item.serverTime < item.endTime && item.endTime != -99L) {
            if (item.endTime - item.serverTime < 86400000L) {
              timeText = item.shortTimeLeft;
              color = alertColor;
            } else {
              timeText = item.timeLeft;
            }
          } else {
            timeText = midlet.strings.endedText;
          }
          addIconText(x, y + iconY, valueX, y + textY, iconTimeLeft, timeText, color, whiteColor, boldFont, true, widgets);
          step = labelRowHeight;
          break;
        }
        case 5: {
          if (item.listingType != 1 && item.listingType != 2 && item.listingType != 6 && item.listingType != 5 || item.fixedPrice == -99) {
            break;
          }
          String price = TextUtil.formatMoney(item.currency, item.fixedPrice, midlet.strings.siteId);
          addIconText(x, y + iconY, valueX, y + textY, iconPrice, price, color, whiteColor, boldFont, true, widgets);
          step = labelRowHeight;
          break;
        }
        case 6: {
          if (item.listingType != 1 && item.listingType != 2 && item.listingType != 5 || item.bidCount == -99) {
            break;
          }
          String text = String.valueOf(item.bidCount);
          addIconText(x, y + iconY, valueX, y + textY, iconQuantity, text, color, whiteColor, boldFont, true, widgets);
          step = labelRowHeight;
          break;
        }
        case 7: {
          // the text is split at its first space into two rows
          String first = item.endDateText.substring(0, item.endDateText.indexOf(" "));
          // The text has to contain a space: the split runs even when endTime is -99, and without
          // a space substring(0, -1) throws.
          String rest = item.endDateText.substring(item.endDateText.indexOf(" ") + 1, item.endDateText.length());
          if (item.endTime != -99L) {
            addIconText(x, y + iconY, valueX, y + textY, iconShipping, first, color, whiteColor, boldFont, true, widgets);
            step = labelRowHeight;
          }
          if (item.endTime != -99L) {
            addIconText(x, y + step + iconY, valueX, y + step + textY, iconLocation, rest, color, whiteColor, boldFont, true, widgets);
            step = step + labelRowHeight;
          }
          break;
        }
        case 9:
          // compared by reference, so only the shared nullType and defaultType objects count as
          // absent
          if (item.seller != TextUtil.nullType && item.seller != TextUtil.defaultType) {
            new IconItem(this, x, y + iconY, iconDescription, true, widgets);
            int offset = labelRowHeight;
            // The seller object lays out its own box at rowPitch height, and its widgets are
            // appended to this screen's list.
            Vector boxWidgets = controller.currentRecord.seller.layout(this, screenWidth, rowPitch, x, y + offset, true);
            for (int index = 0; index < boxWidgets.size(); index++) {
              widgets.addElement(boxWidgets.elementAt(index));
            }
            step = offset + rowPitch;
          }
          break;
        case 10:
          if (item.noGallery != 1 && (item.listingType == 1 || item.listingType == 2)) {
            // The 10-pixel gap is added whenever a gallery row is possible, even when no high
            // bidder box follows.
            y += 10;
            if (item.highBidder != TextUtil.nullType && item.highBidder != TextUtil.defaultType) {
              new IconItem(this, x, y + iconY, iconGallery, true, widgets);
              int offset = labelRowHeight;
              Vector boxWidgets = controller.currentRecord.highBidder.layout(this, screenWidth, rowPitch, x, y + offset, true);
              for (int index = 0; index < boxWidgets.size(); index++) {
                widgets.addElement(boxWidgets.elementAt(index));
              }
              step = offset + rowPitch;
            }
          }
          break;
        case 11: {
          // the item menu, options that do not apply are greyed out
          x = 2;
          Font font = boldFont;
          step += 8;
          // Each option cell is as tall as the taller of the font and the number icon plus 2.
          int cellHeight = font.getHeight() > glyphHeights[iconFirst] + 2 ? font.getHeight() : glyphHeights[iconFirst] + 2;
          for (int option = 0; option < itemMenuLabels.length; option++) {
            // Option 0 is never drawn because everything below runs only for option > 0; its
            // menuEnabled stays true.
            menuEnabled[option] = true;
            if (option > 0) {
              switch (option) {
                case 1:
                  menuEnabled[option] = true;
                  break;
                case 2:
                  menuEnabled[option] = true;
                  break;
                case 3:
                  menuEnabled[option] = true;
                  break;
                case 4:
                  // The gallery option is disabled when the item has no gallery picture.
                  if (item.galleryFlag == 0) {
                    menuEnabled[option] = false;
                  }
                  break;
                case 5:
                  // Bid or buy is disabled once the item has ended, for listing types other than
                  // 1, 2, 7 and 9, and when the price is unknown.
                  if (item.serverTime >= item.endTime || item.endTime == -99L) {
                    menuEnabled[option] = false;
                  }
                  if (item.listingType != 1 && item.listingType != 2 && item.listingType != 7 && item.listingType != 9) {
                    menuEnabled[option] = false;
                  }
                  if (item.currentPrice == -99) {
                    menuEnabled[option] = false;
                  }
                  break;
                case 6:
                  // Watching is allowed only while the item is still running.
                  if (item.serverTime < item.endTime && item.endTime != -99L) {
                    break;
                  }
                  menuEnabled[option] = false;
                  break;
                default:
                  break;
              }
              String label = itemMenuLabels[option];
              int optionColor;
              if (menuEnabled[option]) {
                font = boldFont;
                optionColor = textColor;
              } else {
                font = smallFont;
                optionColor = 0xbbbbbb;
              }
              // The option drawn as row n uses number icon n, that is id iconFirst + option - 1,
              // and the text is placed relative to the icon's top.
              int iconTop = y + step + (cellHeight - glyphHeights[option + iconFirst - 1]) / 2;
              addIconText(2, iconTop, 2 + glyphWidths[option + iconFirst - 1] + 2,
                  iconTop - (font.getHeight() - glyphHeights[option + iconFirst - 1]) / 2, (byte) (option + iconFirst - 1),
                  label, optionColor, whiteColor, font, animationLevel >= 3, widgets);
              step += cellHeight;
            }
          }
          x--;
          // The closing pager line is at least the arrow height plus 2 tall.
          int pagerHeight = boldFont.getHeight() > glyphHeights[iconPageLeft] + 2 ? boldFont.getHeight() : glyphHeights[iconPageLeft] + 2;
          int pagerY = y + step + iconY;
          new IconItem(this, 1, pagerY, iconPageLeft, true, widgets);
          new IconItem(this, 1 + glyphWidths[iconPageLeft] + 1, pagerY, iconPageRight, true, widgets);
          new TextItem(this, 1 + glyphWidths[iconPageRight] + glyphWidths[iconPageLeft] + 3,
              pagerY - (font.getHeight() - glyphHeights[iconPageRight]) / 2, midlet.strings.moreOptionsLabel, font,
              textColor, whiteColor, animationLevel >= 3, widgets);
          step += pagerHeight;
          break;
        }
        default:
          break;
      }
      y += step;
    }
    contentHeight = y + glyphWidths[iconPageLeft];
  }

  private final void addIconText(int iconX, int iconY, int textX, int textY, byte icon, String text, int color, int background,
      Font font, boolean animate, Vector widgets) {
    new IconItem(this, iconX, iconY, icon, animate, widgets);
    new TextItem(this, textX, textY, text, font, color, background, animate, widgets);
  }

  public final void buildTabMenu(Vector widgets, String first, String second, String third, byte firstIcon, byte secondIcon,
      byte thirdIcon, int firstCount, int secondCount, int thirdCount, int iconWidth) {
    // Shows a title, the summary box, then three numbered tabs, each with an item count when
    // known.
    int lineStep = largeFont.getHeight() + 4;
    int gap = 8;

    // A count of -99 leaves the label bare; a count of 3 gives "Selling (3)".
    if (firstCount != -99) {
      first = first + " (" + firstCount + ")";
    }
    if (secondCount != -99) {
      second = second + " (" + secondCount + ")";
    }
    if (thirdCount != -99) {
      third = third + " (" + thirdCount + ")";
    }
    String[] labels = {first, second, third};

    addCommand(midlet.backCommand);

    new TextItem(this, (canvasWidth - largeFont.stringWidth("My eBay")) / 2, 4, "My eBay", largeFont, textColor, whiteColor, false, widgets);
    int y = 4 + (largeFont.getHeight() + 8);

    // The summary lays out its own widgets into a box of rowPitch height below the title.
    Vector summaryWidgets = controller.summary.layout(this, canvasWidth, rowPitch, 0, y, false);
    for (int index = 0; index < summaryWidgets.size(); index++) {
      widgets.addElement(summaryWidgets.elementAt(index));
    }

    int widest = 0;
    for (byte index = 0; index < labels.length; index++) {
      int labelWidth;
      if ((labelWidth = largeFont.stringWidth(labels[index])) > widest) {
        widest = labelWidth;
      }
    }

    int x;
    // The tabs are centered on the widest label; when that does not fit, the column moves to x 0
    // and the icon gap shrinks to 1.
    if ((x = (canvasWidth - widest - glyphWidths[iconChevronRight] - 8) / 2) < 0) {
      x = 0;
      gap = 1;
    }

    y += rowPitch + 8;
    int cellHeight = largeFont.getHeight() > glyphHeights[iconFirst] ? largeFont.getHeight() : glyphHeights[iconFirst];
    for (byte index = 0; index < labels.length; index++) {
      addIconText(x, y + (cellHeight - glyphHeights[index + iconFirst]) / 2, x + glyphWidths[index + iconFirst] + gap,
          y + (cellHeight - largeFont.getHeight()) / 2, (byte) (index + iconFirst), labels[index], textColor, whiteColor,
          largeFont, true, widgets);
      y += lineStep;
    }

    contentHeight = y;
    addPressHint(widgets);
  }

  public final void buildListScreen(Vector widgets) {
    // Every list screen uses this builder; the screen number picks the list, its saved page and
    // its header icon. It has to be called only for these screens, because headerIcon -1 would
    // index glyphHeights at -1.
    addCommand(midlet.menuCommand);
    addCommand(midlet.backCommand);

    byte headerIcon = -1;
    subPage = 1;
    subPageSize = 0;
    switch (controller.screen) {
      case 4:
        headerIcon = iconListing;
        rows = controller.firstList;
        pageIndex = controller.firstPage;
        break;
      case 5:
        headerIcon = iconHelp;
        rows = controller.secondList;
        pageIndex = controller.secondPage;
        break;
      case 6:
        headerIcon = iconSearchAlt;
        rows = controller.thirdList;
        pageIndex = controller.thirdPage;
        break;
      case 7:
        headerIcon = iconInfo;
        rows = controller.seventhList;
        pageIndex = controller.seventhPage;
        break;
      case 8:
        headerIcon = iconAlert;
        rows = controller.fourthList;
        pageIndex = controller.fourthPage;
        break;
      case 9:
        headerIcon = iconTruck;
        rows = controller.fifthList;
        pageIndex = controller.fifthPage;
        break;
      case 10:
        headerIcon = iconCart;
        rows = controller.sixthList;
        pageIndex = controller.sixthPage;
        break;
      case 13:
      case 51:
        headerIcon = iconMenu;
        rows = controller.searchResults;
        pageIndex = controller.searchPage;
        subPage = controller.searchSubPage;
        subPageSize = controller.searchSubPageSize;
        break;
      default:
        break;
    }

    // All header icons come from strip 6, so headerHeight equals glyphHeights[iconMenu], which
    // initLayout and paintListBackground use for the same band.
    new IconItem(this, 0, 0, headerIcon, false, widgets);
    int headerHeight = glyphHeights[headerIcon];
    itemCount = 0;
    itemsOnPage = 0;
    pageCount = 0;

    // An empty or missing list shows only the header, with itemsOnPage, itemCount and pageCount
    // all 0.
    if (rows != null && rows.size() != 0) {
      if (controller.screen != 13 && controller.screen != 51) {
        itemCount = rows.size();
      } else {
        itemCount = controller.searchTotal;
      }

      // With 12 rows, 5 per page and pageIndex 3, firstRow is 10 and itemsOnPage is 2.
      int firstRow = (pageIndex - 1) * rowsPerPage;
      itemsOnPage = rows.size() - firstRow;
      if (itemsOnPage > rowsPerPage) {
        itemsOnPage = rowsPerPage;
      }

      // Rounded up: 12 items at 5 per page give 2 full pages plus a partial one, so 3.
      pageCount = itemCount / rowsPerPage;
      if (itemCount % rowsPerPage > 0) {
        pageCount++;
      }

      String pageText = Integer.toString(pageIndex + (subPage - 1) * subPageSize / rowsPerPage);
      String countText = Integer.toString(pageCount);

      int margin;
      // The full pager draws the page number, the clock icon as separator and the page count;
      // narrow screens draw a single "n/m" text.
      if (showPageNumbers) {
        margin = 3;
      } else {
        margin = 1;
      }

      int pagerWidth;
      if (showPageNumbers) {
        pagerWidth = boldFont.stringWidth(pageText) + 2 + glyphWidths[iconClock] + 3 + boldFont.stringWidth(countText);
        int px = screenWidth - glyphWidths[iconPageRight] - pagerWidth - margin;
        int ty = (headerHeight - 3 - boldFont.getHeight()) / 2 - 1;
        if (isCompactLayout()) {
          ty += 4;
        }
        // A bold font exactly 15 pixels tall is moved up one more pixel.
        if (boldFont.getHeight() == 15) {
          ty--;
        }
        int iy = (headerHeight - 3 - glyphHeights[iconClock]) / 2 + 1;
        new TextItem(this, px, ty, pageText, boldFont, textColor, whiteColor, false, widgets);
        px += boldFont.stringWidth(pageText) + 2;
        new IconItem(this, px, iy, iconClock, false, widgets);
        px += glyphWidths[iconClock] + 3;
        new TextItem(this, px, ty, countText, boldFont, textColor, whiteColor, false, widgets);
      } else {
        String text = pageText + "/" + countText;
        int px = screenWidth - glyphWidths[iconPageRight] - smallFont.stringWidth(text) - margin;
        int ty = (headerHeight - 3 - boldFont.getHeight()) / 2 + 1;
        new TextItem(this, px, ty, text, smallFont, textColor, whiteColor, false, widgets);
        pagerWidth = smallFont.stringWidth(text) + 1;
      }

      int arrowY = (headerHeight - 3 - glyphHeights[iconClock]) / 2;
      // The left arrow sits before the pager text and the right arrow at the screen edge; each is
      // drawn only when keyPressed would allow that page move.
      if (pageIndex > 1 || subPage > 1) {
        new IconItem(this, screenWidth - pagerWidth - glyphWidths[iconPageRight] - glyphWidths[iconPageLeft] - margin * 2, arrowY, iconPageLeft, false, widgets);
      }
      if (pageIndex + (subPage - 1) * subPageSize / rowsPerPage < pageCount) {
        new IconItem(this, screenWidth - glyphWidths[iconPageRight] - 1, arrowY, iconPageRight, false, widgets);
      }

      int rowY = glyphHeights[iconMenu];
      for (int index = 0; index < itemsOnPage; index++) {
        // Row numbers use the same rowHeight bands as the background stripes, so each icon is
        // centered in its stripe.
        new IconItem(this, 1, rowY + (rowHeight - glyphHeights[index + iconFirst]) / 2, (byte) (index + iconFirst), animationLevel >= 3, widgets);
        rowY += rowHeight;
      }

      for (int index = 0; index < itemsOnPage; index++) {
        PageRecord item = (PageRecord) rows.elementAt(firstRow + index);

        // number of text lines of the row
        int lines = 0;
        // Rows get a third line for a max bid in lists 4 to 6, a buy-now price in lists 7, 13 and
        // 51, and a sold or buy-now note in lists 8 to 10.
        switch (controller.screen) {
          case 4:
          case 5:
          case 6:
            switch (item.listingType) {
              case 1:
                lines = item.maxBid != -99 ? 3 : 2;
                break;
              case 2:
                lines = 2;
                break;
              case 7:
              case 9:
                lines = 2;
                break;
              default:
                lines = 2;
                break;
            }
            break;
          case 7:
          case 13:
          case 51:
            switch (item.listingType) {
              case 1:
                lines = item.buyNowFlag == 1 ? 3 : 2;
                break;
              case 2:
                lines = 2;
                break;
              case 7:
              case 9:
                lines = 2;
                break;
              default:
                lines = 2;
                break;
            }
            break;
          case 8:
          case 9:
          case 10:
            switch (item.listingType) {
              case 1:
                lines = item.soldFlag != 1 && item.buyNowFlag != 1 ? 2 : 3;
                break;
              case 2:
                lines = 2;
                break;
              case 7:
              case 9:
                lines = 3;
                break;
              default:
                lines = 2;
                break;
            }
            break;
          default:
            break;
        }

        int textX = 1 + glyphWidths[iconChevronRight];
        int titleOffset;
        int valueOffset;
        int extraOffset;
        // Two lines sit at 1/3 and 2/3 of the row and three lines at 1/6, 1/2 and 5/6; with
        // rowHeight 37 that is 12 and 24, or 6, 18 and 30.
        if (lines == 2) {
          titleOffset = rowHeight / 3;
          valueOffset = rowHeight * 2 / 3;
          extraOffset = 0;
          if (controller.view == 8) {
            titleOffset--;
            valueOffset++;
          }
        } else {
          titleOffset = rowHeight / 6;
          valueOffset = rowHeight / 2;
          extraOffset = rowHeight * 5 / 6;
        }

        int priceColor = textColor;
        // Price text is green when the status field is 1, red when it is 0, and black otherwise.
        switch (controller.screen) {
          case 4:
          case 5:
          case 6:
            if (item.highBidderStatus == 1) {
              priceColor = 0x409f46;
            }
            if (item.highBidderStatus == 0) {
              priceColor = alertColor;
            }
            break;
          case 8:
          case 9:
          case 10:
            if (item.sellStatus == 1) {
              priceColor = 0x409f46;
            }
            if (item.sellStatus == 0) {
              priceColor = alertColor;
            }
            break;
          default:
            break;
        }

        // Items already opened on the detail screen are drawn in the dim color.
        int titleColor = seenKeys.containsKey(item.itemId) ? inactiveColor : activeColor;
        // Matches the stripe color of paintListBackground, so text drawn with a background does
        // not leave white boxes on grey rows.
        int rowBackground = index % 2 == 1 ? backColor : 0xdfdfdf;
        byte marker = -99;
        int markerDrop = 0;
        String title;
        // a cut title gets an ellipsis marker in the row's colors
        if (!(title = TextUtil.truncateToWidth(item.title, boldFont, screenWidth - textX - 5)).equals(item.title)) {
          // A cut title loses 1 or 2 more characters to make room for an ellipsis marker, and one
          // of four marker icons is chosen to match the text color and the stripe.
          int cut;
          if (controller.view == 92) {
            cut = 1;
            markerDrop = 4;
          } else if (controller.mode != 0 && controller.mode != 5 && controller.mode != 3) {
            cut = 2;
            markerDrop = 5;
          } else {
            cut = 1;
            markerDrop = 3;
          }
          title = title.substring(0, title.length() - cut);
          if (titleColor == activeColor && index % 2 == 1) {
            marker = iconRowMarkerA;
          }
          if (titleColor == activeColor && index % 2 == 0) {
            marker = iconRowMarkerB;
          }
          if (titleColor == inactiveColor && index % 2 == 1) {
            marker = iconRowMarkerC;
          }
          if (titleColor == inactiveColor && index % 2 == 0) {
            marker = iconRowMarkerD;
          }
        }

        // Each line is centered on its offset by lifting it half a font height.
        int titleY = headerHeight + index * rowHeight + titleOffset - boldFont.getHeight() / 2;
        new TextItem(this, textX + 5, titleY, title, boldFont, titleColor, rowBackground, true, widgets);
        if (marker != -99) {
          new IconItem(this, textX + 5 + boldFont.stringWidth(title) + 1, titleY + boldFont.getHeight() - markerDrop, marker, true, widgets);
        }

        int valueY = headerHeight + index * rowHeight + valueOffset - boldFont.getHeight() / 2;
        String price = TextUtil.formatMoney(item.currency, item.currentPrice, midlet.strings.siteId);
        // The right side holds three columns: time in the width of "#####", bids in the width of
        // the buy-it-now label, and the price ending 4 pixels before the bids column.
        int priceX = screenWidth - 2 - boldFont.stringWidth("#####") - 3 - boldFont.stringWidth(midlet.strings.buyItNowLabel) - 4 - boldFont.stringWidth(price);
        new TextItem(this, priceX, valueY, price, boldFont, priceColor, rowBackground, animationLevel >= 3, widgets);

        String bids = "";
        switch (item.listingType) {
          case 0:
          case 5:
          case 6:
          case 8:
            bids = "???";
            break;
          case 1:
          case 2:
            // A bid count of 0 shows as "-".
            bids = item.bidCount == 0 ? "-" : String.valueOf(item.bidCount);
            break;
          case 7:
          case 9:
            bids = midlet.strings.buyItNowLabel;
            break;
          default:
            break;
        }
        // The bids text is centered in the column sized to the buy-it-now label.
        int bidsX = screenWidth - 2 - boldFont.stringWidth("#####") - 3 - boldFont.stringWidth(midlet.strings.buyItNowLabel)
            + (boldFont.stringWidth(midlet.strings.buyItNowLabel) - boldFont.stringWidth(bids)) / 2;
        new TextItem(this, bidsX, valueY, bids, boldFont, 0xca6604, rowBackground, animationLevel >= 3, widgets);

        int timeColor = textColor;
        int timeX = screenWidth - 2 - boldFont.stringWidth("#####");
        String timeText;
        // Less than a day left turns the time red; a finished item shows the ended text.
        if (item.serverTime < item.endTime && item.endTime != -99L) {
          if (item.endTime - item.serverTime < 86400000L) {
            timeColor = alertColor;
          }
          timeText = item.timeLeft;
        } else {
          timeText = midlet.strings.endedText;
        }
        new TextItem(this, timeX, valueY, timeText, boldFont, timeColor, rowBackground, animationLevel >= 3, widgets);

        String extra = "";
        if (lines == 3) {
          int extraY = headerHeight + index * rowHeight + extraOffset - smallFont.getHeight() / 2;
          switch (controller.screen) {
            case 4:
            case 5:
            case 6: {
              String text = midlet.strings.maxBidLabel + " " + TextUtil.formatMoney(item.currency, item.maxBid, midlet.strings.siteId);
              new TextItem(this, textX + (screenWidth - textX - smallFont.stringWidth(text)) / 2, extraY, text, smallFont,
                  priceColor, rowBackground, animationLevel >= 3, widgets);
              break;
            }
            case 7:
            case 13:
            case 51: {
              String text = midlet.strings.buyItNowLabel + " " + TextUtil.formatMoney(item.currency, item.buyNowPrice, midlet.strings.siteId);
              new TextItem(this, textX + (screenWidth - textX - smallFont.stringWidth(text)) / 2, extraY, text, smallFont,
                  textColor, rowBackground, animationLevel >= 3, widgets);
              break;
            }
            case 8:
            case 9:
            case 10:
              // The later checks override the earlier ones, so a buy-now note replaces a sold
              // note.
              if (item.listingType == 1 && item.soldFlag == 1) {
                extra = midlet.strings.soldForLabel + " " + TextUtil.formatMoney(item.currency, item.soldPrice, midlet.strings.siteId);
              }
              if (item.listingType == 1 && item.buyNowFlag == 1) {
                extra = midlet.strings.buyItNowLabel + " " + TextUtil.formatMoney(item.currency, item.buyNowPrice, midlet.strings.siteId);
              }
              if (item.listingType == 7 || item.listingType == 9) {
                extra = midlet.strings.soldLabel + " " + item.quantitySold;
              }
              new TextItem(this, textX + (screenWidth - textX - smallFont.stringWidth(extra)) / 2, extraY, extra, smallFont,
                  priceColor, rowBackground, animationLevel >= 3, widgets);
              break;
            default:
              break;
          }
        }
      }
      return;
    }
  }

  public final void buildCountryMenu(Vector widgets) {
    // Back is offered only when a site is already chosen; with siteId -99 the user has to pick a
    // country.
    if (midlet.strings.siteId != -99) {
      addCommand(midlet.backCommand);
    }

    new TextItem(this, 6, 8, midlet.strings.chooseCountryTitle, boldFont, textColor, whiteColor, true, widgets);
    int y = 8 + boldFont.getHeight() + 8;
    for (byte index = 0; index < midlet.strings.countries.length; index++) {
      new TextItem(this, 6 + glyphHeights[index + iconFirst] + 4, y, CountryNames.nameOf(midlet.strings.countries[index]),
          boldFont, textColor, whiteColor, true, widgets);
      new IconItem(this, 6, y + (boldFont.getHeight() - glyphHeights[index + iconFirst]) / 2, (byte) (index + iconFirst), true, widgets);
      y = y + boldFont.getHeight() + 4;
    }
    contentHeight = y;
  }

  // splits text into lines no wider than maxWidth, breaking at spaces and newlines;
  // maxLines of -99 means no limit
  public final Vector wrapText(String text, Font font, int maxWidth, int maxLines) {
    // Each pass takes the next word up to a space, or up to a newline when one comes first, and
    // flushes the current line when the word would overflow a line that is not empty. A single
    // word wider than maxWidth stays whole on its own line.
    int start = 0;
    int lineWidth = 0;
    int lineCount = 0;
    Vector lines = new Vector();
    String line = "";
    int end;
    do {
      boolean newline = false;
      end = text.indexOf(' ', start);
      int breakAt;
      if ((breakAt = text.indexOf("\n", start)) != -1 && (end == -1 || breakAt < end)) {
        end = breakAt;
        newline = true;
      }
      String word;
      if (end != -1) {
        word = text.substring(start, end);
      } else {
        word = text.substring(start, text.length());
      }
      // The test uses the word's width without the joining space. With 5-pixel letters and
      // maxWidth 25, "aa bb cc" gives "aa bb" (25) and then "cc".
      if (lineWidth + font.stringWidth(word) > maxWidth && lineWidth != 0) {
        lineWidth = 0;
        // lineCount keeps counting after maxLines is reached, so later lines are dropped but not
        // added.
        if (maxLines == -99 || lineCount < maxLines) {
          lines.addElement(line);
        }
        line = "";
        lineCount++;
      }
      String piece = (lineWidth == 0 ? "" : " ") + word;
      line = line + piece;
      lineWidth += font.stringWidth(piece);
      // A newline always ends the line, even a short one.
      if (newline) {
        if (maxLines == -99 || lineCount < maxLines) {
          lines.addElement(line);
        }
        line = "";
        lineCount++;
        start = end + 1;
        lineWidth = 0;
      } else {
        start = end + 1;
      }
    } while (end != -1);
    // The last line is always added when within the limit, so at least one line, possibly empty,
    // comes back when there is no limit.
    if (maxLines == -99 || lineCount < maxLines) {
      lines.addElement(line);
    }
    return lines;
  }

  // adds the wrapped text as one widget per line and returns the y below the last line
  public final int addWrappedText(Font font, String text, int color, int background, int x, int y, int spacing, boolean animate, Vector widgets) {
    // Lines are wrapped to the screen width less x and a 6-pixel right margin; subtracting the
    // trailing spacing makes the return value the bottom of the last line.
    Vector lines = wrapText(text, font, screenWidth - x - 6, -99);
    int height = font.getHeight();
    for (int index = 0; index < lines.size(); index++) {
      new TextItem(this, x, y, (String) lines.elementAt(index), font, color, background, animate, widgets);
      y += height + spacing;
    }
    return y - spacing;
  }

  public final void hideNotify() {
    // Called by LCDUI when the canvas leaves the display; dropping the task here lets paint start
    // a fresh one if a slide is still pending.
    if (scrollTask != null) {
      scrollTask.cancel();
    }
    scrollTask = null;
  }

  public final int checkIconsLoaded() {
    // Returns 1 when strip 4 or strip 11 cannot be found in the cache, the jar or the store, and 0
    // otherwise.
    if (getIcon(4) == null || getIcon(11) == null) {
      return 1;
    }
    return 0;
  }

  // returns how much memory a 24x24 image takes
  public final long measureImageCost() {
    // Free memory is measured after one gc, and again after creating the probe and a second gc;
    // the difference is taken as the image's cost, and 0 is returned if the probe has no width.
    Runtime runtime = Runtime.getRuntime();
    runtime.gc();
    long freeMem = runtime.freeMemory();
    // the probe is still used after the second gc, so that gc does not collect it
    Image probe = Image.createImage(24, 24);
    runtime.gc();
    return probe.getWidth() > 0 ? freeMem - runtime.freeMemory() : 0;
  }

  private final boolean isLargeScreen() {
    // Large means at least 230 wide and more than 220 tall; the three layout tests below combine
    // this with a controller mode.
    if (screenWidth >= 230 && screenHeight > 220) {
      return true;
    }
    return false;
  }

  private final boolean isCompactLayout() {
    // Mode 2 on a large screen shortens menu lines by 8 pixels and raises rowLines to 14.
    if (controller.mode == 2 && isLargeScreen()) {
      return true;
    }
    return false;
  }

  private final boolean isSpacedLayout() {
    // Mode 1 on a large screen adds 12 pixels between main menu entries.
    if (controller.mode == 1 && isLargeScreen()) {
      return true;
    }
    return false;
  }

  private final boolean isWideLayout() {
    // Mode 5 on a large screen uses smaller fonts, chosen in the constructor.
    if (controller.mode == 5 && isLargeScreen()) {
      return true;
    }
    return false;
  }
}
