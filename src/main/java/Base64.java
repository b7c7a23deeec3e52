/*
 * Converts a byte array to standard Base64 text with '=' padding, turning three input bytes into
 * four output characters. encode sizes the output buffer, passes each full three-byte group and
 * then any one- or two-byte tail to encodeBlock, which looks up each 6-bit group in encodeTable.
 */
import java.io.UnsupportedEncodingException;

public final class Base64
{
   private static final byte[] encodeTable;

   private static final byte[] alphabet = { (byte) 'A', (byte) 'B', (byte) 'C',
      (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I',
      (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
      (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U',
      (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a',
      (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g',
      (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm',
      (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',
      (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y',
      (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4',
      (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+',
      (byte) '/' };
   
   static
   {
      // These are the same 64 characters as alphabet; if UTF-8 is unsupported, that array is used
      // instead, so encodeTable is set either way.
      String enc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
      byte[] b;
      try
      {
         b = enc.getBytes("UTF-8");
      } 
      catch (final UnsupportedEncodingException e)
      {
         b = alphabet;
      } 
      encodeTable = b;
   }
   
   private static final byte[] encodeBlock(byte[] in, int iOff,
                                        int iLen, byte[] out, int oOff)
   {
      // Shifting left 24 and then unsigned right puts each byte in its own 8-bit slot with no sign
      // extension; bytes past iLen count as zero.
      int i0 = iLen > 0 ? (in[iOff] << 24) >>> 8 : 0;
      int i1 = iLen > 1 ? (in[iOff + 1] << 24) >>> 16 : 0;
      int i2 = iLen > 2 ? (in[iOff + 2] << 24) >>> 24 : 0;
      int o;

      switch (iLen)
      {
         case 1 : 
            // One byte gives 12 bits, so it yields two characters plus two '=' pads.
            o = i0 | i1 | i2;
            out[oOff] = encodeTable[(o >>> 18) & 0x3f];
            out[oOff + 1] = encodeTable[(o >>> 12) & 0x3f];
            out[oOff + 2] = (byte) '=';
            out[oOff + 3] = (byte) '=';
            return out;
         case 2 : 
            o = i0 | i1 | i2;
            out[oOff] = encodeTable[(o >>> 18) & 0x3f];
            out[oOff + 1] = encodeTable[(o >>> 12) & 0x3f];
            out[oOff + 2] = encodeTable[(o >>> 6) & 0x3f];
            out[oOff + 3] = (byte) '=';
            return out;
         case 3 : 
            // "Man" (0x4D616E) splits into indices 19, 22, 5 and 46, which encode as "TWFu".
            o = i0 | i1 | i2;
            out[oOff] = encodeTable[(o >>> 18) & 0x3f];
            out[oOff + 1] = encodeTable[(o >>> 12) & 0x3f];
            out[oOff + 2] = encodeTable[(o >>> 6) & 0x3f];
            out[oOff + 3] = encodeTable[o & 0x3f];
            return out;
         default : 
            return out;
      }
   }
   
   public static final String encode(byte[] in)
   {
      int iOff = 0;
      int iLen = in.length;
      int oLen = iLen * 4 / 3;
      // For 4 bytes this reserves 5 + 4 = 9 bytes but writes only 8; the String is cut at op, so
      // the spare byte is dropped. Empty input gives "".
      byte[] out = new byte[oLen + ((iLen % 3 > 0) ? 4 : 0) + iOff];
      int ip = iOff;
      int iEnd = iOff + iLen;
      int op = 0;

      // Runs while at least three bytes remain.
      while (ip < (iEnd - 2))
      {
         encodeBlock(in, iOff + ip, 3, out, op);
         ip += 3;
         op += 4;
      }
      if (ip < iEnd)
      {
         encodeBlock(in, iOff + ip, (iEnd - ip), out, op);
         op += 4;
      }

      try
      {
         return new String(out, 0, op, "UTF-8");
      } 
      
      catch (final UnsupportedEncodingException e)
      {
         return new String(out, 0, op);
      }
   }
}
