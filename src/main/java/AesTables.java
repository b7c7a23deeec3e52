/**
 * Builds the AES lookup tables over GF(2^8) once per instance and exposes S-box substitution,
 * round constants and field multiplication. The constructor order matters: the table of powers of
 * 3 must exist before the log table is derived from it, and both must exist before inverse, which
 * the affine and S-box builders call.
 */
public final class AesTables {

    // Placeholder key bytes.
    public static final byte[] keyBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private byte[] expTable = new byte[256];
    private byte[] logTable = new byte[256];
    private byte[] sBox = new byte[256];
    private byte[] invSBox = new byte[256];
    private byte[] affineTable = new byte[256];
    private byte[] rconTable = new byte[15];

    public AesTables() {
        buildExpTable();
        buildLogTable();
        buildAffineTable();
        buildSBox();
        buildInvSBox();
        buildRconTable();
    }

    public final byte substitute(byte toSub) {
        // Masking with 0xff turns a negative byte into an index 0..255 instead of a negative
        // index.
        return sBox[toSub & 0xff];
    }

    public final byte rconValue(int index) {
        // The index is 1-based, from 1 to 15; rconValue(9) reads rconTable[8], which is 0x1b
        // because doubling 0x80 overflows and is reduced.
        return rconTable[index - 1];
    }

    public final byte multiply(byte a, byte b) {
        byte mult = 0;
        byte temp = b;
        while (a != 0) {
            if ((a & 0x01) != 0) {
                mult ^= temp;
            }
            // The top bit is captured before the shift drops it; when it was set, xor with 0x1b
            // reduces the product by the AES polynomial.
            byte highBit = (byte) (temp & 0x80);
            temp <<= 1;
            if (highBit != 0) {
                temp ^= 0x1b;
            }
            // Shifting through & 0xff keeps a negative a from refilling with ones, so the loop
            // ends within eight passes.
            a = (byte) ((a & 0xff) >> 1);
        }
        return mult;
    }

    private final void buildExpTable() {
        int idx = 0;
        // Entry i holds 3^i; entry 255 wraps back to 1, so all 256 slots are filled.
        expTable[idx++] = 0x01;
        byte last;
        for (int i = 0; i < 255; ++i) {
            last = expTable[idx - 1];
            expTable[idx++] = multiply(last, (byte) 3);
        }
    }

    private final void buildLogTable() {
        for (int i = 0; i < 255; ++i) {
            // The log of 0 is never set and stays 0.
            logTable[expTable[i] & 0xff] = (byte) i;
        }
    }

    private final void buildSBox() {
        for (int i = 0; i < 256; ++i) {
            sBox[i] = (byte) affine((byte) i);
        }
    }

    private final void buildAffineTable() {
        for (int i = 0; i < 256; ++i) {
            affineTable[i] = inverse((byte) i);
        }
    }

    private final void buildInvSBox() {
        for (int i = 0; i < 256; ++i) {
            invSBox[sBox[i] & 0xff] = (byte) i;
        }
    }

    private final void buildRconTable() {
        rconTable[0] = 1;

        byte c = 2;
        rconTable[1] = 2;

        for (int i = 2; i < 15; ++i) {
            c = multiply(c, (byte) 2);
            rconTable[i] = c;
        }
    }

    public final byte inverse(byte b) {
        byte logInd = logTable[b & 0xff];
        // The inverse is 3^(255 - log b); for b = 1 the log is 0 and expTable[255] is 1.
        byte expInd = (byte) (255 - (logInd & 0xff));
        return expTable[expInd & 0xff];
    }

    public final int bitAt(byte b, int i) {
        // i must be 0..7, or the array index fails.
        int mask = (new int[] { 1, 2, 4, 8, 16, 32, 64, 128 })[i];
        return (b & mask) >> i;
    }

    public final int affine(byte b) {
        int multInv = 0;
        byte num = b;
        // Zero has no inverse, so it enters the transform as is; its S-box value is therefore just
        // the constant 0x63.
        if (b != 0) {
            num = inverse(b);
        }
        for (int i = 0; i < 8; ++i) {
            int tempBit = bitAt(num, i) ^ bitAt(num, (i + 4) % 8)
                ^ bitAt(num, (i + 5) % 8) ^ bitAt(num, (i + 6) % 8)
                ^ bitAt(num, (i + 7) % 8) ^ bitAt((byte) 99, i);
            multInv |= tempBit << i;
        }
        return multInv;
    }
}
