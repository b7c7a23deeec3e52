/*
 * A table of display texts plus a loader for images packed in the jar. Every text is a public,
 * non-final String field with an English default, so screens read them directly and other code can
 * overwrite them. The table also holds the chosen site id, which starts at -99 until a country is
 * picked. It also holds six site ids, in the order of the numbered country entries:
 * NoServerUrlTest picks entry 2 and expects siteId 3. loadImage is the only method, and it turns
 * any failure to read an image into null.
 */
import javax.microedition.lcdui.Image;

/**
 * the label table: every text the screens, forms and records show
 */
public final class LabelUtil {
  /**
   * Set once by the constructor. The rest of the class shown here never reads it.
   */
  private eBayMidlet midlet;

  // the chosen site id, -99 while none is chosen
  public int siteId = -99;
  // the site ids whose layout widths initLayout knows, one per numbered icon
  public int[] countries = {0, 3, 71, 77, 101, 186};

  // soft keys
  public String okLabel = "OK";
  /**
   * Soft-key captions. Tests drive the matching Command objects, not these texts.
   */
  public String cancelLabel = "Cancel";
  public String backLabel = "Back";
  public String searchLabel = "Search";
  public String exitLabel = "Exit";
  public String acceptLabel = "Accept";

  // start-up and status screen
  public String splashTitle = "Mobile Auctions";
  public String readyMessage = "Ready";
  public String loadingMessage = "Loading...";
  public String connectingMessage = "Connecting...";
  public String errorMessage = "Could not load the images";
  /**
   * NoServerUrlTest expects screen 47 to contain "No server is set." when the descriptor has no
   * ServerURL line, so a change here must keep that phrase or change that test.
   */
  public String startMessage = "No server is set. Add ServerURL to the application descriptor to connect.";
  public String welcomeWord = "Welcome";
  /**
   * Both suffixes are the same "!" by default. Either one can be reassigned on its own.
   */
  public String suffixShort = "!";
  public String suffixLong = "!";
  public String noticeMid = ", your licence for";
  public String siteName = "Mobile Auctions";
  public String siteNameAlt = "Mobile Auctions";
  public String daysWord = "ends in";
  /**
   * The leading space lets this text follow a number directly.
   */
  public String noticeEnd = " days.";

  // downloads
  public String connectingText = "Connecting";
  public String receivedText = "Received";
  public String downloadingText = "Downloading";
  public String errorPrefix = "Error";
  /**
   * Three separate notices cover a timeout, a network failure and a refused network access.
   * OfflineTest expects "Network error." on the info screen once the connection fails.
   */
  public String timeoutText = "The connection timed out. Please try again.";
  public String networkErrorText = "Network error. Please check your connection and try again.";
  public String securityErrorText = "Network access was not allowed.";
  public String loadingTitle = "Loading";
  public String loadingText = "Images";
  public String progressLabel = "Item";
  /**
   * The trailing space lets a number follow directly.
   */
  public String pageWord = "Image ";

  // home and menus
  public String myEbayLabel = "My Lists";
  /**
   * With no ServerURL the home screen leaves out Price Check and What's Hot!, and NoServerUrlTest
   * checks that neither text appears there.
   */
  public String priceCheckLabel = "Price Check";
  public String hotLabel = "What's Hot!";
  public String moreLabel = "More...";
  public String changeUser = "Change User";
  /**
   * turnOnAlerts and enableAlerts carry the same default text, but they are separate fields.
   */
  public String turnOnAlerts = "Turn on alerts";
  public String enableAlerts = "Turn on alerts";
  public String turnOffAlerts = "Turn off alerts";
  public String viewLicense = "View License";
  public String help = "Help";
  public String about = "About";
  public String changeCountry = "Change Country";
  public String chooseCountryTitle = "Choose your country:";
  public String searchMenuTitle = "New Search";
  public String priceCheckMenuTitle = "New Price Check";
  public String categoryLabel0 = "Electronics";
  public String categoryLabel1 = "Collectibles";
  public String categoryLabel2 = "Home & Garden";
  public String categoryLabel3 = "Clothing";
  public String categoryLabel4 = "Sports";
  public String categoryLabel5 = "Toys";

  // the user's lists
  public String buyingLabel = "Buying";
  public String watchingLabel = "Watching";
  public String sellingLabel = "Selling";
  public String wonLabel = "Won";
  /**
   * ListsTest expects the Buying overview to show this label followed by a count, as "Didn't Win
   * (1)".
   */
  public String didntWinLabel = "Didn't Win";
  public String soldLabel = "Sold";
  public String unsoldLabel = "Unsold";
  public String buyItNowLabel = "BuyNow";
  /**
   * The amount follows after a space, as "Max bid: USD 95.00" in ListsTest. The same holds for
   * soldForLabel, as "Sold for USD 70.00".
   */
  public String maxBidLabel = "Max bid:";
  public String soldForLabel = "Sold for";
  public String endedText = "Ended";

  // item detail
  public String refreshItem = "Refresh Item";
  /**
   * The item screen is driven by keys 0 to 6 in field order: 0 refreshes, 1 shows payment, 2
   * shipping, 3 the description, 4 the picture, 5 bid or buy and 6 watch. ItemTest relies on this
   * numbering.
   */
  public String paymentTerms = "Payment Terms";
  public String shippingTerms = "Shipping Terms";
  public String description = "Description";
  public String galleryPicture = "Gallery Picture";
  public String bidBuyItem = "Bid/Buy Item";
  public String watchItem = "Watch this Item";
  public String moreOptionsLabel = "Other items";
  public String paymentTitle = "Payment";
  public String shippingTitle = "Shipping";
  public String descriptionTitle = "Description";
  public String noPictureText = "No picture";
  public String pendingTitle = "Result";

  // bid and buy
  public String bidHeader = "Place a Bid";
  public String buyNowHeader = "Buy It Now";
  public String noPriceText = "No price";
  public String currentBidLabel = "Your amount:";
  public String confirmBidText = "Bid";
  public String confirmBuyText = "Buy it now for";
  public String confirmQuestion = "Confirm";

  // payment methods
  public String includeLabel1Text = "Money order";
  /**
   * The item's payment screen joins the accepted methods with ", ". ItemTest expects "Online
   * payment, Money order, Electronic" for its sample item.
   */
  public String includeLabel2Text = "Personal check";
  public String includeLabel3Text = "Credit card";
  public String includeLabel4Text = "Online payment";
  public String includeLabel5Text = "Cashier's check";
  public String includeLabel6Text = "Cash on pickup";
  public String includeLabel7Text = "Cash on delivery";
  public String includeLabel8Text = "Debit card";
  public String includeLabel9Text = "Bank transfer";
  public String includeLabel10Text = "Escrow";
  public String includeLabel11Text = "Other";
  public String includeLabel12Text = "See description";
  public String includeLabel13Text = "Electronic check";
  public String includeLabel14Text = "Payment service";
  public String includeLabel15Text = "Loan check";
  public String includeLabel16Text = "Gift card";

  // shipping
  public String statusOneText = "Local pickup only.";
  public String statusUnsetText = "See the description for shipping.";
  public String routeDefaultText = "Ask the seller for the shipping cost";
  public String routeKindTwoText = "Buyer pays the actual shipping cost";
  /**
   * The cost sentence is built as prefix, amount, suffix. ItemTest expects "Shipping costs USD
   * 5.00 for one item." followed by the insurance text and its amount.
   */
  public String amountPrefix = "Shipping costs";
  public String amountSuffix = "for one item";
  public String upperAmountPrefix = "plus";
  public String upperAmountSuffix = "for each further item";
  public String actionZeroText = "No insurance offered.";
  public String actionOneText = "Optional insurance";
  public String actionTwoText = "Required insurance";
  public String actionThreeText = "Insurance is included in shipping.";

  // forms
  public String searchFormTitle = "New Search";
  /**
   * Index 0 of the search form's sort choice is lowest price first and index 1 is highest price
   * first. SearchTest lists a search made with index 1 as "camera (desc)".
   */
  public String choiceFirst = "Lowest price first";
  public String choiceSecond = "Highest price first";
  public String messageTitle = "Description";
  public String phoneFormTitle = "SMS Alerts";
  public String phoneLabel = "Mobile number";
  public String signInTitle = "Sign In";
  public String userLabel = "User ID";
  public String passwordLabel = "Password";
  /**
   * Shown on the sign-in form under the password field.
   */
  public String passwordNote = "Your password is sent encrypted.";

  // help, about, welcome pager
  public String useKeysLabel = "Use keys";
  public String helpText1 = "to scroll the screen and to page through lists, items and pages.";
  /**
   * Keys 1 to 9 choose numbered entries, * and # step left and right, and 0 reloads. The tests use
   * the same keys.
   */
  public String helpText2 = "to choose the numbered entries. * and # work as left and right, 0 refreshes a list or an item.";
  public String appTitle = "Mobile Auctions";
  public String licenseExpiresLabel = "Licence expires in";
  public String daysLabel = "days";
  public String welcomeTitle = "Welcome";
  public String welcomeText = "Browse, watch and bid on auctions from your phone. Page through the terms that follow with the arrow keys, then accept them.";
  public String nextLabel = "Next";
  public String previousLabel = "Previous";

  /**
   * Only stores the MIDlet reference. Every text already holds its default at this point.
   */
  public LabelUtil(eBayMidlet midlet) {
    this.midlet = midlet;
  }

  // loads /allimages/<name> from the jar; null when it is not there
  public final Image loadImage(String name) {
    // The name is taken relative to /allimages/ in the jar, so "logo.png" loads
    // /allimages/logo.png.
    try {
      return Image.createImage("/allimages/" + name);
    } catch (Exception e) {
      // Any exception, including a missing resource or a null name, gives null, so callers must
      // handle a missing image.
      return null;
    }
  }
}
