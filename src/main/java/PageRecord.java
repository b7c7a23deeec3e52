/*
 * Holds one listing record decoded from a binary stream and turns some of its fields into display
 * text using the strings held by the midlet. Each numeric and flag field starts at -99 and each
 * string at "*"; the text methods treat -99 as not set. read fills a record in a fixed field
 * order, readList calls it once per record while updating a progress screen, and assignFrom copies
 * one record into another. One static scratch ListingRow is shared by all instances while decoding
 * seller and high bidder entries.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class PageRecord
{
   /**
    * Supplies the strings for paymentText and shippingText; for TextUtil.emptyRecord it is null,
    * so those methods would fail there on the midlet.strings access.
    */
   private eBayMidlet midlet;
   /**
    * -99 marks a value not yet received; read overwrites it with the value from the stream.
    */
   public long key = -99;
   public String title       = "*";
   public int currentPrice = -99;
   public int buyNowPrice = -99;
   public int minimumBid = -99;
   public int fixedPrice = -99;
   public int bidCount = -99;
   public int maxBid = -99;
   public int soldPrice = -99;
   public int quantity = -99;
   public int quantitySold = -99;
   public String currency = "*";
   public long endTime = -99;
   public String timeLeft = "*";
   public String shortTimeLeft = "*";
   public String endDateText = "*";
   /**
    * Both start as TextUtil.nullType, which is null; read may set them to the shared
    * TextUtil.defaultType, to the caller's row, or to a fresh row.
    */
   public ListingRow seller = TextUtil.nullType;
   public ListingRow highBidder = TextUtil.nullType;
   public String description = "*";
   public byte listingType = -99;
   public byte buyNowFlag = -99;
   public byte noGallery = -99;
   public byte galleryFlag = -99;
   public byte soldFlag = -99;
   public byte highBidderStatus = -99;
   public byte sellStatus = -99;
   public int count  = -99;
   public int offset = -99;
   /**
    * Sixteen flags; paymentText names a label only when its flag is exactly 1, so -99 or any other
    * value leaves it out.
    */
   public byte includeLabel1  = -99;
   public byte includeLabel2  = -99;
   public byte includeLabel3  = -99;
   public byte includeLabel4  = -99;
   public byte includeLabel5  = -99;
   public byte includeLabel6  = -99;
   public byte includeLabel7  = -99;
   public byte includeLabel8  = -99;
   public byte includeLabel9  = -99;
   public byte includeLabel10 = -99;
   public byte includeLabel11 = -99;
   public byte includeLabel12 = -99;
   public byte includeLabel13 = -99;
   public byte includeLabel14 = -99;
   public byte includeLabel15 = -99;
   public byte includeLabel16 = -99;
   public byte statusCode = -99;
   public byte routeKind = -99;
   /**
    * amount, upperAmount and targetAmount go through TextUtil.formatMoney, so they are in
    * hundredths of the currency unit: 1250 prints as 12.50.
    */
   public int amount = -99;
   public int upperAmount = -99;
   public byte actionType = -99;
   public int targetAmount = -99;
   public long serverTime;
   /**
    * This field is static, so every instance decodes into the same object; anything kept from it
    * must be filled into a new row, as read does, and reads must not overlap.
    */
   private static ListingRow scratch = new ListingRow();
   /**
    * read sets this to a Long wrapping key; it is null until then.
    */
   public Long itemId = null;

   public PageRecord(eBayMidlet midlet) {
      this.midlet = midlet;
   }

   /**
    * Copies field by field, and a null source leaves this record unchanged. The seller, highBidder
    * and itemId references are shared, not duplicated, and midlet is not copied.
    */
   public final void assignFrom(PageRecord from) {
      if (from == null)
         return;
          
      this.key          = from.key;
      this.title        = from.title;
      this.currentPrice     = from.currentPrice;
      this.buyNowPrice      = from.buyNowPrice;
      this.minimumBid       = from.minimumBid;
      this.fixedPrice       = from.fixedPrice;
      this.bidCount         = from.bidCount;
      this.maxBid           = from.maxBid;
      this.soldPrice        = from.soldPrice;
      this.quantity         = from.quantity;
      this.quantitySold     = from.quantitySold;
      this.currency       = from.currency;
      this.endTime          = from.endTime;
      this.timeLeft         = from.timeLeft;
      this.shortTimeLeft    = from.shortTimeLeft;
      this.endDateText      = from.endDateText;
      this.seller   = from.seller;
      this.highBidder       = from.highBidder;
      this.description       = from.description;
      this.itemId           = from.itemId;
      this.listingType      = from.listingType;
      this.buyNowFlag       = from.buyNowFlag;
      this.noGallery        = from.noGallery;
      this.galleryFlag      = from.galleryFlag;
      this.soldFlag         = from.soldFlag;
      this.highBidderStatus = from.highBidderStatus;
      this.sellStatus       = from.sellStatus;
      this.count        = from.count;
      this.offset       = from.offset;
      this.includeLabel1  = from.includeLabel1;
      this.includeLabel2  = from.includeLabel2;
      this.includeLabel3  = from.includeLabel3;
      this.includeLabel4  = from.includeLabel4;
      this.includeLabel5  = from.includeLabel5;
      this.includeLabel6  = from.includeLabel6;
      this.includeLabel7  = from.includeLabel7;
      this.includeLabel8  = from.includeLabel8;
      this.includeLabel9  = from.includeLabel9;
      this.includeLabel10 = from.includeLabel10;
      this.includeLabel11 = from.includeLabel11;
      this.includeLabel12 = from.includeLabel12;
      this.includeLabel13 = from.includeLabel13;
      this.includeLabel14 = from.includeLabel14;
      this.includeLabel15 = from.includeLabel15;
      this.includeLabel16 = from.includeLabel16;
      this.statusCode   = from.statusCode;
      this.routeKind    = from.routeKind;
      this.amount       = from.amount;
      this.upperAmount  = from.upperAmount;
      this.actionType   = from.actionType;
      this.targetAmount = from.targetAmount;
      this.serverTime       = from.serverTime;
   }

   public final void read(DataInputStream dis, ListingRow row) throws IOException {
      // A reference whose title matches the given row shares that row instead of copying it.
      int textCode;
      
      // This order of reads is the stream layout; reordering, adding or dropping a read shifts
      // every later field to the wrong bytes.
      this.key          = dis.readLong();
      this.title        = dis.readUTF();
      this.currentPrice     = dis.readInt();
      this.buyNowPrice      = dis.readInt();
      this.minimumBid       = dis.readInt();
      this.fixedPrice       = dis.readInt();
      this.bidCount         = dis.readInt();
      this.maxBid           = dis.readInt();
      this.soldPrice        = dis.readInt();
      this.quantity         = dis.readInt();
      this.quantitySold     = dis.readInt();
      this.currency       = dis.readUTF();
      this.endTime          = dis.readLong();
      this.timeLeft         = dis.readUTF();
      this.shortTimeLeft    = dis.readUTF();
      this.endDateText      = dis.readUTF();

      // The marker byte is -99 for no seller and 0 for the shared default row; any other value
      // means a serialized ListingRow follows.
      if ((textCode = dis.readByte()) == -99)
         this.seller   = TextUtil.nullType;
      else if (textCode == 0)
         this.seller   = TextUtil.defaultType;
      else {
         // Decoding into scratch first means nothing is allocated when the entry matches the
         // caller's row.
         scratch.readFrom(dis);
         if (row != null && scratch.value.compareTo(row.value) == 0) 
            this.seller   = row;
         else {
            this.seller   = new ListingRow();
            // The fresh row is filled from scratch because scratch is overwritten by the high
            // bidder decode next.
            this.seller.copyFrom(scratch);
         }
      }

      // Same three-way marker as for seller.
      if ((textCode = dis.readByte()) == -99)
         this.highBidder       = TextUtil.nullType;
      else if (textCode == 0)
         this.highBidder       = TextUtil.defaultType;
      else {
         scratch.readFrom(dis);
         if (row != null && scratch.value.compareTo(row.value) == 0) 
            this.highBidder       = row;
         else {
            this.highBidder       = new ListingRow();
            this.highBidder.copyFrom(scratch);
         }
      }

      this.description = dis.readUTF();
      
      this.listingType      = dis.readByte();
      this.buyNowFlag       = dis.readByte();
      this.noGallery        = dis.readByte();
      this.galleryFlag      = dis.readByte();
      this.soldFlag         = dis.readByte();
      this.highBidderStatus = dis.readByte();
      this.sellStatus       = dis.readByte();
      this.count            = dis.readInt();
      this.offset           = dis.readInt();
      this.includeLabel1  = dis.readByte();
      this.includeLabel2  = dis.readByte();
      this.includeLabel3  = dis.readByte();
      this.includeLabel4  = dis.readByte();
      this.includeLabel5  = dis.readByte();
      this.includeLabel6  = dis.readByte();
      this.includeLabel7  = dis.readByte();
      this.includeLabel8  = dis.readByte();
      this.includeLabel9  = dis.readByte();
      this.includeLabel10 = dis.readByte();
      this.includeLabel11 = dis.readByte();
      this.includeLabel12 = dis.readByte();
      this.includeLabel13 = dis.readByte();
      this.includeLabel14 = dis.readByte();
      this.includeLabel15 = dis.readByte();
      this.includeLabel16 = dis.readByte();
      this.statusCode       = dis.readByte();
      this.routeKind        = dis.readByte();
      this.amount           = dis.readInt();
      this.upperAmount      = dis.readInt();
      this.actionType       = dis.readByte();
      this.targetAmount     = dis.readInt();
      this.serverTime       = dis.readLong();
      // Boxes key so the id can be held where an object is needed.
      this.itemId           = new Long(this.key);
   }
   
   public static final void readList(DataInputStream dis,
                                     Vector list,
                                     ListingRow row,
                                     StatusCanvas screen,
                                     String title,
                                     eBayMidlet midlet) throws IOException
   {
      // The count is one signed byte, so a list holds at most 127 records; a negative count reads
      // none.
      int recordCount = dis.readByte();
      
      for (int i = 0; i < recordCount; i++)
      {
         // Progress such as "3/10" is shown before each record is read, counting from 1.
         screen.setMessage(midlet.strings.loadingTitle, 
                           title, 
                           midlet.strings.progressLabel + " " + (i + 1) + "/" + recordCount,
                           null, 
                           null, 
                           null, 
                           false, 
                           false);
         // Each record is a new object, but seller or high bidder entries that match row all point
         // at that same row.
         PageRecord page = new PageRecord(midlet);
         page.read(dis, row);
         list.addElement(page);
      }
   }

   /**
    * Joins with ", " the texts of the labels whose flag is 1, in a fixed order that is not
    * numeric: 4, 16, 1, 5, 13, 14, 2, 3, 8 to 12, 6, 7, 15. With only labels 4 and 1 set, label
    * 4's text comes first. If no flag is set, the result is "".
    */
   public final String paymentText() {
      String bulletedFlags = "";
      if (includeLabel4 == 1)
         bulletedFlags += midlet.strings.includeLabel4Text + ", ";
      if (includeLabel16 == 1)
         bulletedFlags += midlet.strings.includeLabel16Text + ", ";
      if (includeLabel1 == 1)
         bulletedFlags += midlet.strings.includeLabel1Text + ", ";
      if (includeLabel5 == 1)
         bulletedFlags += midlet.strings.includeLabel5Text + ", ";
      if (includeLabel13 == 1)
         bulletedFlags += midlet.strings.includeLabel13Text + ", ";
      if (includeLabel14 == 1)
         bulletedFlags += midlet.strings.includeLabel14Text + ", ";
      if (includeLabel2 == 1)
         bulletedFlags += midlet.strings.includeLabel2Text + ", ";
      if (includeLabel3 == 1)
         bulletedFlags += midlet.strings.includeLabel3Text + ", ";
      if (includeLabel8 == 1)
         bulletedFlags += midlet.strings.includeLabel8Text + ", ";
      if (includeLabel9 == 1)
         bulletedFlags += midlet.strings.includeLabel9Text + ", ";
      if (includeLabel10 == 1)
         bulletedFlags += midlet.strings.includeLabel10Text + ", ";
      if (includeLabel11 == 1)
         bulletedFlags += midlet.strings.includeLabel11Text + ", ";
      if (includeLabel12 == 1)
         bulletedFlags += midlet.strings.includeLabel12Text + ", ";
      if (includeLabel6 == 1)
         bulletedFlags += midlet.strings.includeLabel6Text + ", ";
      if (includeLabel7 == 1)
         bulletedFlags += midlet.strings.includeLabel7Text + ", ";
      if (includeLabel15 == 1)
         bulletedFlags += midlet.strings.includeLabel15Text + ", ";

      // Drop the trailing ", ".
      if (bulletedFlags.length() > 1)
         bulletedFlags = bulletedFlags.substring(0, bulletedFlags.length() - 2);

      return bulletedFlags;
   }

   /**
    * Builds a line from statusCode and the route fields, then appends a note for actionType 0 to 3
    * after two spaces.
    */
   public final String shippingText() {
      String status = null;
      
      // Status 1 and -99 take fixed strings; status 0 builds route text below.
      if (statusCode == 1)
         status = midlet.strings.statusOneText;
      if (statusCode == -99)
         status = midlet.strings.statusUnsetText;

      if (statusCode == 0) {
         String routeStatus;
         // The checks run in order: an unset route kind, route kind 2, then a missing or zero
         // amount each fall back before any amount is formatted.
         if (routeKind == -99)
            routeStatus = midlet.strings.routeDefaultText;
         else if (routeKind == 2)
            routeStatus = midlet.strings.routeKindTwoText;
         else if (amount == -99 || amount == 0)
            routeStatus = midlet.strings.routeDefaultText;
         else {
            // With currency "USD" and amount 450, the price reads "USD 4.50".
            routeStatus = midlet.strings.amountPrefix + " " + TextUtil.formatMoney(currency, amount, midlet.strings.siteId) + " " + midlet.strings.amountSuffix;
            // The upper amount is added only when the quantity is more than one and the upper
            // amount is set.
            if (quantity > 1 && upperAmount != -99)
               routeStatus = routeStatus + ", " + midlet.strings.upperAmountPrefix + " "
                             + TextUtil.formatMoney(currency, upperAmount, midlet.strings.siteId) + " " + midlet.strings.upperAmountSuffix;
         }
         // The period closes the route sentence, so any action note that follows starts a new one.
         status = routeStatus + ".";
      }
      
      if (actionType == 0)
         status = status + "  " + midlet.strings.actionZeroText;
         
      if (actionType == 1) {
          // A target amount of -99 or 0 drops the " for" price and keeps only the period.
          status = status + "  " + midlet.strings.actionOneText + (targetAmount == -99 || targetAmount == 0 ? "." : " for " + TextUtil.formatMoney(currency, targetAmount, midlet.strings.siteId) + ".");
      }
      if (actionType == 2)
         status = status + "  " + midlet.strings.actionTwoText + (targetAmount == -99 || targetAmount == 0 ? "." : " for " + TextUtil.formatMoney(currency, targetAmount, midlet.strings.siteId) + ".");
         
      if (actionType == 3)
         status = status + "  " + midlet.strings.actionThreeText;
         
      return status;
   }

   /**
    * Never returns null: a null description becomes "".
    */
   public final String descriptionText() {
      String text = "";
      if (description != null)
         text = description;
      return text;
   }
}
