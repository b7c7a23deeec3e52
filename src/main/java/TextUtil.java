/*
 * Static text helpers: percent-encoding for URLs, fitting a string into a pixel width with an
 * LCDUI Font, money formatting, splitting on a delimiter, and Base64 of an encrypted password.
 * Also holds the shared marker values PageRecord uses for absent and default listing rows, plus an
 * empty record.
 */
import javax.microedition.lcdui.Font;

public final class TextUtil
{
   /**
    * Null; PageRecord stores it when the stream marker is -99.
    */
   public static final ListingRow nullType  = null;
   /**
    * A single shared instance for marker 0, so a change to it reaches every record that holds it.
    */
   public static final ListingRow defaultType = new ListingRow();
   /**
    * Built with a null midlet.
    */
   public static final PageRecord emptyRecord = new PageRecord(null);
   /**
    * Escapes only the listed characters; '%' is among them, so "%20" in the input becomes "%2520".
    * Letters, digits and all other characters, non-ASCII included, pass through. Doubling the
    * length only sets the starting capacity.
    */
   public static final StringBuffer urlEncode(StringBuffer sb) {
      StringBuffer buf = new StringBuffer(sb.length() * 2);
      for (int i = 0; i < sb.length(); i++) {
         switch (sb.charAt(i)) {
            case '<':
            {
               buf.append("%3C");
               break;
            }
            case '>':
            {
            	buf.append("%3E");
            	break;
            }
            case '+':
            {
            	buf.append("%2B");
            	break;
            }
            case ':':
            {
            	buf.append("%3A");
            	break;
            }
            case '/':
            {
            	buf.append("%2F");
            	break;
            }
            case '#':
            {
            	buf.append("%23");
            	break;
            }
            case '&':
            {
            	buf.append("%26");
            	break;
            }
            case '@':
            {
               buf.append("%40");
               break;
            }
            case '?':
            {
               buf.append("%3F");
               break;
            }
            case '=':
            {
               buf.append("%3D");
               break;
            }
            case '{':
            {
               buf.append("%7B");
               break;
            }
            case '}':
            {
               buf.append("%7D");
               break;
            }
            case '~':
            {
               buf.append("%7E");
               break;
            }
            case '%':
            {
               buf.append("%25");
               break;
            }
            case ' ':
            {
            	buf.append("%20");
            	break;
            }
            default:
               buf.append(sb.charAt(i));
               break;
         }
      }

      return buf;
   }
   
   public static final String urlEncodeString(String s) {
      return new String(TextUtil.urlEncode(new StringBuffer(s)));
   }
   
   public static final String truncateToWidth(String aString, Font font, int width) {
      if (font.stringWidth(aString) > width) {
         // Tries the longest prefix first and drops one character at a time; if even the first
         // character is too wide, it returns "".
         for (int k = aString.length() - 1; k > 0; k--) {
            if (font.substringWidth(aString, 0, k) <= width) {
               return aString.substring(0, k);
            }
         }
         return "";
      }
      return aString;
   }
   
   public static final String formatMoney(String currency, int amount, int siteId) {
      StringBuffer buffer = null;
      // For EUR on sites 186 and 71, the currency goes after the number: ("EUR", 1205, 186) gives
      // "12,05 EUR", while ("USD", 5, 0) gives "USD 0.05".
      if (currency.equals("EUR") && (siteId == 186 || siteId == 71))
         buffer = new StringBuffer("");
      else
         buffer = new StringBuffer(currency + " ");
      buffer.append(amount / 100);
      
      if (currency.equals("EUR"))
         buffer.append(",");
      else
         buffer.append(".");
      
      // Pads one-digit cents with a zero.
      if (amount % 100 < 10)
         buffer.append("0");
      
      buffer.append(amount % 100);
      if (currency.equals("EUR") && (siteId == 186 || siteId == 71))
         buffer.append(" EUR");
      
      return buffer.toString();
   }
   
   public final static String encodePassword(String password) {
      // Returns the Base64 text of the bytes AesCipher.encrypt returns for the password.
      return Base64.encode(AesCipher.encrypt(password));
   }
   
   public final static String[] splitAt(String term, String delim) {
      int termCt = 0;
      int crtIndex = term.indexOf(delim, 0);
      // A first pass counts non-overlapping matches to size the array; each new search starts
      // delim.length() past the last match.
      for (int delimLen = delim.length(); crtIndex != -1; crtIndex = term.indexOf(delim, ++crtIndex + (delimLen - 1)))
         termCt++;
      
      String[] terms = new String[termCt + 1];
      int nextToken = 0;
      int nextIndex = 0;
      crtIndex = term.indexOf(delim, 0);
      
      while (crtIndex != -1) {
         terms[nextToken++] = term.substring(nextIndex, crtIndex);
         nextIndex = crtIndex + delim.length();
         crtIndex = term.indexOf(delim, nextIndex);
      }
      // The text after the last delimiter may be empty: splitAt("a+b+", "+") gives "a", "b", "".
      terms[nextToken] = term.substring(nextIndex);
      
      return terms;
   }
   
   // Replaces each '+' with its URL escape.
   public final static String escapePlus(String number) {
      if (number.indexOf("+") == -1) 
         return number;
      // A leading '+' yields an empty first piece, so "+44" becomes "%2B44".
      String[] numSplit = TextUtil.splitAt(number, "+");
      String numEscaped = numSplit[0];
      for (int i = 1; i < numSplit.length; i++ )
         numEscaped = numEscaped + "%2B" + numSplit[i];
      
      return numEscaped;
      
   }
}
