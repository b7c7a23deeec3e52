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
        byte subed = sBox[(int) toSub & 0xff];
        return subed;
    }

    public final byte rconValue(int index) {
        byte rcon = rconTable[index - 1];
        return rcon;
    }

    public final byte multiply(byte a, byte b) {
        byte mult = 0;
        byte temp = b;
        while (a != 0) {
            if ((a & 0x01) != 0) {
                mult ^= temp;
            }
            byte highBit = (byte) (temp & 0x80);
            temp <<= 1;
            if (highBit != 0) {
                temp ^= 0x1b;
            }
            a = (byte) ((((int) a) & 0xff) >> 1);
        }
        return mult;
    }

    private final void buildExpTable() {
        int idx = 0;
        expTable[idx++] = 0x01;
        byte last;
        for (int i = 0; i < 255; ++i) {
            last = expTable[idx - 1];
            byte x = multiply(last, (byte) 3);
            expTable[idx++] = x;
        }
    }

    private final void buildLogTable() {
        for (int i = 0; i < 255; ++i) {
            logTable[((int) expTable[i]) & 0xff] = (byte) i;
        }
    }

    private final void buildSBox() {
        for (int i = 0; i < 256; ++i) {
            byte num = (byte) (((int) i) & 0xff);
            byte affined = (byte) affine(num);
            sBox[i] = (byte) (((int) affined) & 0xff);
        }
    }

    private final void buildAffineTable() {
        for (int i = 0; i < 256; ++i) {
            byte num = (byte) (((int) i) & 0xff);
            byte invertedNum = inverse(num);
            affineTable[i] = (byte) (((int) invertedNum) & 0xff);
        }
    }

    private final void buildInvSBox() {
        for (int i = 0; i < 256; ++i) {
            byte sub = sBox[i];
            invSBox[((int) sub) & 0xff] = (byte) i;
        }
    }

    private final void buildRconTable() {
        byte c = 1;
        rconTable[0] = 1;

        c = 2;
        rconTable[1] = 2;

        byte b;
        for (int i = 2; i < 15; ++i) {
            b = c;
            c = multiply(b, (byte) 2);
            rconTable[i] = c;
        }
    }

    public final byte inverse(byte b) {
        byte expInd;
        byte result;
        byte logInd = logTable[((int) b) & 0xff];
        expInd = (byte) (255 - ((int) logInd & 0xff));
        result = expTable[((int) expInd) & 0xff];
        return result;
    }

    public final int bitAt(byte b, int i) {
        int result;
        int mask = (new int[] { 1, 2, 4, 8, 16, 32, 64, 128 })[i];
        result = ((int) b & mask) >> i;
        return result;
    }

    public final int affine(byte b) {
        int result;
        int multInv = 0;
        int k = 0;
        byte num = b;
        if (b != 0) {
            byte inverted;
            inverted = inverse(b);
            num = (byte) (((int) inverted) & 0xff);
        }
        for (int i = 0; i < 8; ++i) {
            k = 0;
            int tempBit = bitAt(num, i) ^ bitAt(num, (i + 4) % 8)
                ^ bitAt(num, (i + 5) % 8) ^ bitAt(num, (i + 6) % 8)
                ^ bitAt(num, (i + 7) % 8) ^ bitAt((byte) 99, i);
            multInv |= tempBit << i;
        }
        result = multInv;
        return result;
    }
}
