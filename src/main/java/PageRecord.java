import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class PageRecord
{
   private eBayMidlet midlet;
   public long key = -99;
   public String title       = "*";
   public int pageCount   = -99;
   public int pageIndex   = -99;
   public int startPage   = -99;
   public int endPage     = -99;
   public int rowCount    = -99;
   public int columnCount = -99;
   public int level  = -99;
   public int depth  = -99;
   public int priority = -99;
   public String locale = "*";
   public long createdAt = -99;
   public String category = "*";
   public String sortOrder = "*";
   public String currency = "*";
   public ListingRow primaryRef   = TextUtil.nullType;
   public ListingRow secondaryRef = TextUtil.nullType;
   public String folder = "*";
   public byte mode  = -99;
   public byte kind  = -99;
   public byte state = -99;
   public byte code  = -99;
   public byte option = -99;
   public byte limit = -99;
   public byte tier = -99;
   public int count  = -99;
   public int offset = -99;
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
   public int amount = -99;
   public int upperAmount = -99;
   public byte actionType = -99;
   public int targetAmount = -99;
   public long updatedAt;
   private static ListingRow scratch = new ListingRow();
   public Long boxedKey = null;

   public PageRecord(eBayMidlet midlet) {
      this.midlet = midlet;
   }

   public final void assignFrom(PageRecord from) {
      if (from == null)
         return;
          
      this.key          = from.key;
      this.title        = from.title;
      this.pageCount    = from.pageCount;
      this.pageIndex    = from.pageIndex;
      this.startPage    = from.startPage;
      this.endPage      = from.endPage;
      this.rowCount     = from.rowCount;
      this.columnCount  = from.columnCount;
      this.level        = from.level;
      this.depth        = from.depth;
      this.priority     = from.priority;
      this.locale       = from.locale;
      this.createdAt    = from.createdAt;
      this.primaryRef   = from.primaryRef;
      this.secondaryRef = from.secondaryRef;
      this.folder       = from.folder;
      this.boxedKey      = from.boxedKey;
      this.mode         = from.mode;
      this.kind         = from.kind;
      this.state        = from.state;
      this.code         = from.code;
      this.option       = from.option;
      this.limit        = from.limit;
      this.tier         = from.tier;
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
      this.updatedAt    = from.updatedAt;
   }

   public final void read(DataInputStream dis, ListingRow row) throws IOException {
      // A reference whose title matches the given row shares that row instead of copying it.
      int textCode;
      
      this.key          = dis.readLong();
      this.title        = dis.readUTF();
      this.pageCount    = dis.readInt();
      this.pageIndex    = dis.readInt();
      this.startPage    = dis.readInt();
      this.endPage      = dis.readInt();
      this.rowCount     = dis.readInt();
      this.columnCount  = dis.readInt();
      this.level        = dis.readInt();
      this.depth        = dis.readInt();
      this.priority     = dis.readInt();
      this.locale       = dis.readUTF();
      this.createdAt    = dis.readLong();
      this.category     = dis.readUTF();
      this.sortOrder    = dis.readUTF();
      this.currency     = dis.readUTF();

      if ((textCode = dis.readByte()) == -99)
         this.primaryRef = TextUtil.nullType;
      else if (textCode == 0)
         this.primaryRef = TextUtil.defaultType;
      else {
         scratch.read(dis);
         if (row != null && scratch.title.compareTo(row.title) == 0) 
            this.primaryRef = row;
         else {
            this.primaryRef = new ListingRow();
            this.primaryRef.copyFrom(scratch);
         }
      }

      if ((textCode = dis.readByte()) == -99)
         this.secondaryRef = TextUtil.nullType;
      else if (textCode == 0)
         this.secondaryRef = TextUtil.defaultType;
      else {
         scratch.read(dis);
         if (row != null && scratch.title.compareTo(row.title) == 0) 
            this.secondaryRef = row;
         else {
            this.secondaryRef = new ListingRow();
            this.secondaryRef.copyFrom(scratch);
         }
      }

      this.folder = dis.readUTF();
      if (this.folder.equals("*"))
         this.folder = "*";
      
      this.mode             = dis.readByte();
      this.kind             = dis.readByte();
      this.state            = dis.readByte();
      this.code             = dis.readByte();
      this.option           = dis.readByte();
      this.limit            = dis.readByte();
      this.tier             = dis.readByte();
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
      this.updatedAt        = dis.readLong();
      this.boxedKey          = new Long(this.key);
   }
   
   public static final void readList(DataInputStream dis,
                                     Vector list,
                                     ListingRow row,
                                     StatusCanvas screen,
                                     String title,
                                     eBayMidlet midlet) throws IOException
   {
      PageRecord page;
      int pageCount = dis.readByte();
      
      for (int i = 0; i < pageCount; i++)
      {
         screen.setMessage(midlet.strings.loadingTitle, 
                           title, 
                           new StringBuffer(String.valueOf(midlet.strings.progressLabel)).append(" ").append(i + 1).append("/").append(pageCount).toString(),
                           null, 
                           null, 
                           null, 
                           false, 
                           false);
         (page = new PageRecord(midlet)).read(dis, row);
         list.addElement(page);
      }
   }

   public final String getFlagLabels() {
      String bulletedFlags = "";
      if (includeLabel4 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel4Text).append(", ").toString();
      if (includeLabel16 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel16Text).append(", ").toString();
      if (includeLabel1 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel1Text).append(", ").toString();
      if (includeLabel5 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel5Text).append(", ").toString();
      if (includeLabel13 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel13Text).append(", ").toString();
      if (includeLabel14 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel14Text).append(", ").toString();
      if (includeLabel2 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel2Text).append(", ").toString();
      if (includeLabel3 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel3Text).append(", ").toString();
      if (includeLabel8 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel8Text).append(", ").toString();
      if (includeLabel9 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel9Text).append(", ").toString();
      if (includeLabel10 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel10Text).append(", ").toString();
      if (includeLabel11 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel11Text).append(", ").toString();
      if (includeLabel12 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel12Text).append(", ").toString();
      if (includeLabel6 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel6Text).append(", ").toString();
      if (includeLabel7 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel7Text).append(", ").toString();
      if (includeLabel15 == 1)
         bulletedFlags = new StringBuffer(String.valueOf(bulletedFlags)).append(midlet.strings.includeLabel15Text).append(", ").toString();

      // Drop the trailing ", ".
      if (bulletedFlags.length() > 1)
         bulletedFlags = bulletedFlags.substring(0, bulletedFlags.length() - 2);

      return bulletedFlags;
   }

   public final String getStatus() {
      String status = null;
      
      if (statusCode == 1)
         status = midlet.strings.statusOneText;
      if (statusCode == -99)
         status = midlet.strings.statusUnsetText;

      if (statusCode == 0) {
         String routeStatus;
         if (routeKind == -99)
            routeStatus = midlet.strings.routeDefaultText;
         else if (routeKind == 2)
            routeStatus = midlet.strings.routeKindTwoText;
         else if (amount == -99 || amount == 0)
            routeStatus = midlet.strings.routeDefaultText;
         else {
            routeStatus = new StringBuffer(String.valueOf(midlet.strings.amountPrefix)).append(" ").append(TextUtil.formatMoney(locale, amount, midlet.strings.moneyScheme)).append(" ").append(midlet.strings.amountSuffix).toString(); 
            if (depth > 1 && upperAmount != -99)
               routeStatus = new StringBuffer(String.valueOf(routeStatus)).append(", ").append(midlet.strings.upperAmountPrefix).append(" ")
                                                                                           .append(TextUtil.formatMoney(locale, upperAmount, midlet.strings.moneyScheme)).append(" ")
                                                                                           .append(midlet.strings.upperAmountSuffix).toString();
         }
         status = new StringBuffer(String.valueOf(routeStatus)).append(".").toString();
      }
      
      if (actionType == 0)
         status = new StringBuffer(String.valueOf(status)).append("  ").append(midlet.strings.actionZeroText).toString();
         
      if (actionType == 1) {
          status = new StringBuffer(String.valueOf(status)).append("  ").append(midlet.strings.actionOneText).append(targetAmount == -99 || targetAmount == 0 ? "." : new StringBuffer(" for ").append(TextUtil.formatMoney(locale, targetAmount, midlet.strings.moneyScheme)).append(".").toString()).toString();
      }
      if (actionType == 2)
         status = new StringBuffer(String.valueOf(status)).append("  ").append(midlet.strings.actionTwoText).append(targetAmount == -99 || targetAmount == 0 ? "." : new StringBuffer(" for ").append(TextUtil.formatMoney(locale, targetAmount, midlet.strings.moneyScheme)).append(".").toString()).toString();
         
      if (actionType == 3)
         status = new StringBuffer(String.valueOf(status)).append("  ").append(midlet.strings.actionThreeText).toString();
         
      return status;
   }

   public final String getFolder() {
      String text = "";
      if (folder != null)
         text = folder;
      return text;
   }
}
